/*
 * Checks BookPageService paging on a generated UTF-8 book of sixty paragraphs with CRLF line ends.
 * Turning forward must give non-empty pages whose joined text equals the book, and turning back
 * must give the same pages in reverse. A larger font must give more pages. A position saved
 * through BookDAO must reopen the page that holds it, even after a font size change. writeBook
 * writes a fresh file before each test, and open makes a new 480 by 800 service.
 */
package com.ixnotro.txtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Real text measuring, so long paragraphs wrap into several lines.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;
	private String path;
	/** The book as the reader sees it: "\r\n" read as "\n". */
	private String text;

	@Before
	public void writeBook() throws Exception {
		context = RuntimeEnvironment.getApplication();
		StringBuilder book = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			book.append("第").append(i).append("段：天地玄黄，宇宙洪荒。The quick brown fox jumps. ");
			// Paragraph i gets i % 7 extra phrases, so paragraph lengths vary. Paragraphs 0, 5, 10
			// and so on end with a blank line.
			for (int j = 0; j < i % 7; j++) {
				book.append("日月盈昃，辰宿列张。");
			}
			book.append(i % 5 == 0 ? "\r\n\r\n" : "\r\n");
		}
		File file = folder.newFile("chapter.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(book.toString().getBytes("UTF-8"));
		out.close();
		path = file.getPath();
		text = book.toString().replace("\r\n", "\n");
	}

	private BookPageService open(int textSize) throws Exception {
		BookPageService service = new BookPageService(context, 480, 800);
		service.setTextSize(textSize);
		service.openBook(path);
		return service;
	}

	private static List<String> pagesForward(BookPageService service) {
		List<String> pages = new ArrayList<String>();
		pages.add(service.getPageText());
		// The list starts with the page already shown and grows until nextPage reports false, so
		// it holds both the first and the last page.
		while (service.nextPage()) {
			pages.add(service.getPageText());
		}
		return pages;
	}

	@Test
	public void pagesCoverTheTextExactlyAndTurnBothWays() throws Exception {
		BookPageService service = open(30);
		List<String> pages = pagesForward(service);
		assertTrue(pages.size() > 3);
		StringBuilder joined = new StringBuilder();
		for (String page : pages) {
			assertFalse(page.isEmpty());
			joined.append(page);
		}
		assertEquals(text, joined.toString());
		assertFalse(service.nextPage());

		// Starts at size - 2 because the service sits on the last page, so each prePage must land
		// exactly on the page before it.
		for (int i = pages.size() - 2; i >= 0; i--) {
			assertTrue(service.prePage());
			assertEquals(pages.get(i), service.getPageText());
		}
		assertFalse(service.prePage());
		assertEquals(0, service.getPosition());

		// A larger font gives more pages, still covering the text exactly.
		List<String> bigPages = pagesForward(open(60));
		assertTrue(bigPages.size() > pages.size());
		StringBuilder bigJoined = new StringBuilder();
		for (String page : bigPages) {
			bigJoined.append(page);
		}
		assertEquals(text, bigJoined.toString());
	}

	@Test
	public void savedPositionReopensItsPageEvenAfterAFontChange() throws Exception {
		BookPageService service = open(30);
		service.nextPage();
		service.nextPage();
		String third = service.getPageText();
		// A character in the middle of the third page, not its first. For example, a start of 900
		// and a length of 400 give 1100.
		int inside = service.getPosition() + third.length() / 2;

		BookInfo info = new BookInfo();
		info.setPath(path);
		info.setPosition(inside);
		new BookDAO(context).saveBookInfo(info);

		BookPageService reopened = open(30);
		reopened.setPosition(new BookDAO(context).getBookInfo(path).getPosition());
		assertEquals(third, reopened.getPageText());

		// After a font change the shown page still holds the first character of the page read.
		int firstChar = reopened.getPosition();
		reopened.setTextSize(60);
		int start = reopened.getPosition();
		// The page shown after the font change must begin at or before the old first character and
		// contain it. start > 0 shows the position was not reset to the start of the book.
		assertTrue(start <= firstChar && firstChar < start + reopened.getPageText().length());
		assertTrue(start > 0);
	}
}
