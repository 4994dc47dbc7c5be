/*
 * Fills one course row of a record's nested list with title, a teacher line and a price ending in
 * 元. The badge image depends on the status string given to the constructor, so every row in one
 * adapter shows the same badge.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.domain.RecordBaoBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;

import java.util.List;

public class MineBaoBanInfoAdapter extends CommonAdapter<RecordBaoBan.BaoBan.BanInfo> {

	private List<RecordBaoBan.BaoBan.BanInfo> list;
	private Context context;
	private String status;

	public MineBaoBanInfoAdapter(Context context, List<RecordBaoBan.BaoBan.BanInfo> mDatas,	int itemLayoutId, String status) {
		super(context, mDatas, itemLayoutId);
		list = mDatas;
		this.context = context;
		this.status = status;
	}
	
	@Override
	public void convert(ViewHolder helper, RecordBaoBan.BaoBan.BanInfo item) {
		// Status "1" selects the daishiyong image, and any other value selects yishiyong.
		if (status.equals("1")) {
			helper.setImageResource(R.id.item_record_item_iv_quan, R.drawable.daishiyong);
		}else {
			helper.setImageResource(R.id.item_record_item_iv_quan, R.drawable.yishiyong);
		}
		helper.setText(R.id.item_record_item_tv_title, item.getClassname());
		helper.setText(R.id.item_record_item_tv_teacher, "主讲老师：" + item.getTeacher());
		helper.setText(R.id.item_record_item_tv_price, item.getPrice() + "元");
		
	}

}
