/*
 * Drives MyPaperTextShow in a Robolectric activity on a 200-line book. Each tap near the right
 * edge must raise the position stored through BookDAO. When the book is opened again it returns to
 * the third page, where a tap near the left edge goes back to the second.
 */
package com.ixnotro.txtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyPaperTextShowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private View open(String path) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MyPaperTextShow(activity).loadBook(path);
		// Runs the main looper's pending tasks so the page view is laid out before its width is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(page.getWidth() > 0);
		return page;
	}

	private static void tap(View page, float x) {
		long now = SystemClock.uptimeMillis();
		float y = page.getHeight() / 2;
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP comes 50 ms after the DOWN at the same point, so the view sees a tap rather than
		// a drag. The y coordinate is the vertical middle of the page.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private int savedPosition(String path) {
		return new BookDAO(RuntimeEnvironment.getApplication()).getBookInfo(path).getPosition();
	}

	@Test
	public void tapsTurnPagesAndTheBookReopensWhereItWasLeft() throws Exception {
		// Settings are initialised before the reader is first built.
		SetupShared.initSetupShared(RuntimeEnvironment.getApplication());
		StringBuilder book = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			book.append("第").append(i).append("行 天地玄黄\r\n");
		}
		File file = folder.newFile("book.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(book.toString().getBytes("UTF-8"));
		out.close();
		String path = file.getPath();

		View page = open(path);
		tap(page, page.getWidth() - 5);
		int second = savedPosition(path);
		tap(page, page.getWidth() - 5);
		int third = savedPosition(path);
		// Both taps must move the saved position strictly forward, away from the start of the
		// book.
		assertTrue(0 < second && second < third);

		// Opened again, a tap on the left goes back from the third page to the second.
		page = open(path);
		tap(page, 5);
		// The stored position is compared with the value saved after the first tap.
		assertEquals(second, savedPosition(path));
	}
}
