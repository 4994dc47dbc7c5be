/*
 * Lets the user write a note on a passage and keeps it on the device. The book name and passage
 * come from the intent extras "bookname" and "content". Saving appends one record to the string
 * stored in preferences under "Biji" and closes the screen; cancel closes it without storing
 * anything.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnolin.domain.BiJiBean;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;

public class BijiActivity extends BaseActivity {
	private Button btu_bj_save, btu_bj_cancel;
	private EditText tv_content;
	private String content;
	private EditText ed_biji;
	private String bookname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biji);
		changeTitle("笔记");
		back();
		content = getIntent().getStringExtra("content");
		bookname=getIntent().getStringExtra("bookname");
		init();

	}

	public void init() {
		btu_bj_save = (Button) findViewById(R.id.btn_save);
		btu_bj_save.setVisibility(View.VISIBLE);
		btu_bj_cancel = (Button) findViewById(R.id.btu_bj_cancel);

		tv_content = (EditText) findViewById(R.id.tv_biji_content);

		tv_content.setText(content);
		ed_biji = (EditText) findViewById(R.id.ed_biji);
		tv_content.setText(getIntent().getStringExtra("content"));
		// 保存按钮
		btu_bj_save.setOnClickListener(new View.OnClickListener() {
			private BiJiBean bean;
			private ArrayList<BiJiBean> list;
			private String Biji_str;
			private String Biji_list;
			private StringBuffer buffer;
			private String str_list;

			@Override
			public void onClick(View v) {
				// An empty note is refused with a toast, and nothing is stored.
				if (TextUtils.isEmpty(ed_biji.getText().toString())) {
					PromptManager.showToast(BijiActivity.this, "请输入您想说的话");
				} else {
					buffer = new StringBuffer("");

					// 从sharepreferences中取出数据
					Biji_list = PreferencesUtils.getString(BijiActivity.this,
							"Biji");
					// 1.为空处理
					if (TextUtils.isEmpty(Biji_list)) {
						// Record format is book&passage&note followed by "22" as end marker: book
						// "A", passage "p" and note "n" give "A&p&n22".
						Biji_list = bookname+"&"+content+"&"+ ed_biji.getText().toString();
						buffer.append(Biji_list);
						buffer.append("22");
						PreferencesUtils.putString(BijiActivity.this, "Biji", buffer.toString());
					} else {
						//以22为 分隔符
						//每一条数据的构造是：bookname，段落内容，笔记
						PreferencesUtils.putString(
								BijiActivity.this,
								"Biji",
								Biji_list+bookname + "&"
										+ content + "&"
										+ ed_biji.getText().toString()+"22");
					}
					// Closes only after the record is stored.
					finish();
				}
			}
		});
		// 取消按钮
		btu_bj_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出笔记界面
				finish();
			}
		});
	}
}
