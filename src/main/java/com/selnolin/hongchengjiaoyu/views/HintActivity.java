/*
 * Shows a hint screen whose label names the category stored under the "tid" preference for values
 * 1 to 4, leaving the laid-out text for any other value, and closes itself when the OK image is
 * tapped.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

public class HintActivity extends BaseActivity{


	ImageView iv_okbtn;
	TextView tv_leixing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		iv_okbtn = (ImageView) findViewById(R.id.iv_btn);
		tv_leixing = (TextView) findViewById(R.id.tv_leixing);

		// "tid" is kept as a string and parsed here. A non-numeric value makes Integer.valueOf
		// throw, so onCreate ends before the OK listener is attached.
		int tid = Integer.valueOf(PreferencesUtils.getString(HintActivity.this, "tid"));
		if (tid == 1){
			tv_leixing.setText("教师资格证");
		}else if (tid == 2){
			tv_leixing.setText("招教");
		}else if (tid ==3){
			tv_leixing.setText("特岗");
		}else if (tid == 4){
			tv_leixing.setText("导游");
		}

		iv_okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
