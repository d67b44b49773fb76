/*
 * Robolectric tests of the options menus and Back key on both list screens, and of BWApplication's
 * login-table, password and bookstore calls. A menu item is fired by its id through the activity's
 * shadow, and the dialog it raises is read back from ShadowAlertDialog. After a dialog button is
 * clicked, the main looper is idled so that its listener and the dismissal have run before the
 * asserts. Process exit is trapped with a temporary SecurityManager, and the network check is
 * answered by a local HttpServer.
 */
package com.qualazo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.qualazo.sms.dashi.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-12: the list screens' menus and Back key, and BWApplication's public calls. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndAppCallsTest {

	static AlertDialog menu(Activity a, int item) {
		// item is a menu item id, not a position: on both list screens 1 closes the screen and 2
		// raises the quit dialog, as the tests below show.
		shadowOf(a).clickMenuItem(item);
		// This returns the newest dialog of the whole test, so a menu action that shows none gives
		// an earlier dialog or null.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void back(Activity a) {
		// Only the key-down event is sent, so the screen must react on key down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void assertExitDialog(Activity a, AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(a.getString(R.string.hint), shadow.getTitle().toString());
		assertEquals(a.getString(R.string.exitMsg), shadow.getMessage().toString());
		assertEquals(R.drawable.help, shadow.getIconId());
		assertEquals(a.getString(R.string.strOk), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The exit dialog puts Cancel on the neutral button, and cancel() clicks that button.
		assertEquals(a.getString(R.string.strCancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	static void cancel(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bookListMenuBackClosesAndQuitAsksWithTheExitDialog() throws Exception {
		main list = BookListTest.launch();
		AlertDialog dialog = menu(list, 2);
		assertExitDialog(list, dialog);
		cancel(dialog);
		assertFalse(dialog.isShowing());
		assertFalse(list.isFinishing());
		menu(list, 1);
		assertTrue(list.isFinishing());
	}

	@Test
	public void backOnBookListToastsThenAsksAndCountsAgainAfterTheDialog() throws Exception {
		main list = BookListTest.launch();
		// The first Back only shows a toast, and no dialog exists yet; the second Back raises the
		// exit dialog.
		back(list);
		assertEquals("再按一次将退出程序.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		back(list);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertExitDialog(list, dialog);
		cancel(dialog);
		// After the dialog is cancelled the count starts over, so the next Back shows the toast
		// again; clearing the toasts first shows that this toast is a new one.
		ShadowToast.reset();
		back(list);
		assertEquals("再按一次将退出程序.", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
	}

	/** Runs the step and returns the status it ends the process with, trapped before the JVM exits. */
	static int exitStatus(Runnable step) {
		// -1 is left if the step never tries to exit.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission lets the rest of the run, including the reset in
			// finally, go on.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				// Throwing here stops System.exit before the JVM halts; the exception unwinds out
				// of the step and is caught below.
				throw new SecurityException("exit " + s);
			}
		});
		try {
			step.run();
		} catch (SecurityException trapped) {
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	@Test
	public void chapterListMenuBackClosesAndQuitConfirmsByGoingHomeAndExiting() throws Exception {
		TextList chapters = ChapterTest.tap(BookListTest.launch(), 0, TextList.class);
		AlertDialog dialog = menu(chapters, 2);
		// The chapter list's quit dialog has its own message, and its negative button cancels it.
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(chapters.isFinishing());

		AlertDialog again = menu(chapters, 2);
		assertEquals(0, exitStatus(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}));
		// The home intent is still queued after the trapped exit, so the screen sends the user
		// home before it calls exit.
		Intent home = shadowOf(chapters).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		menu(chapters, 1);
		assertTrue(chapters.isFinishing());
	}

	@Test
	public void loginTableIsCreatedReadAndItsPasswordChangedOnlyWithTheOldOne() throws Exception {
		BWApplication app = (BWApplication) BookListTest.launch().getApplication();
		// A new application starts with no login table.
		assertFalse(app.isLoginTableExist());
		app.initLoginTable("小明", "1234");
		assertTrue(app.isLoginTableExist());
		assertEquals("小明", app.getUserName());
		assertEquals("1234", app.getPwd());
		// A wrong old password returns 0 and leaves the password unchanged; the right one returns
		// 1.
		assertEquals(0, app.changePWD("9999", "5678"));
		assertEquals("1234", app.getPwd());
		assertEquals(1, app.changePWD("1234", "5678"));
		assertEquals("5678", app.getPwd());
	}

	/** A server on 127.0.0.1 answers each body in turn; once it stops, nothing answers. */
	@Test
	public void bookstoreCheckIsTrueOnlyForClassesCountAboveZero() throws Exception {
		BWApplication app = (BWApplication) BookListTest.launch().getApplication();
		// The one-slot array lets the handler lambda read the body that the test swaps between
		// calls.
		String[] body = new String[1];
		// Port 0 lets the system choose a free port, which is read back for the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is answered, so CheckNetWork must request it under the given address to
		// get true.
		server.createContext("/bookstore/net.php", exchange -> {
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			body[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><classes count=\"3\"><item bsurl=\"a\"/></classes>";
			assertTrue(app.CheckNetWork(address));
			body[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><classes count=\"0\"></classes>";
			// A count of 0 gives false even though the server answers.
			assertFalse(app.CheckNetWork(address));
		} finally {
			server.stop(0);
		}
		// With the server stopped the connection fails, and CheckNetWork returns false instead of
		// throwing.
		assertFalse(app.CheckNetWork(address));
	}
}
