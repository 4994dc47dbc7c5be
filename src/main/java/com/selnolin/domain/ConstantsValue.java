/*
 * Defines int codes in two groups, message kinds and playback states. The groups reuse values
 * (msg_update_progress and state_stop are both 0), so a code must be compared only within its own
 * group.
 */
package com.selnolin.domain;

/**
 * 常量工具
 */
public class ConstantsValue {
    public static final int msg_update_progress = 0;
    public static final int msg_completion = 1;

    public static final int state_stop = 0;
    public static final int state_play = 1;
    public static final int state_pause = 2;
    public static final int state_continuePlay = 3;
    public static final int state_drag = 4;
}
