/*
 * Robolectric tests of the launcher screen: they find the launcher activity through the manifest,
 * read the list rows as the adapter renders them, and query BOOKS through BWApplication's db. The
 * helpers launch, row and lastChapter are also called by ChapterTest, ExitAndAppCallsTest and
 * StartApp, so a change to them reaches those tests too.
 */
package com.qualazo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.sms.dashi.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher activity lists the books of the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

	/** Starts the activity that the manifest marks MAIN / LAUNCHER, as a launcher finds it. */
	static main launch() throws Exception {
		BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
		// If no activity declares MAIN / LAUNCHER, getLaunchIntentForPackage gives null and the
		// next line throws, failing every test that launches.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume, so its list is filled before
		// this returns; the cast fails if the launcher is not main.
		return (main) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** The rows that a list shows, laid out as the user sees them. */
	static View row(ListView list, int position) {
		// Passing null as the recycled view makes the adapter inflate a fresh row on each call.
		return list.getAdapter().getView(position, null, list);
	}

	/** The chapter that BOOKS stores as last read for a book. */
	static int lastChapter(Activity a, int bookid) {
		Cursor c = ((BWApplication) a.getApplication()).db.rawQuery("SELECT LASTCHAPTERNUM FROM BOOKS WHERE BOOKID=?", new String[] { String.valueOf(bookid) });
		// A bookid with no row leaves the cursor empty, and getInt then throws.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void startShowsEveryBookInBookIdOrderWithDecodedNameAndCover() throws Exception {
		main activity = launch();
		ListView list = activity.findViewById(R.id.gridview_01);
		String[] names = { "新年祝福", "生日祝福", "节日问候" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = row(list, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.item_text)).getText().toString());
			Bitmap cover = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap();
			// Each cover must decode to a bitmap 24 pixels wide, which shows the image was really
			// decoded from the stored data.
			assertEquals(24, cover.getWidth());
		}
		BWApplication app = (BWApplication) activity.getApplication();
		// After launch the database must exist as a file in the app's data directory.
		assertTrue(new File(app.getApplicationInfo().dataDir, "database.s3db").isFile());
	}

	@Test
	public void databaseIsCopiedOnlyWhenAbsentSoChangesSurviveTheNextOpen() throws Exception {
		main list = launch();
		BWApplication app = (BWApplication) list.getApplication();
		ContentValues values = new ContentValues();
		values.put("LASTCHAPTERNUM", 2);
		// A count of exactly 1 confirms that BOOKID 3 exists and that only its row changed.
		assertEquals(1, app.db.update("BOOKS", values, "BOOKID=?", new String[] { "3" }));
		app.closedb();
		// Reopening keeps the stored 2 only if initDB leaves an existing file in place; copying
		// the shipped file again would restore the shipped value.
		app.initDB(app);
		assertEquals(2, lastChapter(list, 3));
	}
}
