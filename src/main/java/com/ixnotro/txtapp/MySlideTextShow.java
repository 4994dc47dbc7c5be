package com.ixnotro.txtapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.selnolin.hongchengjiaoyu.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 滑页效果的阅读页面（ebook_read_content_layout）
 *
 * The activity hands its touches to a GestureDetector with this listener: a fling to the left
 * shows the next page, to the right the previous one; a tap on the left third goes back a page,
 * on the right third forward, in the middle it opens the setting menu. The position is saved in
 * BookDAO at every turn and restored when the book is opened again.
 */
public class MySlideTextShow implements GestureDetector.OnGestureListener {
	private Activity activity;
	private String bookId;
	private String bookName;
	private String pathName;
	private ArrayList<String> listExtra;
	private ViewFlipper viewFlipper;
	private Bitmap[] pageBitmaps = new Bitmap[2];
	private BookPageService pageService;
	private BookDAO bookDAO;
	private BookInfo bookInfo;

	public MySlideTextShow(Activity activity, String bookId, String bookName, String pathName,
			ArrayList<String> listExtra) {
		this.activity = activity;
		this.bookId = bookId;
		this.bookName = bookName;
		this.pathName = pathName;
		this.listExtra = listExtra;
	}

	/** Finds the flipper of ebook_read_content_layout and puts the two page views in it. */
	public void init() {
		viewFlipper = (ViewFlipper) activity.findViewById(R.id.vf_ebook_read);
		for (int i = 0; i < 2; i++) {
			ImageView page = new ImageView(activity) {
				@Override
				public void onWindowFocusChanged(boolean hasWindowFocus) {
					super.onWindowFocusChanged(hasWindowFocus);
					// The focus comes back when a setting dialog closes: the page is drawn again
					// with the saved settings.
					if (hasWindowFocus && pageService != null && this == viewFlipper.getCurrentView()) {
						pageService.loadSetup();
						drawPage(this);
					}
				}
			};
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		bookDAO = new BookDAO(activity);
		EbookLightDialog.applyLight(activity, SetupShared.getLight());
	}

	public ViewFlipper getViewFlipper() {
		return viewFlipper;
	}

	/** Splits the book into pages of the flipper's size and shows the page last read. */
	public void loadBook(String filePath) {
		int width = viewFlipper.getWidth();
		int height = viewFlipper.getHeight();
		if (width == 0 || height == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		BookPageService service = new BookPageService(activity, width, height);
		service.loadSetup();
		try {
			service.openBook(filePath);
		} catch (IOException e) {
			ToastUtil.show(activity, "打开书籍失败");
			return;
		}
		pathName = filePath;
		bookInfo = bookDAO.getBookInfo(filePath);
		if (bookInfo == null) {
			bookInfo = new BookInfo();
			bookInfo.setPath(filePath);
		}
		bookInfo.setBookId(bookId);
		bookInfo.setBookName(bookName);
		service.setPosition(bookInfo.getPosition());
		for (int i = 0; i < 2; i++) {
			pageBitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		pageService = service;
		drawPage((ImageView) viewFlipper.getCurrentView());
	}

	private void drawPage(ImageView page) {
		Bitmap bitmap = pageBitmaps[viewFlipper.indexOfChild(page)];
		pageService.draw(new Canvas(bitmap));
		page.setImageBitmap(bitmap);
		page.invalidate();
	}

	private void turnPage(boolean next) {
		if (pageService == null) {
			return;		// the book is still loading
		}
		if (next ? !pageService.nextPage() : !pageService.prePage()) {
			ToastUtil.show(activity, next ? "已经是最后一页了" : "已经是第一页了");
			return;
		}
		ImageView other = (ImageView) viewFlipper.getChildAt(1 - viewFlipper.getDisplayedChild());
		drawPage(other);
		viewFlipper.setInAnimation(slide(next ? 1f : -1f, 0f));
		viewFlipper.setOutAnimation(slide(0f, next ? -1f : 1f));
		viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(other));
		bookInfo.setPosition(pageService.getPosition());
		bookDAO.saveBookInfo(bookInfo);
	}

	private static Animation slide(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(300);
		return animation;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		turnPage(dx < 0);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int width = activity.getWindow().getDecorView().getWidth();
		if (e.getX() < width / 3) {
			turnPage(false);
		} else if (e.getX() > width * 2 / 3) {
			turnPage(true);
		} else {
			showSetupMenu(activity, bookId, bookName, pathName, listExtra);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * The reader's setting menu: the chapter list (EbookMuLuActivity, when the chapters are known),
	 * the background, font color, font size and brightness dialogs.
	 */
	static void showSetupMenu(final Activity activity, final String bookId, final String bookName,
			final String pathName, final ArrayList<String> chapters) {
		final String[] items = chapters != null
				? new String[] {"目录", "阅读背景", "字体颜色", "字体大小", "屏幕亮度"}
				: new String[] {"阅读背景", "字体颜色", "字体大小", "屏幕亮度"};
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = items[which];
				if (item.equals("目录")) {
					Intent intent = new Intent(activity, EbookMuLuActivity.class);
					intent.putExtra("bookId", bookId);
					intent.putExtra("book_name", bookName);
					intent.putExtra("pathName", pathName);
					intent.putStringArrayListExtra("listBookChapter", chapters);
					activity.startActivity(intent);
				} else if (item.equals("阅读背景")) {
					new EbookBackgroundDialog(activity).show();
				} else if (item.equals("字体颜色")) {
					new EbookFontColorDialog(activity).show();
				} else if (item.equals("字体大小")) {
					new EbookFontSizeDialog(activity).show();
				} else {
					new EbookLightDialog(activity).show();
				}
			}
		}).show();
	}
}
