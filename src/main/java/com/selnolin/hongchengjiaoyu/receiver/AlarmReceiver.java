/*
 * Opens the StudyWake screen when an alarm broadcast arrives. It passes on the alarm's "time" and
 * "title" extras if they are present, and adds receiver = 1.
 */
package com.selnolin.hongchengjiaoyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnolin.hongchengjiaoyu.views.StudyWake;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Belongs to this receiver instance, so only the first broadcast that reaches the same
	 * instance starts the screen.
	 */
	private boolean isFirst=true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isFirst) {
			Intent intent1 = new Intent(context,StudyWake.class);
			// This flag is needed to start an activity from a receiver's context, which is not an
			// activity.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Empty or missing extras are left out, so StudyWake sees no key rather than an empty
			// value.
			if (!TextUtils.isEmpty(intent.getStringExtra("time"))) {
				intent1.putExtra("time", intent.getStringExtra("time"));
				
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
				intent1.putExtra("title", intent.getStringExtra("title"));
			}
			intent1.putExtra("receiver", 1);
			context.startActivity(intent1);
			isFirst=false;
		}
	}
	
}
