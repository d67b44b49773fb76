/*
 * Launches the app with BookListTest's helpers and prints the text of each row of the book list to
 * standard output, one row per line; it asserts nothing, so it only shows what the list holds.
 */
package com.qualazo.sms;

import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.sms.dashi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host, and prints the book list one row a line:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ListView list = BookListTest.launch().findViewById(R.id.gridview_01);
		System.out.println("== book list ==");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println(((TextView) BookListTest.row(list, i).findViewById(R.id.item_text)).getText());
	}
}
