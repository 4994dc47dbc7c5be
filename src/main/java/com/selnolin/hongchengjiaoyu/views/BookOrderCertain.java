package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.BookBean;
import com.selnolin.domain.MineAddressData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import billing.PayService;

/**
 * Order confirmation for one book bought from its page (BookShopDetail, ItemDetail): extras
 * "book" (a one-item list of BookBean: price, name, edition type, count, postage, vid, picture)
 * and "total_price" (the price of the chosen editions and count). The user picks the delivery
 * address (MineAddress, or ChangeAddress when there is none yet) and the way to pay. Submitting
 * makes the order (待付款) and hands its charge to the payment service: once paid the server is
 * told and BookPayFinish opens; unpaid, the order stays 待付款 and the screen says so, and
 * submitting again pays the same order.
 */
public class BookOrderCertain extends BaseActivity {

	private static final int REQUEST_ADDRESS = 100;

	/** The books of the order: the "book" extra. */
	protected ArrayList<BookBean> list = new ArrayList<BookBean>();
	protected double carriage;

	private TextView tv_Name, tv_Phone, tv_Address, tv_Status;
	protected TextView tv_Carriage, tv_Total;
	private Button btn_Submit;
	private ProgressDialog pd_Send;

	/** The chosen address's id; "" while none is chosen. */
	protected String addressId = "";
	/** Whether the user has any address (else a new one is entered). */
	private boolean hasAddress = false;
	/** Whether the address list has been loaded. */
	private boolean addressLoaded = false;
	protected int payType = PayService.ALIPAY;
	/** The order once made, and its charge as the server computed it. */
	protected String orderid = "", charge = "";
	/** Set when the payment service answered paid, until the server has been told. */
	private boolean paid = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(contentLayout());
		changeTitle("确认订单");
		list.addAll((List<BookBean>) getIntent().getSerializableExtra("book"));
		init();
		showBooks();
		getAddress();
	}

	protected int contentLayout() {
		return R.layout.activity_book_order_certain;
	}

	protected void init() {
		tv_Name = (TextView) findViewById(R.id.order_tv_name);
		tv_Phone = (TextView) findViewById(R.id.order_tv_phone);
		tv_Address = (TextView) findViewById(R.id.order_tv_address);
		tv_Carriage = (TextView) findViewById(R.id.order_tv_carriage);
		tv_Total = (TextView) findViewById(R.id.order_tv_total);
		tv_Status = (TextView) findViewById(R.id.order_tv_status);
		btn_Submit = (Button) findViewById(R.id.order_btn_submit);
		findViewById(R.id.order_ll_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAddress();
			}
		});
		((RadioGroup) findViewById(R.id.order_rg_pay)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.order_rb_weixin:
							payType = PayService.WEIXIN;
							break;
						case R.id.order_rb_yinlian:
							payType = PayService.UNIONPAY;
							break;
						default:
							payType = PayService.ALIPAY;
							break;
						}
					}
				});
	}

	/** The book, its edition, count and price; the postage counts only for a paper edition. */
	protected void showBooks() {
		BookBean book = list.get(0);
		String total_price = getIntent().getStringExtra("total_price");
		ImageView iv_Book = (ImageView) findViewById(R.id.order_iv_book);
		if (TextUtils.isEmpty(book.getPicture())) {
			iv_Book.setImageResource(R.drawable.book_moren);
		} else {
			Glide.with(this).load(HttpIp.ImgPath + book.getPicture())
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.error(R.drawable.book_moren).placeholder(R.drawable.book_moren).into(iv_Book);
		}
		((TextView) findViewById(R.id.order_tv_bookname)).setText(book.getBookname());
		TextView tv_Type = (TextView) findViewById(R.id.order_tv_type);
		if ("1".equals(book.getType())) {
			tv_Type.setText("已选择“实体版”");
		} else if ("2".equals(book.getType())) {
			tv_Type.setText("已选择“电子版”");
		} else if ("3".equals(book.getType())) {
			tv_Type.setText("已选择“实体版和电子版”");
		}
		((TextView) findViewById(R.id.order_tv_num)).setText("x" + book.getNum());
		((TextView) findViewById(R.id.order_tv_price)).setText("￥" + total_price);
		carriage = "1".equals(book.getType()) || "3".equals(book.getType()) ? toMoney(book.getCarriage()) : 0;
		tv_Carriage.setText("运费：￥" + String.format("%.2f", carriage));
		tv_Total.setText("实付款：￥" + String.format("%.2f", toMoney(total_price) + carriage));
	}

	protected double toMoney(String text) {
		try {
			return Double.parseDouble(text.replace(",", "").replace("￥", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void On_Enter(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.order_btn_submit:
			if (paid) {
				// Paid, but the server has not confirmed it yet: tell it again.
				sendPaid();
			} else if (!TextUtils.isEmpty(orderid)) {
				pay();
			} else if (TextUtils.isEmpty(addressId)) {
				PromptManager.showToast(this, "请选择收货地址");
			} else {
				sendOrder();
			}
			break;
		}
	}

	// 收货地址

	private void chooseAddress() {
		if (!TextUtils.isEmpty(orderid)) {
			PromptManager.showToast(this, "订单已提交，不能修改收货地址");
			return;
		}
		if (!addressLoaded && !hasAddress) {
			// The address list is not known yet: fetch it again before choosing.
			PromptManager.showToast(this, "正在获取收货地址...");
			getAddress();
			return;
		}
		Intent intent = new Intent();
		if (hasAddress) {
			// Picking mode: a tapped row comes back with addid, address, name and phone.
			intent.setClass(this, MineAddress.class);
			intent.putExtra("pay", 2);
		} else {
			// A new address, which comes back the same way once saved.
			intent.setClass(this, ChangeAddress.class);
			intent.putExtra("type", 2);
			intent.putExtra("pay", 1);
		}
		startActivityForResult(intent, REQUEST_ADDRESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_ADDRESS) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			hasAddress = true;
			showAddress(data.getStringExtra("addid"), data.getStringExtra("name"), data.getStringExtra("phone"),
					data.getStringExtra("address"));
		} else if (TextUtils.isEmpty(addressId)) {
			// Nothing chosen: addresses may have been added meanwhile.
			getAddress();
		}
	}

	private void showAddress(String id, String name, String phone, String address) {
		addressId = id == null ? "" : id;
		tv_Name.setText("收货人：" + name);
		tv_Phone.setText(phone);
		tv_Address.setText("收货地址：" + address);
	}

	/** The user's addresses (Address.AddressList); the default one is taken. */
	private void getAddress() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Address.AddressList");
					params.put("uid", PreferencesUtils.getString(BookOrderCertain.this, "id"));
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);
					Log.i("Get", jsonStr);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_Address.sendEmptyMessage(1);
					} else {
						MineAddressData data = new Gson().fromJson(
								new JSONObject(jsonStr).getJSONObject("data").toString(), MineAddressData.class);
						Message msg = Message.obtain();
						if (data.getCode().equals("0")) {
							msg.what = 0;
							msg.obj = data;
						} else {
							msg.what = 2;
							msg.obj = data.getMsg();
						}
						handler_Address.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_Address.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler handler_Address = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<MineAddressData.AddressInfo> list = ((MineAddressData) msg.obj).getInfo();
				addressLoaded = true;
				hasAddress = list != null && list.size() > 0;
				if (hasAddress && TextUtils.isEmpty(addressId)) {
					MineAddressData.AddressInfo chosen = list.get(0);
					for (MineAddressData.AddressInfo a : list) {
						if ("1".equals(a.getMoren())) {
							chosen = a;
							break;
						}
					}
					showAddress(chosen.getId(), chosen.getName(), chosen.getTel(), chosen.getPname()
							+ chosen.getCname() + chosen.getAname() + chosen.getAddress());
				}
				break;
			case 1:
				PromptManager.showToast(BookOrderCertain.this, "获取收货地址失败，请检查网络");
				break;
			case 2:
				PromptManager.showToast(BookOrderCertain.this, (String) msg.obj);
				break;
			}
		}
	};

	// 下单与支付

	private void showSending() {
		if (pd_Send == null) {
			pd_Send = new ProgressDialog(this);
			pd_Send.setMessage("提交中...");
			pd_Send.setCanceledOnTouchOutside(false);
		}
		pd_Send.show();
	}

	/** Makes the order; it starts unpaid. */
	private void sendOrder() {
		showSending();
		final HashMap<String, Object> params = orderParams();
		params.put("uid", PreferencesUtils.getString(this, "id"));
		params.put("addressid", addressId);
		params.put("pay_type", payType);
		new Thread() {
			public void run() {
				send(params, handler_Order);
			}
		}.start();
	}

	/** The order of the book (Order.bookOrderAdd). */
	protected HashMap<String, Object> orderParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("service", "Order.bookOrderAdd");
		params.put("bookid", list.get(0).getVid());
		params.put("type", list.get(0).getType());
		params.put("num", list.get(0).getNum());
		return params;
	}

	/** The sum to pay, once ordered: the order's charge. */
	protected void showTotal() {
		tv_Total.setText("实付款：￥" + charge);
	}

	/** The screen that follows the payment, with the server's answer to it. */
	protected Intent finishIntent(JSONObject info) throws JSONException {
		Intent intent = new Intent(this, BookPayFinish.class);
		intent.putExtra("price", info.getString("charge"));
		intent.putExtra("integral", info.getString("integral"));
		intent.putExtra("title", list.get(0).getBookname());
		intent.putExtra("vid", list.get(0).getVid());
		return intent;
	}

	/** Posts the call; the handler gets 0 with the reply's info, 1 for no reply, 2 with the server's message. */
	private void send(HashMap<String, Object> params, Handler handler) {
		try {
			String jsonStr = NetUtils.sendByPost(HttpIp.Ip_Base, params);
			Log.i("Send", jsonStr);
			if (TextUtils.isEmpty(jsonStr)) {
				handler.sendEmptyMessage(1);
			} else {
				JSONObject job = new JSONObject(jsonStr).getJSONObject("data");
				Message msg = Message.obtain();
				if (job.getString("code").equals("0")) {
					msg.what = 0;
					msg.obj = job.getJSONObject("info");
				} else {
					msg.what = 2;
					msg.obj = job.getString("msg");
				}
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	private Handler handler_Order = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Send != null && pd_Send.isShowing()) {
				pd_Send.dismiss();
			}
			switch (msg.what) {
			case 0:
				try {
					JSONObject info = (JSONObject) msg.obj;
					orderid = info.getString("orderid");
					charge = info.getString("charge");
					showTotal();
					pay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				PromptManager.showToast(BookOrderCertain.this, "提交失败，请检查网络");
				break;
			case 2:
				PromptManager.showToast(BookOrderCertain.this, (String) msg.obj);
				break;
			}
		}
	};

	/** Hands the order's charge to the payment service. */
	private void pay() {
		PayService.pay(orderid, charge, payType, new PayService.PayCallback() {
			@Override
			public void onPayResult(boolean ok, String message) {
				if (ok) {
					paid = true;
					sendPaid();
				} else {
					tv_Status.setVisibility(View.VISIBLE);
					tv_Status.setText(message + "，订单" + orderid + "待付款");
					btn_Submit.setText("重新支付");
					PromptManager.showToast(BookOrderCertain.this, message + "，订单待付款");
				}
			}
		});
	}

	/** Tells the server the order is paid (Order.bookOrderPay). */
	private void sendPaid() {
		showSending();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("service", "Order.bookOrderPay");
				params.put("uid", PreferencesUtils.getString(BookOrderCertain.this, "id"));
				params.put("orderid", orderid);
				params.put("pay_type", payType);
				send(params, handler_Pay);
			}
		}.start();
	}

	private Handler handler_Pay = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_Send != null && pd_Send.isShowing()) {
				pd_Send.dismiss();
			}
			switch (msg.what) {
			case 0:
				try {
					JSONObject info = (JSONObject) msg.obj;
					paid = false;
					startActivity(finishIntent(info));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				PromptManager.showToast(BookOrderCertain.this, "已支付，通知服务器失败，请重试");
				btn_Submit.setText("重试");
				break;
			case 2:
				PromptManager.showToast(BookOrderCertain.this, (String) msg.obj);
				break;
			}
		}
	};
}
