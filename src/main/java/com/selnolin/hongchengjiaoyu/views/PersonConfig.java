/*
 * Shows the personal-center settings screen, with rows for feedback, customer service, about,
 * help, cache clearing, update check and logout. Each row gets this activity as its touch
 * listener, and a finger lifted on a row starts that row's action. Network work runs on plain
 * background threads and reports back through two handlers to the UI thread. The update check
 * chains getVerson, handler_get, showData, showUpdateDialog, downLoadApk, getFileFromServer and
 * installApk. A network observer keeps flags that the upgrade button reads.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.selnolin.utils.Tools;
import com.whh.view.MyAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--设置
 */
public class PersonConfig extends BaseActivity implements View.OnTouchListener {
	/**
	 * Each row is made clickable in init and gets this activity as its touch listener in
	 * setListener, and onTouch tells the rows apart by view id.
	 */
	private LinearLayout lay_Tickling, lay_Tel, lay_Aboutour, lay_Help, lay_Cache, lay_Update, lay_Exit;
	private TextView tv_Cache, tv_UpDate, tv_Tel;
	/**
	 * These are kept as fields so the click listeners made inside the popup builders can dismiss
	 * the popup that was shown last.
	 */
	private PopupWindow popupWindow, popupWindow2;// 弹框
	AlertDialog dialog;// 退出对话框
	/**
	 * getTel's background thread writes this as the "data" object of the phone reply, and
	 * showTelData later reads its "info.tel" on the UI thread.
	 */
	JSONObject jobVip;// 客服电话

	/**
	 * Created fresh in getVerson before its thread starts, so it exists by the time handler_get
	 * dismisses it.
	 */
	private ProgressDialog pd_Verson;// 检查更新框
	/**
	 * A two-state toggle fed by the observer. Starting from true/false/false, a lost network makes
	 * net() set isNet false and isNoFirst true. A later connect() sets isNet true and isFirst
	 * true. Repeats of the same callback change nothing until the opposite one fires.
	 */
	private boolean isNet = true;// 是否有网络
	private boolean isNoFirst = false;// 是否第一次无网络
	private boolean isFirst = false;// 是否第一次有网络
	private NetObsever obsever;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. what
	 * 0 carries the "info" object for showData and what 2 carries a toast text. Any other code,
	 * such as 404, only closes the progress dialog.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Verson.isShowing()) {
				pd_Verson.dismiss();
			}
			switch (msg.what) {
				case 0:
					JSONObject arr = (JSONObject) msg.obj;
					showData(arr);
					break;
				case 2:
					PromptManager.showToast(PersonConfig.this, (String) msg.obj);
					break;
			}
		}
	};

	/**
	 * Only code 200 is handled, and the phone number is read from jobVip rather than msg.obj. For
	 * codes 404 and 500 tv_Tel keeps its layout text.
	 */
	private Handler handler_Vip = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					showTelData();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		changeTitle("设置");
		// The return value is ignored; the call is made for its side effect of storing the
		// brightness under the "light" preference.
		getScreenBrightness(this);// 获取当前系统亮度并保存到首选项
		// init must run before setListener, because the listeners attach to rows that init looks
		// up. getTel only starts a thread, and its result arrives later.
		init();
		getTel();
		setListener();
	}

	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

	protected void connect() {
		// Acts only after net() has recorded a loss, so a repeated connect callback does not touch
		// the flags again.
		if (!isNet && !isFirst) {
			isFirst = true;// 标记第一次创建
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// Acts only once per loss. connect() resets isNoFirst so the next loss is recorded.
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the updates registered in init, so the listener no longer calls connect or net
		// after the activity is gone.
		obsever.stopNetStateUpdate();
	}

	private void init() {
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {
				connect();
			}

			@Override
			public void netState() {
				net();
			}
		});

		lay_Tickling = (LinearLayout) findViewById(R.id.shezhi_lay_fankui);
		lay_Tickling.setClickable(true);
		lay_Tel = (LinearLayout) findViewById(R.id.shezhi_lay_lianxikefu);
		lay_Tel.setClickable(true);
		lay_Aboutour = (LinearLayout) findViewById(R.id.shezhi_lay_aboutwe);
		lay_Aboutour.setClickable(true);
		lay_Help = (LinearLayout) findViewById(R.id.shezhi_lay_help);
		lay_Help.setClickable(true);
		lay_Cache = (LinearLayout) findViewById(R.id.shezhi_lay_huancun);
		lay_Cache.setClickable(true);
		lay_Update = (LinearLayout) findViewById(R.id.shezhi_lay_gengxin);
		lay_Update.setClickable(true);
		lay_Exit = (LinearLayout) findViewById(R.id.shezhi_lay_exit);
		lay_Exit.setClickable(true);
		// The logout row shows only while a user id is stored. tuichu empties that id.
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
			lay_Exit.setVisibility(View.GONE);
		} else {
			lay_Exit.setVisibility(View.VISIBLE);
		}
		tv_Cache = (TextView) findViewById(R.id.shezhi_tv_huancun);

		try {
			// The cache size can throw. The error is only logged, and the label keeps its layout
			// text.
			tv_Cache.setText(CommonUtil.getTotalCacheSize(this) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_UpDate = (TextView) findViewById(R.id.shezhi_tv_banben);
		tv_Tel = (TextView) findViewById(R.id.shezhi_tv_tel);

		try {
			tv_UpDate.setText(CommonUtil.getVersion(this));
		} catch (Exception e) {
		}

	}

	private void setListener() {
		lay_Tickling.setOnTouchListener(this);
		lay_Tel.setOnTouchListener(this);
		lay_Aboutour.setOnTouchListener(this);
		lay_Help.setOnTouchListener(this);
		lay_Cache.setOnTouchListener(this);
		lay_Update.setOnTouchListener(this);
		lay_Exit.setOnTouchListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 获取屏幕亮度
	 * 
	 * @return 屏幕亮度 0--255
	 */
	public int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// Reads the system brightness (0 to 255) and stores it under "light". If the read
			// throws, the method returns 0 and stores nothing.
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
			PreferencesUtils.putInt(activity, "light", nowBrightnessValue);// 当前系统亮度
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	private void setBrightness(int brightness) {
		// 设置当前窗口屏幕亮度值，范围从0--255
		if (brightness <= 1) { // 最低亮度值
			brightness = 1;
		}
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window wants a fraction from 0 to 1, so for example 128 gives 128 / 255 ≈ 0.502.
			// The same integer is then written to the system setting, and any failure is silently
			// dropped.
			lp.screenBrightness = Float.valueOf(brightness / 255.0F);
			getWindow().setAttributes(lp);
			// 保存为系统亮度
			android.provider.Settings.System.putInt(getContentResolver(),
			        Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
		}
	}

	private void setScreenMode(int mode) {
		try {
			// The mode value is passed through unchanged, and a failure is only logged.
			Settings.System.putInt(getContentResolver(),
			        Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScreenBrightness(int brightness) {
		try {
			Settings.System.putInt(getContentResolver(),
			        Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 改变当前窗口屏幕亮度值
	private void saveScreenBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window
		        .getAttributes();
		// Changes this window only and leaves the system setting alone. For example, 255 gives
		// 1.0.
		params.screenBrightness = brightness / 255.0F;
		window.setAttributes(params);
	}

	private void getbanben() {
	}

	private void tuichu() {// 退出
		LinearLayout tuichudia = (LinearLayout) getLayoutInflater().inflate(
		        R.layout.tuichudia, null);// 填充自定义对话框布局
		TextView queding = (TextView) tuichudia
		        .findViewById(R.id.tv_tuichuqueding);
		TextView quxiao = (TextView) tuichudia
		        .findViewById(R.id.tv_tuichuquxiao);
		// show() returns the dialog, which is kept in the field so both click listeners below can
		// dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(tuichudia);
		dialog = builder.show();

		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到登录界面
				Intent intent = new Intent(PersonConfig.this, Login.class);
				// Logout sets the login flag to false and overwrites each profile key with an
				// empty string. With "id" empty, the next screen hides the logout row and sends
				// feedback to Login.
				PreferencesUtils.putBoolean(PersonConfig.this, "isLogin", false);// 是否登录
				PreferencesUtils.putString(PersonConfig.this, "id", "");// 用户id
				Log.i("uid", PreferencesUtils.getString(PersonConfig.this, "id"));
				PreferencesUtils.putString(PersonConfig.this, "nickname", "");// 学员姓名
				PreferencesUtils.putString(PersonConfig.this, "logo", "");// 头像
				PreferencesUtils.putString(PersonConfig.this, "integral", "");// 积分
				PreferencesUtils.putString(PersonConfig.this, "isvip", "");// 是否为vip（0-非vip 1-vip）
				PreferencesUtils.putString(PersonConfig.this, "mandarin", "");// 普通话等级
				PreferencesUtils.putString(PersonConfig.this, "address", "");// 所在地
				PreferencesUtils.putString(PersonConfig.this, "school", "");// 所在学校
				PreferencesUtils.putString(PersonConfig.this, "trainschool", "");// 所在培训机构
				PreferencesUtils.putString(PersonConfig.this, "token", "");// token
				PreferencesUtils.putString(PersonConfig.this, "discuss", "");// 所在科组
				PreferencesUtils.putString(PersonConfig.this, "item", "");// 学习项目
				PreferencesUtils.putString(PersonConfig.this, "rank", "");
				startActivity(intent);
				dialog.dismiss();
				// Finishing takes the settings screen off the back stack, so Back from Login does
				// not return here.
				finish();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下去 透明
				v.getBackground().setAlpha(100);
				break;
			case MotionEvent.ACTION_UP:
				// 抬起来 恢复不透明
				v.getBackground().setAlpha(255);
				// Row actions run only on ACTION_UP, after the background opacity is restored to
				// full.
				switch (v.getId()) {
					case R.id.shezhi_lay_fankui:// 意见反馈
						// Feedback needs a stored user id. Without one the user is sent to Login
						// instead.
						if (TextUtils.isEmpty(PreferencesUtils.getString(this, "id"))) {
							startActivity(new Intent(this, Login.class));
						} else {
							startActivity(new Intent(this, Suggest.class));
						}

						break;
					case R.id.shezhi_lay_lianxikefu:// 联系客服
						initKefuPopwindow();
						break;
					case R.id.shezhi_lay_aboutwe:// 关于我们
						Intent intent = new Intent();
						intent.setClass(this, CompanyInfo.class);
						// CompanyInfo serves both rows, with "type" "4" for about and "1" for
						// help.
						intent.putExtra("type", "4");
						startActivity(intent);
						break;
					case R.id.shezhi_lay_help:// 帮助
						Intent intent1 = new Intent();
						intent1.setClass(this, CompanyInfo.class);
						intent1.putExtra("type", "1");
						startActivity(intent1);
						break;
					case R.id.shezhi_lay_huancun:
						initCachePopwindow();
						break;
					case R.id.shezhi_lay_gengxin:
						getVerson();
						break;
					case R.id.shezhi_lay_exit:
						tuichu();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Returning false leaves the event unconsumed, so the row's own click handling still
		// receives it.
		return false;
	}

	/**
	 * 清除缓存popwindow
	 */
	private void initCachePopwindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.cache_dialog, null);
		TextView tv_Yes = (TextView) view.findViewById(R.id.popup_yes);
		TextView tv_Canle = (TextView) view.findViewById(R.id.popup_canle);

		tv_Yes.setOnClickListener(new View.OnClickListener() {// 清除缓存

			@Override
			public void onClick(View v) {
				// The popup closes first, then the cache is cleared and its size is read again, so
				// the label shows the size after clearing.
				popupWindow.dismiss();

				CommonUtil.clearAllCache(PersonConfig.this);
				try {
					tv_Cache.setText(CommonUtil.getTotalCacheSize(PersonConfig.this) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_Canle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// A full-screen, focusable popup, so touches anywhere land on it while it is open.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		popupWindow.setFocusable(true);
		// 设置好参数之后再show
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	/**
	 * 联系客服popwindow
	 */
	private void initKefuPopwindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.kefu_dialog, null);
		TextView tv_Call = (TextView) view.findViewById(R.id.popup_boda);
		TextView tv_Canle = (TextView) view.findViewById(R.id.popup_quxiao);
		TextView tv_tel_num = (TextView) view.findViewById(R.id.tv_tel_num);
		// Copies whatever tv_Tel shows at that moment. If getTel has not answered yet, this is the
		// layout's default text.
		tv_tel_num.setText(tv_Tel.getText().toString());
		tv_Call.setOnClickListener(new View.OnClickListener() {// 拨打电话

			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialer. It uses the
				// number in tv_Tel, prefixed with "tel:".
				Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_Tel.getText().toString()));
				startActivity(intent_call);
			}
		});

		tv_Canle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
			}
		});

		popupWindow2 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow2.setTouchable(true);

		popupWindow2.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		popupWindow2.setFocusable(true);
		// 设置好参数之后再show
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow2.update();
	}

	/**
	 * 获取版本号
	 */
	private void getVerson() {
		// A new dialog is made on each check. handler_get closes it whatever the outcome.
		pd_Verson = new ProgressDialog(this);
		pd_Verson.setMessage("检查更新...");
		pd_Verson.setCanceledOnTouchOutside(false);
		pd_Verson.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 请求方法名
					params.put("service", "Company.getVersion");

					// A GET to the base address with service "Company.getVersion". The reply is
					// expected as data.code, data.info and data.msg.
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					// An empty reply sends 404, which only closes the dialog and shows no toast.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(404);
					} else {
						JSONObject job = new JSONObject(jsonStr);
						JSONObject data = job.getJSONObject("data");
						String code = data.getString("code").toString();
						// Code "0" passes "info" on to showData. Any other code shows the server's
						// "msg". An exception, such as malformed JSON or a missing key, shows a
						// generic failure toast.
						if (code.equals("0")) {
							Message message = Message.obtain();
							message.obj = data.getJSONObject("info");
							message.what = 0;
							handler_get.sendMessage(message);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = data.getString("msg");
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_get.sendMessage(handler_get.obtainMessage(2, "获取数据失败"));
				}
			}
		}.start();
	}

	protected void showData(JSONObject result) {
		try {
			String verson = Tools.getVersion(PersonConfig.this);
			// This is a string inequality, not an ordering. An installed "1.0.2" against "1.0.3"
			// offers an update, and so does "1.0.2" against "1.0.1". Any parse error is swallowed.
			if (!verson.equals(result.getString("version_number"))) {
				showUpdateDialog(true, result.getString("link"));
			} else {
				showUpdateDialog(false, result.getString("link"));
			}
		} catch (Exception e) {
		}
	}

	private void showUpdateDialog(boolean update, final String url) {
		final MyAlertDialog ad = new MyAlertDialog(this);
		// Only the update branch gets a positive button. It refuses to download while isNet is
		// false.
		if (update == true) {
			ad.setTitle("有新版本，是否更新？");
			ad.setMessage("新版本上线了，赶紧下载体验吧！");
			ad.setPositiveButton("升级", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isNet) {
						PromptManager.showToast(PersonConfig.this, "暂时无法连接到网络，请稍候更新");
					} else {
						ad.dismiss();
						downLoadApk(url);
					}
				}
			});
		} else {
			ad.setTitle("恭喜你！");
			ad.setMessage("当前版本已经是最新版本！");
		}
		ad.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	/**
	 * 下载新版本
	 * 
	 * @param path
	 */
	protected void downLoadApk(final String path) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在下载更新...");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Downloads first, waits 3000 ms, then starts the installer. Any exception
					// closes the dialog and posts a failure toast through handler_get.
					File file = getFileFromServer(path, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					handler_get.sendMessage(handler_get.obtainMessage(2, "下载更新失败"));
				}
			}
		}.start();
	}

	/**
	 * 从服务器下载安装包
	 * 
	 * @param path
	 * @param pd
	 * @return
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// sdcard挂载在手机上并且是可用的
		if (Tools.hasSdcard()) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// kept in the app's own folder, where no other app can replace it before the install
			File file = new File(getCacheDir(), "hongpengjiaoyu.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the running byte count. For example, a 2500-byte file read in 1024-byte
			// chunks reports 1024, 2048 and then 2500.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 安装新版本
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private void getTel() {
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 请求方法名
					params.put("service", "Company.getTel");
					// uid is sent only when an id is stored. A non-numeric id makes
					// Integer.valueOf throw, and the silent catch below then ends the request with
					// no message.
					if(!TextUtils.isEmpty(PreferencesUtils.getString(PersonConfig.this, "id"))){
						params.put("uid", Integer.valueOf(PreferencesUtils.getString(PersonConfig.this, "id")));
					}
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Vip.sendEmptyMessage(404);
					} else {
						// jobVip is replaced by its "data" object, and showTelData reads
						// "info.tel" from it.
						jobVip = new JSONObject(jsonStr);
						jobVip = jobVip.getJSONObject("data");
						String code = jobVip.getString("code").toString();
						if (code.equals("0")) {
							Message message = new Message();
							message.what = 200;
							message.obj = jobVip.getJSONObject("info");
							handler_Vip.sendMessage(message);
						} else {
							handler_Vip.sendEmptyMessage(500);
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	protected void showTelData() {
		try {
			// On a JSON error, tv_Tel keeps its previous text and the error is only logged.
			tv_Tel.setText(jobVip.getJSONObject("info").getString("tel").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
