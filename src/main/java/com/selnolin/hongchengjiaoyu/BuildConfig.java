package com.selnolin.hongchengjiaoyu;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
