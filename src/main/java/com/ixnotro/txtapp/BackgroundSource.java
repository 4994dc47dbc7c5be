/*
 * Holds two fixed int arrays. BackgroundAdapter passes each backgroundDemo entry to
 * setBackgroundResource for its grid cells.
 */
package com.ixnotro.txtapp;

/**
 * 存放阅读背景的类
 * 
 *
 */
public class BackgroundSource {
	public static final int[] backgroundDemo = {2130838584, 2130838585, 2130838586,
		2130838587, 2130838588, 2130838589, 2130838590, 2130838591,
		2130838592};
	public static final int[] background = {2130838575, 2130838576, 2130838577, 2130838578,
			2130838579, 2130838580, 2130838581, 2130838582, 2130838583};
}
