/*
 * Shows a screen whose layout holds one MineTaskFragment, which is added into the container view
 * when the activity is created.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.mainfragment.MineTaskFragment;

public class MyFootPrint extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// 设置主布局
		setContentView(R.layout.my_footprint);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment fragmentTasks = MineTaskFragment.instantiation();

		// commit schedules the add to run on the main thread rather than running it immediately.
		fragmentTransaction.add(R.id.container, fragmentTasks).commit();
	}
}
