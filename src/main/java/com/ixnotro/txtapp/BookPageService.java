package com.ixnotro.txtapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 把一本TXT书按页面大小和字号分成若干页，记住当前页，并把当前页画到画布上
 *
 * Lines are broken greedily to the page width (a '\n' always ends a line); each page holds as many
 * lines as fit its height. Pages follow one another without gap or overlap, so together they are
 * the whole text. A position is the offset of a character in the text.
 */
public class BookPageService {
	private static final int MARGIN_DP = 16;
	/** Line height as a multiple of the text size. */
	private static final float LINE_SPACING = 1.5f;

	private Context context;
	private int width;
	private int height;
	private int margin;
	private Paint paint;
	private Drawable background;
	private String content = "";
	/** Offset of the first character of each page; a page ends where the next one starts. */
	private List<Integer> pageStarts = new ArrayList<Integer>();
	private int currentPage;

	public BookPageService(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		split();
	}

	/** Reads a UTF-8 text file (with "\r\n" read as "\n") and opens it at its first page. */
	public void openBook(String path) throws IOException {
		StringBuilder text = new StringBuilder();
		Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			char[] buffer = new char[8192];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				text.append(buffer, 0, len);
			}
		} finally {
			reader.close();
		}
		content = text.toString().replace("\r\n", "\n");
		split();
	}

	/** Applies the font size, font color and background saved in SetupShared. */
	public void loadSetup() {
		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SetupShared.getFontSize(),
				context.getResources().getDisplayMetrics()));
		paint.setColor(SetupShared.getFontColor());
		background = context.getResources().getDrawable(
				BackgroundSource.background[SetupShared.getBackgroundNum()]);
	}

	/** Sets the text size in pixels; the pages are split again and the page holding the current position stays shown. */
	public void setTextSize(float size) {
		if (size == paint.getTextSize()) {
			return;
		}
		int position = getPosition();
		paint.setTextSize(size);
		split();
		setPosition(position);
	}

	public boolean nextPage() {
		if (currentPage >= pageStarts.size() - 1) {
			return false;
		}
		currentPage++;
		return true;
	}

	public boolean prePage() {
		if (currentPage == 0) {
			return false;
		}
		currentPage--;
		return true;
	}

	/** Offset of the first character of the current page. */
	public int getPosition() {
		return pageStarts.get(currentPage);
	}

	/** Shows the page that holds the character at position. */
	public void setPosition(int position) {
		currentPage = 0;
		while (currentPage < pageStarts.size() - 1 && pageStarts.get(currentPage + 1) <= position) {
			currentPage++;
		}
	}

	/** The text of the current page. */
	public String getPageText() {
		int end = currentPage + 1 < pageStarts.size() ? pageStarts.get(currentPage + 1) : content.length();
		return content.substring(pageStarts.get(currentPage), end);
	}

	/** Draws the background and the current page's lines. */
	public void draw(Canvas canvas) {
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		String page = getPageText();
		float y = margin + paint.getTextSize();
		int start = 0;
		while (start < page.length()) {
			canvas.drawText(page, start, lineEnd(page, start), margin, y, paint);
			y += paint.getTextSize() * LINE_SPACING;
			start = nextLineStart(page, start);
		}
	}

	private void split() {
		pageStarts.clear();
		currentPage = 0;
		float lineHeight = paint.getTextSize() * LINE_SPACING;
		int linesPerPage = Math.max(1, (int) ((height - 2 * margin) / lineHeight));
		int start = 0;
		do {
			pageStarts.add(start);
			for (int i = 0; i < linesPerPage && start < content.length(); i++) {
				start = nextLineStart(content, start);
			}
		} while (start < content.length());
	}

	/** End (exclusive, without the '\n') of the line that begins at start. */
	private int lineEnd(String text, int start) {
		int paragraphEnd = text.indexOf('\n', start);
		if (paragraphEnd < 0) {
			paragraphEnd = text.length();
		}
		if (paragraphEnd == start) {
			return start;
		}
		int count = paint.breakText(text.substring(start, paragraphEnd), true, Math.max(1, width - 2 * margin), null);
		// A character wider than the page still takes a line of its own.
		return start + Math.max(1, count);
	}

	private int nextLineStart(String text, int start) {
		int end = lineEnd(text, start);
		if (end < text.length() && text.charAt(end) == '\n') {
			end++;
		}
		return end;
	}
}
