/*
 * On first launch, shows a four-page image guide; on later launches, goes straight to
 * MainActivity. The stored boolean isFirst decides this, and true means the guide has already been
 * passed. init fills the ViewPager with one full-size ImageView per entry of arr and rebuilds a
 * dot indicator on each page change. On the last page the dots hide and the iv image appears.
 * Tapping iv opens Login, stores isFirst as true and finishes, so the guide does not show again.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SplishActivity extends Activity {
	private ViewPager vp;
	private ImageView iv;
	private LinearLayout indicator;
	private List<View> list = new ArrayList<View>();
	private int[] arr = new int[] { R.drawable.yindao_01,
			R.drawable.yindao_02, R.drawable.yindao_03, R.drawable.yindao_04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the platform throws, so both
		// window calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏电池等信息条
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splish);

		// A missing key reads as false, so a fresh install shows the guide.
		if (PreferencesUtils.getBoolean(this, "isFirst", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else
			init();
	}

	private void init() {
		vp = (ViewPager) findViewById(R.id.vp_splish_lunbo);
		iv = (ImageView) findViewById(R.id.iv_splish_tiyan);
		indicator = (LinearLayout) findViewById(R.id.ll_splish_indicator);
		iv.setVisibility(View.INVISIBLE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplishActivity.this, Login.class));
				PreferencesUtils.putBoolean(SplishActivity.this, "isFirst",
						true);
				finish();
			}
		});

		for (int i = 0; i < arr.length; i++) {
			// This loop's iv is a local page image that shadows the field; the listeners below use
			// the field iv, the entry image.
			ImageView iv = new ImageView(this);
			iv.setImageResource(arr[i]);
			iv.setScaleType(ScaleType.FIT_XY);
			list.add(iv);
		}

		vp.setAdapter(new ViewPagerAdapter(list));

		initIndicator(0);

		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Log.i("position", position + "");
				Log.i("positionOffset", positionOffset + "");
				Log.i("positionOffsetPixels", positionOffsetPixels + "");
				
			}

			@Override
			public void onPageSelected(int position) {
				// The last page swaps the dots for the entry image; swiping back hides it again
				// and redraws the dots for the new page.
				if (position == list.size() - 1) {
					iv.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
					indicator.setVisibility(View.VISIBLE);
					initIndicator(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Clears the indicator and rebuilds one dot per guide image, giving d1 to the dot at index and
	 * d2 to the rest; sizes and margins are raw pixels, not scaled by density.
	 */
	private void initIndicator(int index) {
		indicator.removeAllViews();
		for (int i = 0; i < arr.length; i++) {
			ImageView imgView = new ImageView(this);

			android.widget.LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);

			if (i == index)
				imgView.setBackgroundResource(R.drawable.d1);
			else
				imgView.setBackgroundResource(R.drawable.d2);
			indicator.addView(imgView);
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> list;

		public ViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * Each page is the prepared view itself, added at child position 0 and also returned as
		 * the page key, which is why isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the page view from the pager but keeps it in list, so it can be added again when
		 * the user swipes back.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(list.get(position));
		}

	}
}
