/*
 * Shows one book order, fetched by the "orderid" extra, with its receiver, costs, payment,
 * logistics and per-book rows. onCreate wires the views and a network observer and calls getData,
 * which queries the server on a worker thread and posts a result code to handler_get. On success,
 * showData fills the fields from the first order entry and creates or refreshes
 * OrderDetailAdapter. A row's 评价 link opens an evaluation screen for result, and onActivityResult
 * uses the returned row index to mark that book as reviewed and redraw the list. connect and net
 * share three flags so that one refetch follows a lost connection.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.OrderDetailItem;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity {
	// 收货人
	private TextView tv_Name;
	// 电话
	private TextView tv_Photo;
	// 地址
	private TextView tv_Address;
	// 运费
	private TextView tv_Cost;
	// 运费类型
	private TextView tv_Style;
	// 积分抵现
	private TextView tv_DiXian;
	// 合计
	private TextView tv_Total;
	// 卖家留言
	private TextView tv_Message;
	// 发货时间
	private TextView tv_SendTime;
	// 订单编号
	private TextView tv_OrderCode;
	// 下单时间
	private TextView tv_OrderTime;
	// 物流方式
	private TextView tv_EMs;
	// 物流单号
	private TextView tv_waybill;
	// 支付方式
	private TextView tv_PayStyle;
	// 订单状态
	private TextView tv_Status;

	// 书籍数量
	private TextView tv_Count;
	private TextView tv_BookName;
	private ImageView tv_BookPicture;
	private TextView tv_BookPrice;
	private TextView tv_Num;
	// 查看物流按钮
	private Button btn_Check;
	// 查看物流LinearLayout
	private LinearLayout lay_Check;

	private MyListView lv_Book;

	// 适配器
	private OrderDetailAdapter adapter;
	private List<OrderDetailItem.BookData> list;
	// 订单请求数据
	private OrderDetailItem data;
	// 网络监听广播
	private NetObsever obsever;
	// 加载数据
	private ProgressDialog pd_get;
	// 订单状态
	private String status;
	private int checktype = 0;
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan_detail);
		changeTitle("订单详情");
		init();
		getData();
	}

	/**
	 * 网络连接时执行 数据获取
	 */
	protected void connect() {
		// Refetches once after a recorded outage: isNet and isFirst are both false only if net()
		// ran since the last load, and setting isFirst to true turns later connect callbacks into
		// no-ops until the next outage.
		if (isNet == false && isFirst == false) {
			getData();
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	/**
	 * 无网络时记录状态
	 */
	protected void net() {
		// Only the first no-network callback of an outage changes state; further ones are ignored
		// until connect resets isNoFirst.
		if (isNoFirst == false) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		obsever.stopNetStateUpdate();
	}

	// 初始化
	private void init() {
		obsever = new NetObsever(this);
		// 实例化对象 ，并且注册
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
			@Override
			public void onConnect() {// 有网，执行业务逻辑
				connect();
			}

			@Override
			public void netState() {// 无网，记录状态
				net();
			}

		});

		tv_Name = (TextView) findViewById(R.id.order_detail_tv_shouhuoren);
		tv_waybill = (TextView) findViewById(R.id.order_detail_tv_wuliudanhao);
		tv_Photo = (TextView) findViewById(R.id.order_detail_tv_photo);
		tv_Address = (TextView) findViewById(R.id.order_detail_tv_addrress);
		tv_Status = (TextView) findViewById(R.id.item_mine_dingdan_item_tv_status);
		tv_Cost = (TextView) findViewById(R.id.order_detail_tv_yunfeiprice);
		tv_Style = (TextView) findViewById(R.id.dingdan_detail_wuliu);
		tv_DiXian = (TextView) findViewById(R.id.order_detail_tv_jifendixian);
		tv_Total = (TextView) findViewById(R.id.order_detail_tv_heji);
		tv_SendTime = (TextView) findViewById(R.id.order_detail_tv_fahuoshijian);
		tv_Message = (TextView) findViewById(R.id.order_detail_tv_maijialiuyan);
		tv_OrderCode = (TextView) findViewById(R.id.order_detail_tv_dingdanbianhao);
		tv_OrderTime = (TextView) findViewById(R.id.order_detail_tv_xiadanshijian);
		tv_EMs = (TextView) findViewById(R.id.order_detail_wuliustyle);
		tv_PayStyle = (TextView) findViewById(R.id.order_detail_tv_zhifufangshi);
		tv_Count = (TextView) findViewById(R.id.order_detail_tv_shuliang);
		tv_BookName = (TextView) findViewById(R.id.item_mine_dingdan_item_tv_book);
		tv_BookPicture = (ImageView) findViewById(R.id.item_mine_dingdan_item_iv);
		tv_BookPrice = (TextView) findViewById(R.id.item_mine_dingdan_item_tv_price);
		tv_Num = (TextView) findViewById(R.id.item_mine_dingdan_item_tv_count);
		lv_Book = (MyListView) findViewById(R.id.order_detail_list);
		// 查看物流区域及按钮
		lay_Check = (LinearLayout) findViewById(R.id.detail_wuliu);
		btn_Check = (Button) findViewById(R.id.order_detail_tv_chakanwuliu);
		// This button is reachable only while lay_Check is visible (see showData); it opens
		// ChouJiangActivity with a type of 7 and a tracking-site address as the link extra.
		btn_Check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到查看物流界面
				Intent intent = new Intent(OrderDetail.this,
						ChouJiangActivity.class);
				intent.putExtra("type", 7);
				intent.putExtra("link", "http://www.kuaidi100.com");
				startActivity(intent);
			}
		});
	}

	// get方式获取数据
	private void getData() {

		// Each call builds a new dialog, and handler_get dismisses whichever dialog pd_get holds
		// when the result arrives.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();
		// The request runs off the main thread, and results reach the UI only through handler_get
		// messages: 0 is success, 1 is an empty reply or any exception, 2 carries the server's
		// error message.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Order.bookOrderInfo");
					params.put("orderid", getIntent().getStringExtra("orderid"));

					String data = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					Log.i("Get", data);
					if (TextUtils.isEmpty(data)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						JSONObject jsonObject = new JSONObject(data);
						OrderDetail.this.data = gson.fromJson(
								jsonObject.getJSONObject("data").toString(),
								OrderDetailItem.class);
						// A code other than "0" sends the server's message as message 2 for a
						// toast; a missing data object or code throws into the catch and becomes
						// message 1.
						if (OrderDetail.this.data.getCode().toString()
								.equals("0")) {
							handler_get.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = OrderDetail.this.data.getMsg();
							handler_get.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler_get.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the Handler. The dialog is closed for every result,
			// and only code 0 updates the views.
			if (pd_get.isShowing()) {
				pd_get.dismiss();
			}

			switch (msg.what) {
			case 0:
				// sendEmptyMessage leaves obj null, so this cast yields null; showData reads the
				// stored data field instead.
				@SuppressWarnings("unused")
				JSONArray array = (JSONArray) msg.obj;
				showData();
				break;
			case 1:
				break;
			case 2:
				PromptManager.showToast(OrderDetail.this, (String) msg.obj);
				break;
			}
		}
	};

	private String oid;

	/**
	 * 加载数据
	 */
	protected void showData() {

		// Every value comes from the first entry of info, so the reply must contain at least one
		// order; that entry's book list feeds the adapter.
		list = data.getInfo().get(0).getBook();
		tv_Name.setText("收货人："+data.getInfo().get(0).getUsername());
		tv_Photo.setText(data.getInfo().get(0).getTel());
		tv_Address.setText("收货地址："+data.getInfo().get(0).getAddress());

		tv_Cost.setText(data.getInfo().get(0).getCost());
		// A distribution way of "1" means courier delivery; any other value is shown as self
		// pickup.
		if (data.getInfo().get(0).getDistributionway()
				.equals("1")) {
			tv_Style.setText("(物流配送)");
		} else {
			tv_Style.setText("(自取)");
		}
		tv_DiXian.setText(data.getInfo().get(0).getPre_charge());// 积分抵现
		tv_Total.setText(data.getInfo().get(0).getCharge());// 合计
		status = data.getInfo().get(0).getStatus();// 订单状态
		tv_Message
				.setText(data.getInfo().get(0).getMessage());// 卖家留言
		tv_OrderCode.setText("订单编号："+data.getInfo().get(0).getOrderid());// 订单编号
		tv_OrderTime.setText("下单时间："+data.getInfo().get(0).getOrder_time());// 下单时间
		tv_SendTime.setText("发货时间："+data.getInfo().get(0).getSend_time());// 发货时间
		tv_EMs.setText("物流公司："+data.getInfo().get(0).getExpress());// 物流公司
		tv_waybill.setText("物流单号："+data.getInfo().get(0).getWaybill());// 物流单号

		// Pay types 1, 2 and 3 map to Alipay, WeChat and UnionPay; any other value leaves the text
		// as the layout set it.
		if (data.getInfo().get(0).getPay_type()
				.equals("1")) {
			tv_PayStyle.setText("支付方式：支付宝支付");
		}
		if (data.getInfo().get(0).getPay_type()
				.equals("2")) {
			tv_PayStyle.setText("支付方式：微信支付");
		}
		if (data.getInfo().get(0).getPay_type()
				.equals("3")) {
			tv_PayStyle.setText("支付方式：银联支付");
		}

		// The logistics section hides for unpaid ("1") and awaiting-shipment ("2") orders; for
		// example, status "3" (awaiting receipt) shows it.
		if(status.equals("1")||status.equals("2"))
		{
			lay_Check.setVisibility(View.GONE);
		}else
		{
			lay_Check.setVisibility(View.VISIBLE);
		}
		
		// The order id stays "" unless the launching intent supplied a non-empty one; it is later
		// passed to the evaluation screen.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("orderid")))
		{
			orderid = getIntent().getStringExtra("orderid");
		}
		tv_Count.setText(data.getInfo().get(0).getCount());

		// The adapter is built once, with the list, status and orderid of that moment. Later calls
		// give it the new list and notify it, so it keeps the first status and orderid.
		if (adapter == null) {
			adapter = new OrderDetailAdapter(OrderDetail.this, list, status,orderid);
			lv_Book.setAdapter(adapter);
		} else {
			adapter.list = list;
			adapter.notifyDataSetChanged();
		}
	}

	private String orderid = "";

	/**
	 * Request 100 is the evaluation screen started from a row, and result 101 with that row's
	 * index marks the book as reviewed ("1"). The activity's list is the same object the adapter
	 * holds, so after the notify that row hides its 評价 link; for example, index 2 updates
	 * list.get(2).
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 刷新
		if (requestCode == 100 && resultCode == 101) {
			if(data.getIntExtra("index", -1) != -1)
			{
				list.get(data.getIntExtra("index", -1)).setRemark_status("1");
				status = "5";
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Renders each book of the order as a row. status and orderid are copies taken at
	 * construction, while showData can swap list.
	 */
	public class OrderDetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<OrderDetailItem.BookData> list;
		private String status;
		private Context context;
		private String orderid;

		public OrderDetailAdapter(Context context, List<OrderDetailItem.BookData> list,
				String status, String orderid) {
			this.context = context;
			this.list = list;
			this.status = status;
			this.orderid = orderid;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is reused when one is given, but its child views are looked up again on
		 * every call.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_dingdan_zhuangtai_item, null);
			}

			TextView tv_Type = (TextView) convertView.findViewById(
					R.id.item_dingdan_item_type);
			TextView tv_PingJia = (TextView) convertView.findViewById(R.id.tv_pingjia);
			ImageView iv_Picture = (ImageView) convertView.findViewById(
					R.id.item_mine_dingdan_item_iv);
			TextView tv_BookName = (TextView) convertView.findViewById(
					R.id.item_mine_dingdan_item_tv_book);
			TextView tv_BookStatus = (TextView) convertView.findViewById(
					R.id.item_mine_dingdan_item_tv_status);
			TextView tv_Price = (TextView) convertView.findViewById(
					R.id.item_mine_dingdan_item_tv_price);
			TextView tv_Count = (TextView) convertView.findViewById(
					R.id.item_mine_dingdan_item_tv_count);


			// The image URL is HttpIp.ImgPath plus the book's picture path, and the default book
			// image shows while loading and on failure.
			Glide.with(OrderDetail.this)
					.load(HttpIp.ImgPath + list.get(position).getBook_picture())
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.error(R.drawable.book_moren)
					.placeholder(R.drawable.book_moren).into(iv_Picture);


			tv_BookName.setText(list.get(position).getBook_name());// 书名
			tv_Price.setText("￥" + list.get(position).getBook_current_price());// 价格
			tv_Count.setText("x" + list.get(position).getNum());// 数量

			// Book types 1, 2 and 3 select printed, electronic or both; null or any other value
			// leaves the text untouched.
			if (list.get(position).getBook_type() != null
					&& list.get(position).getBook_type().equals("1")) {
				tv_Type.setText("已选择实体版");
			} else if (list.get(position).getBook_type() != null
					&& list.get(position).getBook_type().equals("2")) {
				tv_Type.setText("已选择电子版");

			} else if (list.get(position).getBook_type() != null
					&& list.get(position).getBook_type().equals("3")) {
				tv_Type.setText("已选择电子版和实体版");
			}

			// Visibility is first set from remark_status ("0" means not yet reviewed), then the
			// order status overrides it, and every listed status except "4" hides the link. For
			// example, status "4" with remark "0" shows it, while status "5" hides it.
			if (list.get(position).getRemark_status().equals("0")) {
				tv_PingJia.setVisibility(View.VISIBLE);// 评价
			} else
				tv_PingJia.setVisibility(View.GONE);

			if (status.equals("1")) {
				tv_BookStatus.setText("待付款");
				tv_PingJia.setVisibility(View.GONE);
			} else if (status.equals("2")) {
				tv_BookStatus.setText("待发货");
				tv_PingJia.setVisibility(View.GONE);
			} else if (status.equals("3")) {
				tv_BookStatus.setText("待收货");
				tv_PingJia.setVisibility(View.GONE);
			} else if (status.equals("4")) {
				tv_BookStatus.setText("待评价");
			} else if (status.equals("5")) {
				tv_BookStatus.setText("已完成");
				tv_PingJia.setVisibility(View.GONE);
			} else if (status.equals("6")) {
				tv_BookStatus.setText("交易关闭");
				tv_PingJia.setVisibility(View.GONE);
			}

			// The row position travels as "index" and comes back to onActivityResult, which uses
			// it to mark the reviewed book.
			tv_PingJia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,
							OrderPJActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("orderid",orderid);
					intent.putExtra("oid",oid);
					intent.putExtra("index",position);
					startActivityForResult(intent, 100);

				}
			});
			return convertView;
		}
	}
}
