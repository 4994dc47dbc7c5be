package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.adapter.BooKCarAdapter;
import com.selnolin.domain.BookBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order confirmation for the books chosen in the cart (MineShopCar): extras "book" (the chosen
 * lines as BookBean: price, name, edition type, count, postage, vid, picture), "total_price"
 * (their sum) and "total_shu" (the count of items). The lines are listed by BooKCarAdapter, whose
 * steppers change the paper counts (the server then prices the lines again). The user picks the delivery address and the way to pay.
 * Submitting makes the order (待付款; its lines leave the cart) and hands its charge to the
 * payment service: once paid the server is told and CarBookFinish opens; unpaid, the order stays
 * 待付款 and the screen says so, and submitting again pays the same order. The address, the way
 * to pay and the payment go as in BookOrderCertain.
 */
public class BookCarOrder extends BookOrderCertain {

	private BooKCarAdapter adapter;
	private ListView lv_Book;
	private TextView tv_Count, tv_Price;

	@Override
	protected int contentLayout() {
		return R.layout.activity_book_car_order;
	}

	@Override
	protected void init() {
		super.init();
		lv_Book = (ListView) findViewById(R.id.car_order_list);
		tv_Count = (TextView) findViewById(R.id.car_order_tv_count);
		tv_Price = (TextView) findViewById(R.id.car_order_tv_price);
	}

	/**
	 * The lines, the cart's total and count, and the postage: the highest among the lines with a
	 * paper edition (one parcel).
	 */
	@Override
	protected void showBooks() {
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
	@Override
	protected void showTotal() {
		if (!TextUtils.isEmpty(orderid)) {
			super.showTotal();
			return;
		}
		tv_Total.setText("实付款：￥" + String.format("%.2f", toMoney(tv_Price.getText().toString()) + carriage));
	}

	/** The order of the lines (Order.bookCartOrder); they leave the cart. */
	@Override
	protected HashMap<String, Object> orderParams() {
		JSONArray books = new JSONArray();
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
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("service", "Order.bookCartOrder");
		params.put("books", books.toString());
		return params;
	}

	@Override
	protected Intent finishIntent(JSONObject info) throws JSONException {
		Intent intent = new Intent(this, CarBookFinish.class);
		intent.putExtra("money", info.getString("charge"));
		intent.putExtra("integral", info.getString("integral"));
		intent.putExtra("list", list);
		intent.putExtra("orderid", orderid);
		return intent;
	}
}
