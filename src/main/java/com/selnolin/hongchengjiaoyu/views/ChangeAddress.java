/*
 * Adds a new delivery address or edits an existing one, depending on the type extra, and reports
 * the result to the calling screen. init() fills the form from intent extras and wires the region
 * picker, whose reply is read in onActivityResult. On save, saveData() validates the fields on the
 * UI thread, then a worker thread builds the query, calls the server and posts a message to
 * handler_Save. handler_Save closes the progress dialog, toasts, sets the activity result and
 * finishes. A NetObsever listener updates three network-state flags for the activity's lifetime.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.share.Params;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddress extends BaseActivity
{
	private NetObsever obsever;
	private boolean isNet = true;    //判断网络变化的辅助变量
	private boolean isNoFirst = false;//判断网络是否为初次连接上
	private boolean isFirst = false;//判断网络断开后又连接上
	private ProgressDialog pd_Save;
	private EditText et_Phone, et_Name, et_AddressDe;
	private LinearLayout ll_Address;
	private TextView tv_Address;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianji_address);
		changeTitle("编辑地址");
		init();
	}

	/**
	 * Runs on the observer's onConnect. It sets isFirst only when a loss was recorded (isNet
	 * false) and isFirst is not already set. isNet stays false here, so further onConnect calls
	 * change nothing until net() clears isFirst again.
	 */
	protected void connect()
	{
		if (!isNet && !isFirst)
		{
			isFirst = true;
			isNoFirst = false;
		}
	}

	/**
	 * Runs when the observer reports no network. Clearing isNet and isFirst lets the next
	 * connect() count as a reconnection; isNoFirst is set once and then kept.
	 */
	protected void net()
	{
		if (!isNoFirst)
		{
			isNoFirst = true;
		}

		isFirst = false;
		isNet = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the listener registered in init(), so network callbacks stop once the
		// activity is destroyed.
		obsever.stopNetStateUpdate();
	}

	private void init()
	{
		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener()
		{
			/**
			 * 有网络
			 */
			@Override
			public void onConnect()
			{
				connect();
			}

			/**
			 * 没有网络
			 */
			@Override
			public void netState()
			{
				net();
			}
		});

		tv_Address = (TextView) findViewById(R.id.change_address_et_dizhi);
		et_Name = (EditText) findViewById(R.id.change_address_et_name);
		et_Phone = (EditText) findViewById(R.id.change_address_et_phone);
		et_AddressDe = (EditText) findViewById(R.id.change_address_et_xiangxi);
		ll_Address = (LinearLayout) findViewById(R.id.change_address_ll_dizhi);

		// Type 1 means editing an existing address. The region line joins the three passed names
		// with spaces, so PName "A", CName "B" and AName "C" give "A B C".
		if (getIntent().getIntExtra("type", -1) == 1)
		{// 编辑地址
			tv_Address.setText(getIntent().getStringExtra("PName") + " " + getIntent().getStringExtra("CName") + " "
					+ getIntent().getStringExtra("AName"));
			et_AddressDe.setText(getIntent().getStringExtra("address"));
			et_Name.setText(getIntent().getStringExtra("username"));
			et_Phone.setText(getIntent().getStringExtra("tel"));
		}

		ll_Address.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The region picker opens only when the caller passed a pay extra. The pay value
				// is forwarded, and request code 100 is matched in onActivityResult.
				if (getIntent().getIntExtra("pay", -1) != -1)
				{
					Intent intent = new Intent();
					intent.setClass(ChangeAddress.this, SelectProvince.class);
					intent.putExtra("pay", getIntent().getIntExtra("pay", -1));
					startActivityForResult(intent, 100);
				}
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's result code 101 replaces the region text; any other reply leaves the
		// current text unchanged.
		if (data != null && requestCode == 100 && resultCode == 101)
		{// 选择省市页面的回调
			tv_Address.setText(data.getStringExtra("pname"));
		}
	}

	@Override
	public void On_Enter(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;

		case R.id.change_address_btn_save:// 保存
			saveData();
			break;
		}

	}

	/**
	 * Accepts exactly 11 characters: a three-character prefix from the listed groups followed by
	 * eight digits. For example, "13812345678" matches, but 10- or 12-digit strings do not.
	 */
	public boolean isMobileNo(final String mobiles)
	{
		Pattern p = Pattern
				.compile("^((1[3|5|8][0-9])|(14[5|7])|(17[0|1|6|7|8]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	private void saveData()
	{
		// The checks run in order and stop at the first failing one, so only one toast is shown
		// per tap.
		if (!isMobileNo(et_Phone.getText().toString()))
		{
			PromptManager.showToast(ChangeAddress.this, "手机号格式错误");
		} else if (TextUtils.isEmpty(et_Phone.getText().toString()))
		{
			PromptManager.showToast(ChangeAddress.this, "手机号码为空");
		} else if (TextUtils.isEmpty(et_Name.getText().toString()))
		{
			PromptManager.showToast(ChangeAddress.this, "姓名不能为空");
		} else if (TextUtils.isEmpty(et_AddressDe.getText().toString()))
		{
			PromptManager.showToast(ChangeAddress.this, "详细地址不能为空");
		} else if (TextUtils.isEmpty(tv_Address.getText().toString()))
		{
			PromptManager.showToast(ChangeAddress.this, "所在地址不能为空");
		} else
		{
			// The dialog is shown before the worker thread starts, and handler_Save dismisses it
			// whichever message arrives.
			pd_Save = new ProgressDialog(this);
			pd_Save.setMessage("正在保存...");
			pd_Save.show();
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Editing sends Address.addressChange with the stored address id. Each
						// region id prefers the picker's choice, saved as a preference string, and
						// otherwise falls back to the int passed in the intent, or -1 if that
						// extra is absent.
						if (getIntent().getIntExtra("type", -1) == 1)
						{
							params.put("service", "Address.addressChange");
							params.put("id", Integer.parseInt(Params.addressid));
							if (TextUtils.isEmpty(PreferencesUtils.getString(
									ChangeAddress.this, "selectpid")))
							{
								params.put("pid",
										getIntent().getIntExtra("pid", -1));
							} else
							{
								params.put(
										"pid",
										PreferencesUtils.getString(
												ChangeAddress.this, "selectpid"));
							}
							if (TextUtils.isEmpty(PreferencesUtils.getString(
									ChangeAddress.this, "selectcid")))
							{
								params.put("cid",
										getIntent().getIntExtra("cid", -1));
							} else
							{
								params.put(
										"cid",
										PreferencesUtils.getString(
												ChangeAddress.this, "selectcid"));
							}
							if (TextUtils.isEmpty(PreferencesUtils.getString(
									ChangeAddress.this, "selectaid")))
							{
								params.put("aid",
										getIntent().getIntExtra("aid", -1));
							} else
							{
								params.put(
										"aid",
										PreferencesUtils.getString(
												ChangeAddress.this, "selectaid"));
							}
						} else
						{
							// Adding needs region ids from the picker. Integer.valueOf throws on a
							// missing or non-numeric preference, and the catch below turns that
							// into message 2 with a save-failed text.
							params.put("service", "Address.addressAdd");
							params.put("uid", PreferencesUtils.getString(
									ChangeAddress.this, "id")); // 取得用户id存入param
							params.put("pid", Integer.valueOf(PreferencesUtils
									.getString(ChangeAddress.this, "selectpid")));
							params.put("cid", Integer.valueOf(PreferencesUtils
									.getString(ChangeAddress.this, "selectcid")));
							params.put("aid", Integer.valueOf(PreferencesUtils
									.getString(ChangeAddress.this, "selectaid")));
						}
						params.put("name", et_Name.getText().toString());
						params.put("tel", et_Phone.getText().toString());
						params.put("adr", et_AddressDe.getText().toString());
						Log.i("params", params + "");
						String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base,
								params);
						Log.i("Get", jsonStr);
						// The reply is read as an object whose data holds a code; on code "0",
						// data also holds an info array. Otherwise the top-level msg is shown. An
						// empty reply sends message 1, which only closes the dialog.
						if (TextUtils.isEmpty(jsonStr))
						{
							handler_Save.sendEmptyMessage(1);
						} else
						{
							JSONObject job = new JSONObject(jsonStr);
							JSONObject joObject = job.getJSONObject("data");
							if (joObject.getString("code").toString()
									.equals("0"))
							{
								Message message = Message.obtain();
								message.obj = joObject.getJSONArray("info");
								message.what = 0;
								handler_Save.sendMessage(message);
							} else
							{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = job.getString("msg");
								handler_Save.sendMessage(msg);
							}

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message.obtain(handler_Save, 2, "保存失败").sendToTarget();
					}
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread, so messages posted from the save thread are handled there and
	 * may update views. A what of 0 carries the info array; 2 carries text to toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_Save = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (pd_Save.isShowing())
			{
				pd_Save.dismiss();
			}

			switch (msg.what)
			{
			case 0:
				try
				{
					JSONArray arr = (JSONArray) msg.obj;
					if (getIntent().getIntExtra("type", -1) == 1)
					{
						Toast.makeText(ChangeAddress.this, "修改成功",
								Toast.LENGTH_SHORT).show();
					} else
					{
						PromptManager.showToast(ChangeAddress.this, "编辑成功");
					}

					// With pay 1, the new address goes back with RESULT_OK (-1): the first info
					// entry as addid, the region text joined directly to the detail text, plus the
					// name and phone. All other callers get result code 101.
					if (getIntent().getIntExtra("pay", -1) == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("addid", (String) arr.get(0));
						intent.putExtra("address", tv_Address.getText()
								.toString()
								+ et_AddressDe.getText().toString());
						intent.putExtra("name", et_Name.getText().toString());
						intent.putExtra("phone", et_Phone.getText().toString());
						setResult(-1, intent);
					} else if (getIntent().getIntExtra("pay", -1) == 2)
					{
						setResult(101);
					} else
					{
						setResult(101);
					}
					// If arr.get(0) throws, the catch runs instead and the activity stays open
					// with the dialog already closed.
					finish();
					break;
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case 2:
				String m = (String) msg.obj;
				PromptManager.showToast(ChangeAddress.this, m);
				break;
			default:
				break;
			}
		}
	};
}
