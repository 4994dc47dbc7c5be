package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.io.IOException;

/**
 * 仿纸式翻页的阅读页面，作为activity的整个内容
 *
 * Dragging to the left lifts the page off to show the next one under it; dragging to the right
 * lays the previous page back over it. Let go past a quarter of the width and the page turns,
 * else it falls back. A tap on the right third turns forward, on the left third back, in the
 * middle it opens the setting menu. The position is saved in BookDAO at every turn and restored
 * when the book is opened again.
 */
public class MyPaperTextShow {
	private static final int NONE = 0;
	private static final int NEXT = 1;
	private static final int PREVIOUS = 2;

	private Activity activity;
	private PaperView paperView;
	private BookPageService pageService;
	private BookDAO bookDAO;
	private BookInfo bookInfo;
	private String pathName;

	public MyPaperTextShow(Activity activity) {
		this.activity = activity;
		bookDAO = new BookDAO(activity);
		paperView = new PaperView(activity);
		activity.setContentView(paperView);
		EbookLightDialog.applyLight(activity, SetupShared.getLight());
	}

	/** The pages are split to the view's size, so the book opens once the view is laid out. */
	public void loadBook(String filePath) {
		pathName = filePath;
		if (paperView.getWidth() > 0 && paperView.getHeight() > 0) {
			openBook();
		}
	}

	private void openBook() {
		BookPageService service = new BookPageService(activity, paperView.getWidth(), paperView.getHeight());
		service.loadSetup();
		try {
			service.openBook(pathName);
		} catch (IOException e) {
			ToastUtil.show(activity, "打开书籍失败");
			return;
		}
		bookInfo = bookDAO.getBookInfo(pathName);
		if (bookInfo == null) {
			bookInfo = new BookInfo();
			bookInfo.setPath(pathName);
		}
		service.setPosition(bookInfo.getPosition());
		pageService = service;
		paperView.drawPage();
	}

	private void savePosition() {
		bookInfo.setPosition(pageService.getPosition());
		bookDAO.saveBookInfo(bookInfo);
	}

	private class PaperView extends View {
		private static final int SHADOW_WIDTH = 24;
		/** The page shown at rest. */
		private Bitmap pageBitmap;
		/** The page being turned to. */
		private Bitmap turnBitmap;
		private Scroller scroller;
		private GradientDrawable shadow;
		private int touchSlop;
		private int direction = NONE;
		private boolean dragging;
		private boolean finishing;
		private boolean turned;
		private float downX;
		/** How far the moving page is pulled to the right (>= 0) or left (<= 0). */
		private int offset;

		PaperView(Context context) {
			super(context);
			scroller = new Scroller(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {0x66000000, 0x00000000});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				turnBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				direction = NONE;
				finishing = false;
				if (pathName != null) {
					openBook();
				}
			}
		}

		@Override
		public void onWindowFocusChanged(boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
			// The focus comes back when a setting dialog closes: the page is drawn again with the
			// saved settings.
			if (hasWindowFocus && pageService != null && direction == NONE) {
				pageService.loadSetup();
				drawPage();
			}
		}

		void drawPage() {
			pageService.draw(new Canvas(pageBitmap));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (pageService == null) {
				return;
			}
			if (direction == NEXT) {
				canvas.drawBitmap(turnBitmap, 0, 0, null);
				drawMovingPage(canvas, pageBitmap, offset);
			} else if (direction == PREVIOUS) {
				canvas.drawBitmap(pageBitmap, 0, 0, null);
				drawMovingPage(canvas, turnBitmap, offset - getWidth());
			} else {
				canvas.drawBitmap(pageBitmap, 0, 0, null);
			}
		}

		private void drawMovingPage(Canvas canvas, Bitmap page, int left) {
			canvas.drawBitmap(page, left, 0, null);
			shadow.setBounds(left + getWidth(), 0, left + getWidth() + SHADOW_WIDTH, getHeight());
			shadow.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (pageService == null) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (finishing) {
					scroller.abortAnimation();
					endTurn();
				}
				downX = event.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (!dragging && Math.abs(dx) > touchSlop) {
					dragging = true;
					startTurn(dx < 0 ? NEXT : PREVIOUS);
				}
				if (dragging && direction != NONE) {
					offset = (int) (direction == NEXT ? Math.min(dx, 0) : Math.max(dx, 0));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (direction != NONE) {
						finishTurn(Math.abs(offset) > getWidth() / 4);
					}
				} else if (event.getX() < getWidth() / 3) {
					if (startTurn(PREVIOUS)) {
						finishTurn(true);
					}
				} else if (event.getX() > getWidth() * 2 / 3) {
					if (startTurn(NEXT)) {
						finishTurn(true);
					}
				} else {
					Intent intent = activity.getIntent();
					MySlideTextShow.showSetupMenu(activity, intent.getStringExtra("book_id"),
							intent.getStringExtra("book_name"), pathName,
							intent.getStringArrayListExtra("booklist"));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging && direction != NONE) {
					finishTurn(false);
				}
				break;
			}
			return true;
		}

		/** Moves to the next or previous page and draws it; false when there is none. */
		private boolean startTurn(int to) {
			if (to == NEXT ? !pageService.nextPage() : !pageService.prePage()) {
				ToastUtil.show(activity, to == NEXT ? "已经是最后一页了" : "已经是第一页了");
				return false;
			}
			pageService.draw(new Canvas(turnBitmap));
			direction = to;
			offset = 0;
			return true;
		}

		/** Lets the moving page run out (turn) or fall back; a turned page's position is saved at once. */
		private void finishTurn(boolean turn) {
			turned = turn;
			if (turn) {
				savePosition();
			}
			int target = !turn ? 0 : direction == NEXT ? -getWidth() : getWidth();
			finishing = true;
			scroller.startScroll(offset, 0, target - offset, 0, 300);
			invalidate();
		}

		@Override
		public void computeScroll() {
			if (!finishing) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				offset = scroller.getCurrX();
				invalidate();
			} else {
				endTurn();
			}
		}

		private void endTurn() {
			finishing = false;
			if (turned) {
				Bitmap shown = turnBitmap;
				turnBitmap = pageBitmap;
				pageBitmap = shown;
			} else if (direction == NEXT) {
				pageService.prePage();
			} else {
				pageService.nextPage();
			}
			direction = NONE;
			offset = 0;
			invalidate();
		}
	}
}
