/*
 * Shows each record with its time, its cdkcode split into space-separated groups of four, and a
 * nested swipe list. That list is filled by a MineBaoBanInfoAdapter built from the record's
 * classes and status.
 */
package com.selnolin.adapter;

import android.content.Context;

import com.selnolin.domain.RecordBaoBan;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.CommonAdapter;
import com.selnolin.utils.ViewHolder;
import com.whh.view.CustomSwipeListView;

import java.util.List;

public class MineBaoBanRecordA extends CommonAdapter<RecordBaoBan.BaoBan> {

	private List<RecordBaoBan.BaoBan> list;
	private Context context;

	public MineBaoBanRecordA(Context context, List<RecordBaoBan.BaoBan> mDatas,	int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		list = mDatas;
	}
	
	@Override
	public void convert(ViewHolder helper, RecordBaoBan.BaoBan item) {
		
		String num = item.getCdkcode();
		int number = 0;
        // The group count is the code length divided by four, rounded up. A 10-character code
        // gives 2 full groups plus 1 short one, so 3. An empty code gives 0 groups and an empty
        // string.
        if (num.length() % 4 == 0) {
            number = num.length() / 4;
        } else {
            number = num.length() / 4 + 1;
        }
        
        String[] parts = new String[number];
        StringBuffer result = new StringBuffer("");
        
        for (int i = 0; i < number; i++) {
            // The end index is clipped to the length, so the last group holds only the 1 to 3
            // leftover characters.
            parts[i] = num.substring(i * 4, (i * 4 + 4) > num.length() ? num.length() : i * 4 + 4);
        }
        
        for (int i = 0; i < number; i++) {
            // A space follows every group, the last one included, so the text ends in a space.
            result.append(parts[i] + " ");
        }
		
		helper.setText(R.id.item_record_tv_time, item.getTime());
		helper.setText(R.id.item_record_tv_shibiema, "识别码：" + result.toString());
		
		CustomSwipeListView mListView = helper.getView(R.id.lv_shopping_cart_item_list);
		
		// A new inner adapter is made on every bind, so a recycled row always shows the current
		// record's courses and status.
		MineBaoBanInfoAdapter adapter = new MineBaoBanInfoAdapter(context, item.getClasses(), R.layout.item_baoban_jilu_item_shibiema, item.getStatus());
		mListView.setAdapter(adapter);
		
	}

}
