/*
 * Shows the no-network layout and, when the refresh button is tapped, asks in a dialog whether to
 * open the system settings. onCreate sets the layout and calls initView, which binds the views and
 * registers the activity as the refresh button's listener; onClick then routes that button's id to
 * showPopuWindow, which builds and shows the dialog.
 */
package com.selnolin.hongchengjiaoyu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnolin.hongchengjiaoyu.views.BaseActivity;

public class WuNetActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_refresh;
	private RelativeLayout rl_wifi_loading;
	private ProgressBar progress_dialog;
	private LinearLayout ll_nowifi_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_wifi_layout);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wu_net, menu);
		return true;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll_nowifi_layout = (LinearLayout) this.findViewById(R.id.ll_nowifi_layout);
		btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
		rl_wifi_loading = (RelativeLayout) this.findViewById(R.id.rl_wifi_loading);
		// The activity handles the tap in its own onClick, which switches on the view id.
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			showPopuWindow();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示是否进行网络wifi设置 
	 * 显示对话框
	 */
	private void showPopuWindow() {
		 new AlertDialog.Builder(this)
		.setTitle("网络设置提示")
		.setMessage("网络连接不可用,是否进行设置?")
		.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; the no-network screen stays as it is.
				dialog.dismiss();
			}
		})
		.setPositiveButton("设置", new DialogInterface.OnClickListener(){
		
            public void onClick(DialogInterface dialog,  
                    int whichButton)  
            {  
                // API levels above 10 open the general settings screen, while level 10 and below
                // open the wireless settings screen directly; for example, API 11 gets
                // ACTION_SETTINGS.
                if (Build.VERSION.SDK_INT > 10)  
                    startActivity(new Intent(  
                            android.provider.Settings.ACTION_SETTINGS));  
                else  
                    startActivity(new Intent(  
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));  
            }  
        }).show();  
	}

}
