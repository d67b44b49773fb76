/*
 * Robolectric tests that move through the app as a user would: tap clicks a row on one list
 * screen, takes the Intent that the click started, checks its target class and builds that
 * activity from it. Chained, the taps go from main to TextList to BookContent. The tests then
 * check the extras BookContent receives, its "name(n/total)" title, the next and previous buttons
 * and the last-read chapter they write to BOOKS, the warnings at both ends of a book, the SMS
 * intent, the ad banner and TitleView's setters. The database and the adClicked counter on
 * BWApplication persist across the activities a test opens.
 */
package com.qualazo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.sms.dashi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-7 and 13: from a tapped book to its chapters, and the chapter screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	/** Taps a row of an activity's list and builds the activity that the tap starts. */
	static <T extends Activity> T tap(Activity from, int position, Class<T> next) {
		// main and TextList both use the id gridview_01, so one helper taps either screen.
		ListView list = from.findViewById(R.id.gridview_01);
		// The row view comes from BookListTest.row, and the same position is passed as the item id
		// as well.
		list.performItemClick(BookListTest.row(list, position), position, position);
		// getNextStartedActivity returns the queued intent and removes it from the queue; it is
		// null if the tap started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// Building from the captured intent gives the next activity the same extras that the
		// tapped screen put in.
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	static BookContent chapter(int book, int chapter) throws Exception {
		// Both arguments are zero-based list positions: chapter(0, 1) opens the second chapter of
		// the first book.
		return tap(tap(BookListTest.launch(), book, TextList.class), chapter, BookContent.class);
	}

	static String title(BookContent c) {
		return ((TextView) c.findViewById(R.id.title)).getText().toString();
	}

	static String text(BookContent c) {
		return ((TextView) c.findViewById(R.id.TextViewBookContent)).getText().toString();
	}

	@Test
	public void tappedBookListsItsChaptersInOrderWithTheCover() throws Exception {
		TextList chapters = tap(BookListTest.launch(), 2, TextList.class);
		assertEquals("节日问候", chapters.getIntent().getStringExtra("bookname"));
		Bitmap cover = chapters.getIntent().getParcelableExtra("pic");
		assertNotNull(cover);
		ListView list = chapters.findViewById(R.id.gridview_01);
		String[] titles = { "中秋问候", "端午问候", "国庆问候", "教师节问候" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = BookListTest.row(list, i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_text)).getText().toString());
			// assertSame requires every row to show the very Bitmap object taken from the pic
			// extra, not another copy of it.
			assertSame(cover, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void tappedChapterShowsItsTextUnderNameAndNumber() throws Exception {
		BookContent c = chapter(0, 1);
		Intent intent = c.getIntent();
		// The ids are 1-based, unlike the positions: position 1 of book 0 arrives as bookid 1,
		// chapterid 2, chapter 2 of 3, and the title is built as bookname + "(2/3)".
		assertEquals(1, intent.getIntExtra("bookid", 0));
		assertEquals(2, intent.getIntExtra("chapterid", 0));
		assertEquals(2, intent.getIntExtra("chapternumber", 0));
		assertEquals(3, intent.getIntExtra("totalchapternumber", 0));
		assertEquals("新年祝福", intent.getStringExtra("bookname"));
		assertTrue(text(c).startsWith("元旦到，好运到。"));
		assertEquals("新年祝福(2/3)", title(c));
		assertEquals(View.GONE, c.findViewById(R.id.rightbutton).getVisibility());
	}

	@Test
	public void nextAndPreviousStepTheChapterAndStoreItAsLastRead() throws Exception {
		BookContent c = chapter(0, 1);
		// Next moves 2/3 to 3/3 and writes 3 as LASTCHAPTERNUM; the two clicks on previous below
		// go 3, 2, 1 and leave 1 stored.
		c.findViewById(R.id.btn_next).performClick();
		assertEquals("新年祝福(3/3)", title(c));
		assertTrue(text(c).startsWith("元宵佳节"));
		assertEquals(3, BookListTest.lastChapter(c, 1));
		c.findViewById(R.id.btn_pre).performClick();
		c.findViewById(R.id.btn_pre).performClick();
		assertEquals("新年祝福(1/3)", title(c));
		assertTrue(text(c).startsWith("爆竹声声"));
		assertEquals(1, BookListTest.lastChapter(c, 1));
	}

	@Test
	public void firstAndLastChapterWarnAndChangeNothing() throws Exception {
		// Book position 1 has two chapters, so position 0 is its first and position 1 its last.
		BookContent first = chapter(1, 0);
		String text = text(first);
		first.findViewById(R.id.btn_pre).performClick();
		assertEquals(first.getString(R.string.warnfirstchapter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("生日祝福(1/2)", title(first));
		assertEquals(text, text(first));
		// The stored chapter stays 0, so opening a chapter does not record it; only a successful
		// next or previous does.
		assertEquals(0, BookListTest.lastChapter(first, 2));

		BookContent last = chapter(1, 1);
		text = text(last);
		last.findViewById(R.id.btn_next).performClick();
		assertEquals(last.getString(R.string.warnlastchapter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("生日祝福(2/2)", title(last));
		assertEquals(text, text(last));
		assertEquals(0, BookListTest.lastChapter(last, 2));
	}

	@Test
	public void sendOpensTheSmsComposerWithTheShownText() throws Exception {
		BookContent c = chapter(2, 0);
		c.findViewById(R.id.btn_send).performClick();
		Intent sms = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body must equal the text exactly as it is shown.
		assertEquals(text(c), sms.getStringExtra("sms_body"));
		assertTrue(text(c).startsWith("月到中秋"));
	}

	@Test
	public void titleBarLeftButtonFinishesTheChapter() throws Exception {
		BookContent c = chapter(0, 0);
		c.findViewById(R.id.leftbutton).performClick();
		// isFinishing turns true once the button's handler has called finish().
		assertTrue(c.isFinishing());
	}

	@Test
	public void adClickHidesTheBannerThanksAndKeepsItHiddenInLaterChapters() throws Exception {
		BookContent c = chapter(0, 0);
		// This toast appears as soon as a chapter opens while the banner is still visible.
		assertEquals("广告被点击会消失，不再影响本次文章部分的阅读，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		View banner = c.findViewById(R.id.admogo_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The click is counted on the application, so the count outlives this activity.
		assertEquals(1, ((BWApplication) c.getApplication()).adClicked);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("非常感激您的支持！", ShadowToast.getTextOfLatestToast());

		BookContent later = chapter(1, 1);
		// A chapter opened later reads the counter and starts with the banner hidden.
		assertEquals(View.GONE, later.findViewById(R.id.admogo_layout).getVisibility());
	}

	@Test
	public void titleViewSettersActOnTheTitleBarViews() throws Exception {
		BookContent c = chapter(0, 0);
		TitleView bar = c.findViewById(R.id.titleview);
		final boolean[] clicked = { false };
		// One call shows the right button, sets its text and attaches the listener, as the asserts
		// below check.
		bar.setRightButton("目录", new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		Button right = c.findViewById(R.id.rightbutton);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("目录", right.getText().toString());
		right.performClick();
		assertTrue(clicked[0]);
		bar.setTitle("标题");
		assertEquals("标题", title(c));
		bar.setLeftButtonSeeN(View.INVISIBLE);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.leftbutton).getVisibility());
		bar.setRightButtonSeeN(View.GONE);
		assertEquals(View.GONE, right.getVisibility());

		// A TitleView built in code from only a Context must still find its own title view, so it
		// inflates its layout itself.
		TitleView made = new TitleView(c);
		made.setTitle("代码");
		assertEquals("代码", ((TextView) made.findViewById(R.id.title)).getText().toString());
	}
}
