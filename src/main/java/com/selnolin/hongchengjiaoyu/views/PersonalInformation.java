/*
 * Shows the signed-in user's profile fields from saved preferences and opens separate activities
 * or pop-ups to edit them. Most editors are started with request code 100; on return,
 * onActivityResult reads a result flag and copies the new value from preferences into the matching
 * label. Changing the avatar runs gallery (1) or camera (2), then crop (3), then setPicToView,
 * which saves the bitmap, encodes it to Base64 and calls uploadImg. uploadImg posts the image on a
 * worker thread, and handler_save stores the returned logo path. The Mandarin-certificate choice
 * updates its label at once, sends a GET on a worker thread, and handler_ChangP either saves the
 * value or puts the earlier label back.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.CircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformation extends BaseActivity implements OnClickListener {
	private LinearLayout lay_Photo,lay_NiC,lay_Phone,lay_Area,lay_HongPeng,lay_Zheng,lay_Pwd,mine_fenxiang_lay11;
	private TextView et_NickName,tv_Phone,tv_GetUserArea,tv_GetUserHongPengSchool,tv_MandarinCertificate;
	private CircularImage userphoto ;
	private PopupWindow popupWindow2;
	private ProgressDialog pd_upload;
	/**
	 * Base64 text of the cropped avatar. setPicToView writes it before calling uploadImg, and
	 * uploadImg's worker thread reads it.
	 */
	private String base64;
	private ImageLoader imageLoader;
	/**
	 * Set by the upload thread before it sends message 0, so handler_save can read info.logo from
	 * it in case 0.
	 */
	JSONObject job;
	private Bitmap photo;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mine_ziliao);

		changeTitle("个人资料");
		init();
	}

	private void init() {
		// The observer reports connectivity changes through connect() and net(). onDestroy stops
		// it.
		obsever=new NetObsever(this);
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
		
		et_NickName=(TextView) this.findViewById(R.id.mine_ziliao_et_nicheng);
		// Each label is filled only when its preference is non-empty, and only then right-aligned.
		// An empty preference leaves the layout's own text and gravity.
		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "nickname"))){
			et_NickName.setText(PreferencesUtils.getString(this, "nickname"));
			et_NickName.setGravity(Gravity.RIGHT);
		}
		
		mine_fenxiang_lay11=(LinearLayout) this.findViewById(R.id.mine_fenxiang_lay11);
		lay_Photo=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay1);
		lay_NiC=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay2);
		lay_Phone=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay3);
		lay_Area=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay4);
		lay_HongPeng=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay6);
		lay_Zheng=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay7);
		lay_Pwd=(LinearLayout) this.findViewById(R.id.mine_ziliao_lay8);
		lay_Photo.setOnClickListener(this);
		lay_NiC.setOnClickListener(this);
		lay_Phone.setOnClickListener(this);
		lay_Area.setOnClickListener(this);
		lay_HongPeng.setOnClickListener(this);
		lay_Zheng.setOnClickListener(this);
		lay_Pwd.setOnClickListener(this);
		mine_fenxiang_lay11.setOnClickListener(this);
		userphoto=(CircularImage) this.findViewById(R.id.setting_userphoto);
		// 用户头像
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "logo"))){
			userphoto.setImageResource(R.drawable.center_zl_img);
		}else{
		// The stored logo is a path appended to HttpIp.ImgPath. The same moren_2 drawable is used
		// while loading and when loading fails.
		Glide.with(this).load(HttpIp.ImgPath+PreferencesUtils.getString(this, "logo"))
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.centerCrop()
		.error(R.drawable.moren_2).placeholder(R.drawable.moren_2)
		.into(userphoto);
		}
		// Tapping the avatar opens the same camera/gallery chooser as the first row.
		userphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow(R.layout.pop_changephoto);
			}
		});
		tv_Phone=(TextView) this.findViewById(R.id.mine_ziliao_tv_phone);
		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "mobile"))){
			tv_Phone.setText(PreferencesUtils.getString(this, "mobile"));
			// The phone number is right-aligned only if the nickname label also has text. For
			// example, with mobile set and nickname empty, the number keeps the layout's gravity.
			if (!TextUtils.isEmpty(et_NickName.getText())){
				tv_Phone.setGravity(Gravity.RIGHT);
			}
		}
		tv_GetUserArea=(TextView) this.findViewById(R.id.mine_ziliao_tv_suozaidiqu);
		tv_GetUserHongPengSchool=(TextView) this.findViewById(R.id.mine_ziliao_tv_hongpengfenxiao);
		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "address"))){
			tv_GetUserArea.setText(PreferencesUtils.getString(this, "address"));
			tv_GetUserArea.setGravity(Gravity.RIGHT);
		}
		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "trainschool"))){   
			tv_GetUserHongPengSchool.setText(PreferencesUtils.getString(this, "trainschool"));
			tv_GetUserHongPengSchool.setGravity(Gravity.RIGHT);
		}
		tv_MandarinCertificate=(TextView) this.findViewById(R.id.mine_ziliao_tv_shifou); 
		if (!TextUtils.isEmpty(PreferencesUtils.getString(this, "mandarin"))){
			// Only the exact string "0" shows 否. Any other non-empty value, such as "1", shows 是.
			// An empty value leaves the label as it is.
			if (PreferencesUtils.getString(this, "mandarin").equals("0")){
				tv_MandarinCertificate.setText("否");
			}else{
				tv_MandarinCertificate.setText("是");
			}
		}
	}
	/**
	 * Flips to connected only after net() has cleared isNet and isFirst. Trace: starting at
	 * isNet=true, net() sets isNet=false and isNoFirst=true. connect() then sets isNet=true and
	 * isNoFirst=false. A second connect() does nothing until net() runs again.
	 */
	protected void connect() {
		if (!isNet&&!isFirst) {
			isFirst=true;
			isNoFirst=false;
			isNet=true;
		}
	}
	/**
	 * Acts only once per disconnect: after it sets isNoFirst, repeated calls return until
	 * connect() clears the flag.
	 */
	protected void net() {
		if (!isNoFirst) {
			isNoFirst=true;
			isFirst=false;
			isNet=false;
		}
	}
	private NetObsever obsever;
	private boolean isNet=true;
	private boolean isNoFirst=false;
	private boolean isFirst=false;

	@Override
	public void onClick(View view) {
		// Editors are started with code 100 so onActivityResult can refresh the label they
		// changed. The share screen is started without a result.
		switch (view.getId()) {
		case R.id.mine_ziliao_lay1:
			initPopWindow(R.layout.pop_changephoto);
			break;
		case R.id.mine_ziliao_lay2:
			Intent intent2 = new Intent();
			intent2.setClass(PersonalInformation.this, ExchangeNickName.class);
			startActivityForResult(intent2, 100);
			break;
		case R.id.mine_ziliao_lay3:
			Intent intent = new Intent();
			intent.setClass(PersonalInformation.this, ChangePhone.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.mine_ziliao_lay4:
			Intent intent3 = new Intent(PersonalInformation.this,SelectProvince.class);
			// The "school" extra tells SelectProvince which selection flow it is serving.
			intent3.putExtra("school","hongpeng");
			startActivityForResult(intent3, 100);
			break;
		case R.id.mine_ziliao_lay6:
			Intent intent4 = new Intent(PersonalInformation.this,CurrentHongPeng.class);
			startActivityForResult(intent4, 100);
			break;
		case R.id.mine_ziliao_lay7:
			initPPopWindow(R.layout.pop_zheng);
			break;
		case R.id.mine_ziliao_lay8:
			Intent intent8 = new Intent(this, ChangePassword.class);
			startActivityForResult(intent8, 100);
			break;
		case R.id.mine_fenxiang_lay11:
			startActivity(new Intent(PersonalInformation.this,ShareCodeActivity.class));
			break;
		}
	}

	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.mine_ziliao_btn_photo_enter:
			initPopWindow(R.layout.pop_changephoto);
			break;
		case R.id.mine_ziliao_btn_nicheng_enter:
			Intent intent2 = new Intent();
			intent2.setClass(PersonalInformation.this, ExchangeNickName.class);
			startActivityForResult(intent2, 100);
			break;
		case R.id.mine_ziliao_btn_phone_enter:
			Intent intent = new Intent();
			intent.setClass(PersonalInformation.this, ChangePhone.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.mine_ziliao_btn_mima_enter:
			startActivity(new Intent(PersonalInformation.this,ChangePassword.class));
			break;
		case R.id.mine_ziliao_btn_suozaidiqu_enter:
			Intent intent3 = new Intent(PersonalInformation.this,SelectProvince.class);
			intent3.putExtra("school","hongpeng");
			startActivityForResult(intent3, 100);
			break;
		case R.id.mine_ziliao_btn_hongpengfenxiao_enter:
			Intent intent4 = new Intent(PersonalInformation.this,CurrentHongPeng.class);
			startActivityForResult(intent4, 100);
			break;
		case R.id.mine_ziliao_btn_zheng_enter:
			initPPopWindow(R.layout.pop_zheng);
			break;
		}
	}
	/**
	 * Value sent by changeP: 1 for yes, 0 for no. It is read later on the worker thread, so it
	 * must be set before changeP runs.
	 */
	private int mandarin;
	/**
	 * Label text before the user's choice, kept so that a failed request can restore it.
	 */
	private CharSequence mandarinShown;
	private void initPPopWindow(int pop_zheng) {
		View view = LayoutInflater.from(this).inflate(pop_zheng, null);
		mandarinShown = tv_MandarinCertificate.getText().toString();
		TextView tv_Yes = (TextView) view.findViewById(R.id.popup_zheng_shi);
		TextView tv_No = (TextView) view.findViewById(R.id.popup_zheng_fou);
		tv_Yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
				mandarin=1;
				tv_MandarinCertificate.setText("是");
				changeP();
			}
		});
		tv_No.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
				mandarin=0;
				tv_MandarinCertificate.setText("否");
				changeP();
			}
		});
		// The popup fills the screen and takes focus. A background drawable is set because
		// outside-touch dismissal on PopupWindow depends on one.
		popupWindow2 = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popupWindow2.setTouchable(true);
		popupWindow2.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow2.update();
	}
	/**
	 * Created while the activity is being built, so its messages are handled on the main thread,
	 * where touching views is allowed.
	 */
	private Handler handler_ChangP = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The preference is written only after the server returns code "0". Until then
				// only the label shows the new choice.
				PreferencesUtils.putString(PersonalInformation.this, "mandarin", mandarin+"");
				break;
			case 1:
			case 2:
				// Both the empty-response and error cases restore the saved label and show the
				// same toast. The server text in msg.obj is not shown.
				tv_MandarinCertificate.setText(mandarinShown);
				PromptManager.showToast(PersonalInformation.this, "服务器异常");
				break;
			}
		}
	};
	/**
	 * Reads the "mandarin" field when the thread runs, so callers set it first. Any exception ends
	 * the thread after sending message 1.
	 */
	protected void changeP() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "User.ChangeMandarin");
					// A missing or non-numeric "id" preference throws here, which the catch turns
					// into message 1.
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(PersonalInformation.this, "id")));
					params.put("mandarin", mandarin);
					Log.i("params", ""+params);
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base,params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_ChangP.sendEmptyMessage(1);
						return;
					}
					// The response is expected to look like {"data":{"code":...,"msg":...}}. A
					// missing "data" or "code" throws and ends in message 1.
					JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
					// Only code "0" persists the value; messages 1 and 2 make handler_ChangP
					// restore the label.
					if (job.getString("code").toString().equals("0")) {
						handler_ChangP.sendEmptyMessage(0);
					} else {
						Message msg = new Message();	msg.what = 2;		msg.obj = job.getString("msg");
						handler_ChangP.sendMessage(msg);
					}
				} catch (Exception e) {
					handler_ChangP.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	private PopupWindow popupWindow;
	private void initPopWindow(int popView) {
		// Despite its name, this builds an AlertDialog, not a PopupWindow. The dialog is shown
		// before its window content is replaced, and its width is then set to 300dp converted to
		// pixels.
		View view = View.inflate(PersonalInformation.this, popView, null);
		view.setBackgroundResource(R.drawable.conner);
		final Dialog dialog = new AlertDialog.Builder(PersonalInformation.this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		ps.width  = CommonUtil.dip2px(PersonalInformation.this, (float) 300);
		dialog.getWindow().setAttributes(ps);
		TextView btn_pz = (TextView) view.findViewById(R.id.tv_paizhao);
		btn_pz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The camera writes its full image to head.jpg in external storage. Case 2 of
				// onActivityResult reads that same path.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
								"/head.jpg")));
				startActivityForResult(intent, 2);
			}
		});
		TextView btn_xc = (TextView) view.findViewById(R.id.tv_congxiangcexuanze);
		btn_xc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the image gallery with request code 1. The chosen image's Uri comes back
				// in the result intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				startActivityForResult(intent, 1);
			}
		});
	}
	protected void getImageFromCamera() {
		// File(parent, child) joins "head.jpg" and "/head.jpg" to the same path, so this also
		// writes the file that request code 2 reads back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"head.jpg")));
		startActivityForResult(intent, 2);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for gallery, 2 for camera, 3 for crop and 100 for editors. The
		// camera case checks RESULT_OK because, with EXTRA_OUTPUT set, the image is in the file
		// and the result intent may be null.
		switch (requestCode) {
		case 1:
			if (data != null) // 如果图库选择照片返回则不为空
				startPhotoZoom(data.getData());
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg"); // 把拍照的照片变成头像
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) // 如果返回数据则不为空
				setPicToView(data);
			break;
		case 100:
			if (data!=null) {
				// Flags are checked in order. The first one equal to 1 updates its label and
				// returns before super is called. If no flag is set, or data is null, control
				// falls through to super.
				if (data.getIntExtra("nickname", -1)==1) {
					et_NickName.setText(PreferencesUtils.getString(PersonalInformation.this, "nickname"));
					return;
				}else if (data.getIntExtra("phone", -1)==1) {
					tv_Phone.setText(PreferencesUtils.getString(PersonalInformation.this, "mobile"));
					return;
				}else if (data.getIntExtra("address", -1)==1) {
					tv_GetUserArea.setText(PreferencesUtils.getString(PersonalInformation.this, "address"));
					return;
				}else if (data.getIntExtra("hongpeng", -1)==1) {
					tv_GetUserHongPengSchool.setText(PreferencesUtils.getString(PersonalInformation.this, "trainschool"));
					return;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// The crop is square (aspect 1:1) at 150×150 pixels. With return-data set, the cropped
		// bitmap arrives in the result extras under "data", where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 设置裁剪宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is kept in a field so it can be shown after the try block and
			// encoded for upload.
			photo = extras.getParcelable("data");
			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head_jq.jpg"); // 保存裁剪后的头像
				FileOutputStream out = new FileOutputStream(
						temp.getAbsolutePath());
				// The saved file uses JPEG quality 90, while bitmapToBase64 encodes the upload at
				// quality 100. If writing or encoding throws, the method returns before changing
				// the avatar or uploading.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				imgStr = temp.getAbsolutePath();
				base64 = bitmapToBase64(photo);
				Log.i("base", base64);

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Drawable drawable = new BitmapDrawable(this.photo);
			userphoto.setImageDrawable(drawable);
			uploadImg();
		}
	}

	private String imgStr = "/data/data/com.selnolin.hongchengjiaoyu/cache/head/photo.jpg";
	String str_img = "";

	
	private void uploadImg() {
		// handler_save dismisses this dialog first, whatever message arrives, so every path of the
		// thread below sends exactly one message.
		pd_upload = new ProgressDialog(this);
		pd_upload.setMessage("上传头像中...");
		pd_upload.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("uid", Integer.valueOf(PreferencesUtils.getString(PersonalInformation.this, "id")));
					// The Base64 text is sent as a data-URI string in the "logo" parameter.
					params.put("logo", "data:image/png;base64," + base64);
					Log.i("params", "" + params);
					String jsonStr = NetUtils.sendByClientPost(HttpIp.user_Photo, params);
					Log.i("Photo", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_save.sendEmptyMessage(1);
					} else {
						// Stored in the shared field rather than a local, because handler_save
						// case 0 reads info.logo from it.
						job = new JSONObject(jsonStr).getJSONObject("data");
						if (job.getString("code").toString().equals("0")) {
							handler_save.sendEmptyMessage(0);
						} else {
							handler_save.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					handler_save.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Returns null for a null bitmap or if an IOException occurs. Otherwise it returns the JPEG
	 * bytes encoded with Base64.DEFAULT, which inserts line breaks into long output.
	 */
	public String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
/**
 * Case 0 saves the server's info.logo path as the "logo" preference, which init uses to load the
 * avatar next time. A malformed reply is only logged, so the preference keeps its old value.
 */
private Handler handler_save = new Handler() {
		
		public void handleMessage(Message msg) {
			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}
			try {
				switch (msg.what) {
				case 0:
					PreferencesUtils.putString(PersonalInformation.this, "logo", job.getJSONObject("info").getString("logo"));
					break;
				case 1:
					PromptManager.showToast(PersonalInformation.this, "获取信息失败");
					break;
				case 2:
					PromptManager.showToast(PersonalInformation.this, "服务器异常");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	protected void changePhoto() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Ends the connectivity callbacks registered in init so they no longer reach this
	    // activity.
	    obsever.stopNetStateUpdate();
	}
}
