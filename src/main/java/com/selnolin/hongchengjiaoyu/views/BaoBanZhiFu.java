/*
 * Payment-complete screen: fills the code, amount and points text from intent extras and lists the
 * serialized ItemBan entries passed in the "list" extra. The back button opens MainActivity and
 * closes this screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.adapter.BaoBanFinishAdapter;
import com.selnolin.domain.ItemBan;
import com.selnolin.hongchengjiaoyu.R;

import java.util.ArrayList;
import java.util.List;

public class BaoBanZhiFu extends BaseActivity {

	private BaoBanFinishAdapter adapter;
	private Button btn_FanHui, btn_JiXu;
	private ImageView iv_ZhiFu;
	private LinearLayout lay_ZhiFu;
	private TextView tv_JiFen, tv_Money, tv_ZhiFu, tv_Code;
	private ListView lv_Ban;
	/**
	 * Created non-null and owned by the adapter, so showData refills it in place and does not
	 * replace it.
	 */
	private List<ItemBan> list = new ArrayList<ItemBan>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoban_zhifu_finish);
		changeTitle("支付完成");
		init();
		showData();
	}
	
	private void init() {
		iv_ZhiFu = (ImageView) findViewById(R.id.zhifu_finish_iv_zhifu);
		tv_ZhiFu = (TextView) findViewById(R.id.zhifu_finish_tv_zhifu);
		tv_Code = (TextView) findViewById(R.id.baoban_zhifu_tv_code);
		lv_Ban = (ListView) findViewById(R.id.finish_baoban);
		btn_JiXu = (Button) findViewById(R.id.zhifu_finish_btn_jixu);
		btn_FanHui = (Button) findViewById(R.id.zhifu_finish_btn_back);
		tv_Money = (TextView) findViewById(R.id.zhifu_finish_tv_money);
		tv_JiFen = (TextView) findViewById(R.id.zhifu_finish_tv_jifen);
		lay_ZhiFu = (LinearLayout) findViewById(R.id.zhifu_finish_lay);
		tv_Code.setText(getIntent().getStringExtra("code"));
		// String concatenation turns a missing extra into the text "null" inside the amount label.
		tv_Money.setText("￥"+ getIntent().getStringExtra("money")  +"元");
		tv_JiFen.setText(getIntent().getStringExtra("integral") + "分");
	}
	
	@Override
	public void On_Enter(View view) {
		switch (view.getId()) {
		case R.id.zhifu_finish_btn_back:
			startActivity(new Intent(BaoBanZhiFu.this,MainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showData() {
		// The list is cleared first so that a repeat call does not duplicate entries.
		if (list != null) {
			list.clear();
		}
		// The intent must carry a List<ItemBan> under "list"; if it is absent, addAll receives
		// null and throws NullPointerException.
		list.addAll( (List<ItemBan>) getIntent().getSerializableExtra("list"));
		// The adapter is created on the first call; later calls only notify it of the refilled
		// list.
		if (adapter == null) {
			adapter = new BaoBanFinishAdapter(this, list);
			lv_Ban.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
