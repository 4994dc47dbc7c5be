/*
 * Keeps an eagerly created singleton and three shared static counters, and formats a millisecond
 * duration as a zero-padded minutes:seconds string.
 */
package com.selnolin.hongchengjiaoyu.utils;

public class MediaUtils {
	private static MediaUtils instance = new MediaUtils();

	public static MediaUtils getInstance() {
		return instance;
	}

	private MediaUtils() {

	}

	public static int current_music = 0;
	public static int current_state = 0;
	
	public static int last_state = 0;

	/**
	 * Drops leftover milliseconds, so 125000 becomes "02:05"; minutes are never wrapped into
	 * hours, so 3600000 gives "60:00".
	 */
	public static String timeToString(int time) {
		int second = time / 1000;
		int minute = second / 60;
		second = second % 60;
		if (minute < 10) {
			if (second < 10) {
				return "0" + minute + ":0" + second;
			} else {
				return "0" + minute + ":" + second;
			}
		} else {
			if (second < 10) {
				return minute + ":0" + second;
			} else {
				return minute + ":" + second;
			}
		}

	}

}
