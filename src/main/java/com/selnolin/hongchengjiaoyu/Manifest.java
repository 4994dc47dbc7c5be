/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.selnolin.hongchengjiaoyu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.selnolin.hongchengjiaoyu.permission.JPUSH_MESSAGE";
  }
}
