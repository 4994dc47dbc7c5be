/*
 * Wraps one private SharedPreferences file in static getters and setters for the reading settings,
 * each getter supplying a default for a key never written: page effect 1, background 0, black
 * text, 20 sp and light -1. Each setter writes synchronously with commit.
 */
package com.ixnotro.txtapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * 阅读设置：翻页效果、背景、字体颜色、字体大小和亮度，存在SharedPreferences里
 * initSetupShared must run before any getter or setter.
 */
public class SetupShared {
	private static final String NAME = "ebook_setup";
	private static final String EFFECT_NUM = "effect_num";
	private static final String BACKGROUND_NUM = "background_num";
	private static final String FONT_COLOR = "font_color";
	private static final String FONT_SIZE = "font_size";
	private static final String LIGHT = "light";

	private static SharedPreferences shared;

	public static void initSetupShared(Context context) {
		shared = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 翻页效果，0:滑动 ，1:仿纸翻页 (the default) */
	public static int getEffectNum() {
		return shared.getInt(EFFECT_NUM, 1);
	}

	/** Index into BackgroundSource's arrays. */
	public static int getBackgroundNum() {
		return shared.getInt(BACKGROUND_NUM, 0);
	}

	public static void setBackgroundNum(int num) {
		// commit writes before returning, so a value saved from a dialog is there when the reader
		// reloads its setup.
		shared.edit().putInt(BACKGROUND_NUM, num).commit();
	}

	public static int getFontColor() {
		return shared.getInt(FONT_COLOR, Color.BLACK);
	}

	public static void setFontColor(int color) {
		shared.edit().putInt(FONT_COLOR, color).commit();
	}

	/** 字体大小, in sp. */
	public static int getFontSize() {
		// The default 20 is one of EbookFontSizeDialog's sizes, so that dialog checks it.
		return shared.getInt(FONT_SIZE, 20);
	}

	public static void setFontSize(int size) {
		shared.edit().putInt(FONT_SIZE, size).commit();
	}

	/** 屏幕亮度 0-100; -1 (the default) keeps the system brightness. */
	public static int getLight() {
		return shared.getInt(LIGHT, -1);
	}

	public static void setLight(int light) {
		shared.edit().putInt(LIGHT, light).commit();
	}
}
