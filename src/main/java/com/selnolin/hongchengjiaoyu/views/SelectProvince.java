/*
 * Lets the user pick a province from a server list shown alphabetically by first letter, then
 * routes the choice by the launching intent's extras. getData fetches the list on a worker thread
 * and posts to handler_get, which adjusts one name and calls requestData. requestData sorts the
 * entries and counts them per index letter on another thread, and handler rebuilds the indexer and
 * adapter on the main thread. Letters come from getSpells, which maps each non-ASCII character
 * through its GBK bytes to a letter in convert. A tap opens SelectShi for a result, returns the
 * province directly, or opens SelectShi and finishes; onActivityResult forwards the child's result
 * back.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.domain.ProvinceM;
import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.BaiduUtils;
import com.selnolin.utils.NetUtils;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;
import com.whh.view.BladeView;
import com.whh.view.CityHeadAdapter;
import com.whh.view.MySectionIndexer;
import com.whh.view.PinnedHeaderListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectProvince extends BaseActivity
{

	/**
	 * Its characters line up index for index with sections, so indexOf on a letter gives both the
	 * counts slot and the section number; '#' at index 0 collects anything outside A to Z.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +"test"+ "/";
	protected static final int QUERY_CITY_FINISH = 12;
	protected static final String TAG = null;
	private static final int COPY_DB_SUCCESS = 10;
	private static final int COPY_DB_FAILED = 11;
	private CityHeadAdapter mAdapter;
	/**
	 * Becomes 1 once an item is tapped; connect refetches only while it is still 0.
	 */
	private int type = 0;
	
	private ProvinceM provinceData;

	private MySectionIndexer mIndexer;
	private PinnedHeaderListView mListView;
	private TextView tv_Province;
	private Activity context;
	private ImageView iv_Location;
	private BaiduUtils baiduUtils;

	private ProgressDialog pd_get;
	/**
	 * Dismisses the dialog on every message; only code 0 (a parsed response whose code is "0")
	 * goes on to build the list, while 1 (empty body) and 2 (other code or exception) just stop.
	 */
	private Handler handler_get = new Handler() {
		public void handleMessage(Message msg) {
			if (pd_get.isShowing())
				pd_get.dismiss();
			switch (msg.what) {
				case 0 :
					try {
						for (int i = 0; i < provinceData.getInfo().size(); i++) {
							// Names starting with 重 get 吃 put in front, so getSpells and the sort
							// take their letter from 吃; the click handler turns any name
							// containing 重庆市 back into plain 重庆市.
							if (provinceData.getInfo().get(i).getName().startsWith("重")) {
								provinceData.getInfo().get(i).setName("吃" + provinceData.getInfo().get(i).getName());
							}
						}
						requestData();
					} catch (Exception e) {
					}
					break;
			}
		};
	};
	private NetObsever obsever;
	/**
	 * isNet, isNoFirst and isFirst make net and connect act once per loss and reconnect pair.
	 */
	private boolean isNet = true;
	private boolean isNoFirst = false;
	private boolean isFirst = false;
	/**
	 * Row of the tapped item in all, read back in onActivityResult to build pname.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sheng);

		context = this;
		changeTitle("选择省份");

		baiduUtils = new BaiduUtils();
        baiduUtils.myLocation(this);

		// findView must set mListView before the fetch result reaches handler, which puts the
		// adapter on it.
		init();
		findView();
		getData();
	}

	protected void connect() {
		// Acts only after net has recorded a loss and before it is handled; with type 0 the list
		// is fetched again, and the flag reset stops a second reconnect event from refetching.
		if (!isNet && !isFirst) {
			if (type == 0) {
				getData();
			}
			isFirst = true;
			isNoFirst = false;
			isNet = true;
		}
	}

	protected void net() {
		// Records a lost connection once; later calls do nothing until connect clears isNoFirst.
		if (!isNoFirst) {
			isNoFirst = true;
			isFirst = false;
			isNet = false;
		}
	}

	private void init() {
		tv_Province = (TextView) findViewById(R.id.tv_sheng);
		tv_Province.setText(Params.provinceName);

		iv_Location = (ImageView) findViewById(R.id.iv_dingwei);
		iv_Location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the string returned by myLocation in the label without changing
				// Params.provinceName.
				tv_Province.setText(baiduUtils.myLocation(SelectProvince.this));
			}
		});

		obsever = new NetObsever(this);
		obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {

			@Override
			public void onConnect() {
				connect();
			}

			@Override
			public void netState() {
				net();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the network listener set up in init and the location helper made in onCreate.
		obsever.stopNetStateUpdate();
		baiduUtils.Dingweistop();
	}

	private void getData() {
		// A new dialog is made on each fetch, including refetches from connect, and handler_get
		// dismisses whichever one pd_get holds.
		pd_get = new ProgressDialog(this);
		pd_get.setMessage("获取数据中...");
		pd_get.setCanceledOnTouchOutside(false);
		pd_get.show();

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("service", "Location.GetProvince");
					String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// Only the "data" object is mapped into ProvinceM; provinceData is written
						// here on the worker thread and later read by handler_get and requestData.
						provinceData = gson.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), ProvinceM.class);
						if (provinceData.getCode().equals("0"))
							handler_get.sendEmptyMessage(0);
						else
							handler_get.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any failure, such as a missing "data" key or a null code, ends as message 2
					// so the dialog still closes.
					handler_get.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private List<TempCityM> cityList = new ArrayList<TempCityM>();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COPY_DB_SUCCESS :
					try {
						requestData();
					} catch (Exception e) {
					}
					break;
				case QUERY_CITY_FINISH :
					// The list is replaced here on the main thread, and the indexer and adapter
					// are rebuilt on every result so the section counts match the list.
					Object[] result = (Object[]) msg.obj;
					all.clear();
					all.addAll((List<TempCityM>) result[0]);
					counts = (int[]) result[1];
					mIndexer = new MySectionIndexer(sections, counts);

					mAdapter = new CityHeadAdapter(all, mIndexer, context);
					mListView.setAdapter(mAdapter);
					break;
			}
		};
	};

	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private List<TempCityM> all = new ArrayList<TempCityM>();
	private int[] counts;

	private void requestData() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				List<TempCityM> list = new ArrayList<TempCityM>();
				// Builds the new entries on a worker thread, leaving the main-thread list all
				// untouched until the result message.
				for (int i = 0; i < provinceData.getInfo().size(); i++) {
					TempCityM temp = new TempCityM();
					temp.setId(provinceData.getInfo().get(i).getId());
					temp.setName(provinceData.getInfo().get(i).getName());
					list.add(temp);
				}

				if (list != null) {
					// A character convert cannot place yields '-', which sorts before 'A', so
					// those entries lead the list just as '#' leads sections.
					Collections.sort(list, new MyComparator());

					// number of entries per index letter
					int[] newCounts = new int[sections.length];
					for (TempCityM c : list) {
						// Example: a first letter 'c' uppercases to C, index 3 in ALL_CHARACTER,
						// so newCounts[3] grows; '-' is not in ALL_CHARACTER and is counted under
						// '#', index 0.
						String name = getSpells(c.getName()).substring(0, 1).toUpperCase();
						if (!ALL_CHARACTER.contains(name.toUpperCase())) {
							name = "#";
						}
						int index = ALL_CHARACTER.indexOf(name);
						newCounts[index]++;
					}
					handler.obtainMessage(QUERY_CITY_FINISH, new Object[] { list, newCounts }).sendToTarget();
				}
			}
		};
		new Thread(task).start();
	}

	private void findView() {
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_city);
		BladeView mLetterListView = (BladeView) findViewById(R.id.friends_myletterlistview);

		mLetterListView.setOnBladeViewItemClickListener(new BladeView.OnBladeViewItemClickListener() {

			@Override
			public void onItemClick(String s) {
				if (s != null) {
					// The letter's position in ALL_CHARACTER is its section number; nothing
					// happens before the first result builds mIndexer or when it returns -1.
					int section = ALL_CHARACTER.indexOf(s);
					if (mIndexer != null) {
						int position = mIndexer.getPositionForSection(section);
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// type 1 stops connect from refetching after a choice.
				type = 1;
				index = position;
				
				// The province id is saved under cepid whichever branch follows.
				PreferencesUtils.putString(SelectProvince.this, "cepid", all.get(position).getId());
				// Undoes the prefix added in handler_get so the label and Params.provinceName show
				// the plain name.
				if (all.get(position).getName().contains("重庆市")) {
					tv_Province.setText("重庆市");
					Params.provinceName = "重庆市";
				} else {
					tv_Province.setText(all.get(position).getName());
					Params.provinceName = all.get(position).getName();
				}
				
				// Checked in order: home 1, any pay extra, school hongpeng, sheng 1, else default;
				// the first three await a SelectShi result on request 100.
				if (getIntent().getIntExtra("home", -1) == 1) {
					Intent intent = new Intent();
					intent.setClass(SelectProvince.this, SelectShi.class);
					intent.putExtra("home", getIntent().getIntExtra("home", -1));
					intent.putExtra("pid", all.get(position).getId());
					startActivityForResult(intent, 100);
				} else if (getIntent().getIntExtra("pay", -1) != -1) {
					Intent intent = new Intent();
					intent.setClass(SelectProvince.this, SelectShi.class);
					intent.putExtra("pay", getIntent().getIntExtra("pay", -1));
					intent.putExtra("pid", all.get(position).getId());
					startActivityForResult(intent, 100);
				} else if (getIntent().getStringExtra("school") != null && getIntent().getStringExtra("school").equals("hongpeng")) {
					if (all.get(position).getName().contains("重庆")) {
						PreferencesUtils.putString(SelectProvince.this, "paddress", "重庆市");
					} else {
						PreferencesUtils.putString(SelectProvince.this, "paddress", all.get(position).getName());
					}
					Intent intent = new Intent(SelectProvince.this, SelectShi.class);
					intent.putExtra("pid", all.get(position).getId());
					if (all.get(position).getName().contains("重庆")) {
						intent.putExtra("school", "重庆市");
					} else {
						intent.putExtra("school", all.get(position).getName());
					}
					
					startActivityForResult(intent, 100);
				} else if (getIntent().getIntExtra("sheng", -1) == 1) {
					Intent intent1 = new Intent();
					intent1.putExtra("sheng", all.get(position).getName());
					intent1.putExtra("way", getIntent().getIntExtra("way", -1));
					setResult(101, intent1);
					finish();
				} else {
					// Starts SelectShi without awaiting a result and closes this screen; type 1 or
					// 2 also passes the province name.
					Intent intent = new Intent(SelectProvince.this, SelectShi.class);
					intent.putExtra("pid", all.get(position).getId());
					if (getIntent().getIntExtra("type", -1) == 1) {
						intent.putExtra("type", getIntent().getIntExtra("type", -1));
						intent.putExtra("name", all.get(position).getName());
					} else if (getIntent().getIntExtra("type", -1) == 2) {
						intent.putExtra("type", getIntent().getIntExtra("type", -1));
						intent.putExtra("name", all.get(position).getName());
					}
					startActivity(intent);
					finish();
				} 
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child closed without a result intent gives null data, and this screen then closes too;
		// results other than request 100 with code 101 are ignored.
		if (data == null)
			finish();
		else {
			if (requestCode == 100 && resultCode == 101) {
				if (data.getIntExtra("address", -1) == 1) {
					Intent intent = new Intent();
					intent.putExtra("address", 1);
					setResult(101, intent);
					finish();
				} else if (data.getIntExtra("home", -1) == 1) {
					Intent intent = new Intent();
					intent.putExtra("city", data.getStringExtra("city"));
					setResult(101, intent);
					finish();
				} else {
					Intent intent = new Intent();
					// Joins the stored province name at index with the returned shiname into one
					// string.
					intent.putExtra("pname", all.get(index).getName() + data.getStringExtra("shiname"));
					setResult(101, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Characters below 128 (ch >> 7 is 0) add nothing, so the result holds one letter per
	 * non-ASCII character and callers take its first.
	 */
	public static String getSpells(String characters) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < characters.length(); i++) {
			char ch = characters.charAt(i);
			if (((int) ch >> 7) == 0) {
			} else {
				char spell = getFirstLetter(ch);
				buffer.append(String.valueOf(spell));
			}
		}
		return buffer.toString();
	}

	public static Character getFirstLetter(char ch) {
		byte[] uniCode = null;
		Character result = null;
		try {
			uniCode = String.valueOf(ch).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		}
		// A GBK first byte in 1..127 marks a single-byte character, which gets null.
		if (uniCode[0] < 128 && uniCode[0] > 0) {
			result = null;
		} else {
			result = SelectProvince.convert(uniCode);
		}
		return result;
	}

	static final int GB_SP_DIFF = 160;
	/**
	 * Ascending bounds; entries i and i+1 enclose the range that maps to firstLetter[i], so 24
	 * values give 23 ranges for the 23 letters.
	 */
	static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };

	static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z' };

	/**
	 * Subtracts GB_SP_DIFF from each byte in place, changing the caller's array; -= narrows to
	 * byte, so a stored -80 (176 unsigned) becomes 16. The two bytes combine as first*100+second,
	 * e.g. 20 and 50 give 2050, which falls between 1833 and 2078 at i 2, returning 'c'. Values in
	 * no range keep '-'.
	 */
	static char convert(byte[] bytes) {
		char result = '-';
		int secPosValue = 0;
		int i;
		for (i = 0; i < bytes.length; i++) {
			bytes[i] -= GB_SP_DIFF;
		}
		secPosValue = bytes[0] * 100 + bytes[1];
		for (i = 0; i < 23; i++) {
			if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
				result = firstLetter[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Compares only the uppercased first letter from getSpells, so under the stable
	 * Collections.sort names sharing a letter keep server order.
	 */
	public class MyComparator implements Comparator<TempCityM> {
		public int compare(TempCityM c1, TempCityM c2) {
			return getSpells(c1.getName()).substring(0, 1).toUpperCase().compareTo(getSpells(c2.getName()).substring(0, 1).toUpperCase());
		}
	}

}
