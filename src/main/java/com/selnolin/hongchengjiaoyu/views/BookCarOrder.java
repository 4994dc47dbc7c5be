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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.adapter.BooKCarAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

import billing.PayService;

/**
 * Order confirmation for the books chosen in the cart (MineShopCar): extras "book" (the chosen
 * lines as BookBean: price, name, edition type, count, postage, vid, picture), "total_price"
 * (their sum) and "total_shu" (the count of items). The lines are listed by BooKCarAdapter, whose
 * steppers change the paper counts (the server then prices the lines again). The user picks the delivery address and the way to pay.
 * Submitting makes the order (待付款; its lines leave the cart) and hands its charge to the
 * payment service: once paid the server is told and CarBookFinish opens; unpaid, the order stays
 * 待付款 and the screen says so, and submitting again pays the same order.
 */
public class BookCarOrder extends BaseActivity {

	private static final int REQUEST_ADDRESS = 100;

	private ArrayList<BookBean> list = new ArrayList<BookBean>();
	private BooKCarAdapter adapter;
	private double carriage;

	private ListView lv_Book;
	private TextView tv_Name, tv_Phone, tv_Address, tv_Count, tv_Price, tv_Carriage, tv_Total, tv_Status;
	private Button btn_Submit;
	private ProgressDialog pd_Send;

	/** The chosen address's id; "" while none is chosen. */
	private String addressId = "";
	/** Whether the user has any address (else a new one is entered). */
	private boolean hasAddress = false;
	private int payType = PayService.ALIPAY;
	/** The order once made, and its charge as the server computed it. */
	private String orderid = "", charge = "";
	/** Set when the payment service answered paid, until the server has been told. */
	private boolean paid = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_book_car_order);
		changeTitle("确认订单");
		list.addAll((List<BookBean>) getIntent().getSerializableExtra("book"));
		init();
		showData();
		getAddress();
	}

	private void init() {
		lv_Book = (ListView) findViewById(R.id.car_order_list);
		tv_Name = (TextView) findViewById(R.id.order_tv_name);
		tv_Phone = (TextView) findViewById(R.id.order_tv_phone);
		tv_Address = (TextView) findViewById(R.id.order_tv_address);
		tv_Count = (TextView) findViewById(R.id.car_order_tv_count);
		tv_Price = (TextView) findViewById(R.id.car_order_tv_price);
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

	/**
	 * The lines, the cart's total and count, and the postage: the highest among the lines with a
	 * paper edition (one parcel).
	 */
	private void showData() {
		tv_Price.setText(getIntent().getStringExtra("total_price"));
		tv_Count.setText("共" + getIntent().getIntExtra("total_shu", 0) + "件商品");
		carriage = 0;
		for (BookBean b : list) {
			if ("1".equals(b.getType()) || "3".equals(b.getType())) {
				carriage = Math.max(carriage, toMoney(b.getCarriage()));
			}
		}
		tv_Carriage.setText("运费：￥" + String.format("%.2f", carriage));
		adapter = new BooKCarAdapter(this, list, tv_Price) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				// A stepper changed a count: the lines are priced again by the server.
				getPrice();
				showCount();
			}
		};
		lv_Book.setAdapter(adapter);
		showTotal();
	}

	/** Counts the price requests; a reply to any but the last one is dropped. */
	private int priceRequest = 0;

	/**
	 * The books' total after a count changed: each line's price as the server computes it
	 * (Book.bookBuyTotal: the paper price times the copies, the e-book price once), summed into
	 * tv_Price.
	 */
	private void getPrice() {
		final int ask = ++priceRequest;
		final List<String[]> lines = new ArrayList<String[]>();
		for (BookBean b : list) {
			lines.add(new String[] {b.getVid(), b.getType(), b.getNum()});
		}
		new Thread() {
			public void run() {
				try {
					double sum = 0;
					for (String[] line : lines) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("service", "Book.bookBuyTotal");
						params.put("bookid", line[0]);
						params.put("type", line[1]);
						params.put("num", line[2]);
						JSONObject job = new JSONObject(NetUtils.sendByGet(HttpIp.Ip_Base, params)).getJSONObject("data");
						if (!job.getString("code").equals("0")) {
							handler_Price.obtainMessage(2, ask, 0, job.getString("msg")).sendToTarget();
							return;
						}
						sum += toMoney(job.getJSONObject("info").getString("book_current_price"));
					}
					handler_Price.obtainMessage(0, ask, 0, String.format("%.2f", sum)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler_Price.obtainMessage(1, ask, 0).sendToTarget();
				}
			}
		}.start();
	}

	private Handler handler_Price = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != priceRequest) {
				return;
			}
			switch (msg.what) {
			case 0:
				tv_Price.setText((String) msg.obj);
				showTotal();
				break;
			case 1:
				PromptManager.showToast(BookCarOrder.this, "获取价格失败，请检查网络");
				break;
			case 2:
				PromptManager.showToast(BookCarOrder.this, (String) msg.obj);
				break;
			}
		}
	};

	/** The count of items, as the cart counts them: the paper copies, and one per e-book. */
	private void showCount() {
		int count = 0;
		for (BookBean b : list) {
			int num = (int) toMoney(b.getNum());
			count += "2".equals(b.getType()) ? 1 : "3".equals(b.getType()) ? 1 + num : num;
		}
		tv_Count.setText("共" + count + "件商品");
	}

	/** The sum to pay: the books' total (tv_Price) and the postage; once ordered, the order's charge. */
	private void showTotal() {
		if (!TextUtils.isEmpty(orderid)) {
			tv_Total.setText("实付款：￥" + charge);
			return;
		}
		tv_Total.setText("实付款：￥" + String.format("%.2f", toMoney(tv_Price.getText().toString()) + carriage));
	}

	private double toMoney(String text) {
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
					params.put("uid", PreferencesUtils.getString(BookCarOrder.this, "id"));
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
				}
			}
		}.start();
	}

	private Handler handler_Address = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<MineAddressData.AddressInfo> addresses = ((MineAddressData) msg.obj).getInfo();
				hasAddress = addresses != null && addresses.size() > 0;
				if (hasAddress && TextUtils.isEmpty(addressId)) {
					MineAddressData.AddressInfo chosen = addresses.get(0);
					for (MineAddressData.AddressInfo a : addresses) {
						if ("1".equals(a.getMoren())) {
							chosen = a;
							break;
						}
					}
					showAddress(chosen.getId(), chosen.getName(), chosen.getTel(), chosen.getPname()
							+ chosen.getCname() + chosen.getAname() + chosen.getAddress());
				}
				break;
			case 2:
				PromptManager.showToast(BookCarOrder.this, (String) msg.obj);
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

	/** Makes the order of the lines (Order.bookCartOrder); it starts unpaid. */
	private void sendOrder() {
		showSending();
		final JSONArray books = new JSONArray();
		try {
			for (BookBean b : list) {
				JSONObject line = new JSONObject();
				line.put("bookid", b.getVid());
				line.put("type", b.getType());
				line.put("num", b.getNum());
				books.put(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("service", "Order.bookCartOrder");
				params.put("uid", PreferencesUtils.getString(BookCarOrder.this, "id"));
				params.put("addressid", addressId);
				params.put("pay_type", payType);
				params.put("books", books.toString());
				send(params, handler_Order);
			}
		}.start();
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
				PromptManager.showToast(BookCarOrder.this, "提交失败，请检查网络");
				break;
			case 2:
				PromptManager.showToast(BookCarOrder.this, (String) msg.obj);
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
					PromptManager.showToast(BookCarOrder.this, message + "，订单待付款");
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
				params.put("uid", PreferencesUtils.getString(BookCarOrder.this, "id"));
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
					Intent intent = new Intent(BookCarOrder.this, CarBookFinish.class);
					intent.putExtra("money", info.getString("charge"));
					intent.putExtra("integral", info.getString("integral"));
					intent.putExtra("list", list);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				PromptManager.showToast(BookCarOrder.this, "已支付，通知服务器失败，请重试");
				btn_Submit.setText("重试");
				break;
			case 2:
				PromptManager.showToast(BookCarOrder.this, (String) msg.obj);
				break;
			}
		}
	};
}
