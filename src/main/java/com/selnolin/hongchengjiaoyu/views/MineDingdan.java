package com.selnolin.hongchengjiaoyu.views;

import android.widget.RadioGroup;

import com.selnolin.hongchengjiaoyu.R;

/**
 * The user's book orders by status: tabs 全部, 待付款, 待发货, 待收货, 待评价 over the list of
 * MineOrder. The user centre's order entries (all orders, 待付款, 已付款, 待收货, 待评价) open it;
 * they pass no status, so it opens on all orders.
 */
public class MineDingdan extends MineOrder {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_dingdan;
	}

	@Override
	protected void init() {
		super.init();
		RadioGroup rg_Status = (RadioGroup) findViewById(R.id.mine_dingdan_rg);
		rg_Status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mine_dingdan_rb_daifu:
					status = "1";
					break;
				case R.id.mine_dingdan_rb_fahuo:
					status = "2";
					break;
				case R.id.mine_dingdan_rb_shouhuo:
					status = "3";
					break;
				case R.id.mine_dingdan_rb_pingjia:
					status = "4";
					break;
				default:
					status = "";
					break;
				}
				reload();
			}
		});
	}
}
