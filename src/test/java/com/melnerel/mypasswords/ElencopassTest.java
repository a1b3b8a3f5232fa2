/*
 * Robolectric tests that drive the Elencopass activity through its options menu, list taps, long
 * presses and alert dialogs. They check the resulting rows through the activity's DatabaseHandler,
 * the list titles, and the files under the app's files directory. Rows are seeded through
 * DatabaseHandler before launch. The dialog helpers reach the most recent alert dialog's text
 * fields in layout order, so filled values line up with name, username, password and description.
 * After each button press the main looper is idled so queued UI work finishes before the asserts
 * run.
 */
package com.melnerel.mypasswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ElencopassTest {

	// Opens the activity that the manifest's launcher entry names, as Android's launcher does.
	@SuppressWarnings("unchecked")
	private static Elencopass start(Password... stored) throws Exception {
		// Rows are written before the activity is built, so its startup list load already sees
		// them.
		Context context = RuntimeEnvironment.getApplication();
		for (Password p : stored) {
			new DatabaseHandler(context).addContact(p);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// list is populated and laid out; the long-press test depends on this for getChildAt(0).
		return (Elencopass) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	private static Menu menu(Elencopass activity) {
		// A fresh fake menu is built on every call, so lookups always reflect what
		// onCreateOptionsMenu inflates.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private static List<String> titles(Elencopass activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView_pass);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// The cast assumes the list adapter's items are the plain title strings.
			titles.add((String) list.getItemAtPosition(i));
		}
		return titles;
	}

	/**
	 * Walks the tree depth-first in child-index order, so the returned order matches the dialog
	 * layout order that fill, texts and row comparisons rely on.
	 */
	private static List<EditText> fields(View view) {
		List<EditText> found = new ArrayList<EditText>();
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(fields(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private static List<EditText> dialogFields() {
		return fields(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
	}

	/**
	 * Sets only as many fields as texts are given, starting from the first; for example
	 * fill(fields, "", "eve") changes the first two and leaves the rest untouched.
	 */
	private static void fill(List<EditText> fields, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
	}

	private static List<String> texts(List<EditText> fields) {
		List<String> texts = new ArrayList<String>();
		for (EditText field : fields) {
			texts.add(field.getText().toString());
		}
		return texts;
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the queued main-thread messages so dismissal, saving and list refresh are finished
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> row(Password p) {
		// Same order as the dialog fields, so a stored row compares directly with the texts passed
		// to fill.
		return Arrays.asList(p.getName(), p.getusername(), p.getpassword(), p.getdes());
	}

	private static String read(Context context, String name) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(context.getFilesDir() + "/" + name))) {
			// Only the first line is compared; a missing file raises FileNotFoundException instead
			// of returning a value.
			return reader.readLine();
		}
	}

	@Test
	public void startShowsStoredTitlesInIdOrder() throws Exception {
		// Seeded as id 2 then id 1, yet the expected titles are Mail then Bank, so the list is
		// ordered by id rather than by insertion.
		Elencopass activity = start(new Password(2, "Bank", "bob", "b2", "card"), new Password(1, "Mail", "ann", "m1", "inbox"));
		assertNotNull(activity.getSupportActionBar());
		Menu menu = menu(activity);
		assertNotNull(menu.findItem(R.id.action_settings));
		assertNotNull(menu.findItem(R.id.action_settings1));
		assertEquals(Arrays.asList("Mail", "Bank"), titles(activity));
	}

	@Test
	public void startWithEmptyDatabaseShowsEmptyList() throws Exception {
		assertEquals(new ArrayList<String>(), titles(start()));
	}

	@Test
	public void newEntryIsStoredWithNextIdAndListed() throws Exception {
		Elencopass activity = start(new Password(1, "Mail", "ann", "m1", "inbox"), new Password(5, "Bank", "bob", "b2", "card"));
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings));
		fill(dialogFields(), "Shop", "cid", "s3", "cart");
		press(AlertDialog.BUTTON_POSITIVE);
		// With ids 1 and 5 stored, the new row gets 6, which is max id + 1; a count-based id would
		// have been 3.
		assertEquals(Arrays.asList("Shop", "cid", "s3", "cart"), row(activity.db.getContact(6)));
		assertEquals(Arrays.asList("Mail", "Bank", "Shop"), titles(activity));

		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings));
		fill(dialogFields(), "", "dan", "d4", "none");
		press(AlertDialog.BUTTON_POSITIVE);
		// The entry with an empty name is not stored, so the count stays at 3.
		assertEquals(3, activity.db.getPswCount());
	}

	@Test
	public void tapShowsRowAndSavesChanges() throws Exception {
		Elencopass activity = start(new Password(1, "Mail", "ann", "m1", "inbox"), new Password(2, "Bank", "bob", "b2", "card"));
		ListView list = (ListView) activity.findViewById(R.id.listView_pass);
		// Position 1 with id 1 is the second row, Bank.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Bank", "bob", "b2", "card"), texts(dialogFields()));
		fill(dialogFields(), "Bank2", "bob2", "b22", "card2");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bank2", "bob2", "b22", "card2"), row(activity.db.getContact(2)));
		assertEquals(Arrays.asList("Mail", "Bank2"), titles(activity));

		list.performItemClick(null, 0, 0);
		fill(dialogFields(), "", "eve");
		press(AlertDialog.BUTTON_POSITIVE);
		// The empty name means nothing is saved, even though the username field was changed to
		// eve.
		assertEquals(Arrays.asList("Mail", "ann", "m1", "inbox"), row(activity.db.getContact(1)));
	}

	@Test
	public void longPressVibratesAndAsksBeforeDeleting() throws Exception {
		Elencopass activity = start(new Password(1, "Mail", "ann", "m1", "inbox"), new Password(2, "Bank", "bob", "b2", "card"));
		ListView list = (ListView) activity.findViewById(R.id.listView_pass);
		// a held touch on a row asks only about deleting: lifting the finger opens no edit dialog
		float y = list.getChildAt(0).getTop() + 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Waiting for the tap timeout plus the long-press timeout lets the long press fire while
		// the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.alert_title_del), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Each long press vibrates for 100 ms.
		assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" 'Bank'?"));
		// Cancelling keeps both rows.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Mail", "Bank"), titles(activity));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Mail"), titles(activity));
		assertEquals(1, activity.db.getPswCount());
	}

	@Test
	public void accessPasswordAndMailAreSavedInFiles() throws Exception {
		Elencopass activity = start();
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings1));
		// No files exist yet, so both fields start empty.
		assertEquals(Arrays.asList("", ""), texts(dialogFields()));
		fill(dialogFields(), "1234", "ann@example.org");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1234", read(activity, "acc.dat"));
		assertEquals("ann@example.org", read(activity, "mail.dat"));

		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings1));
		assertEquals(Arrays.asList("1234", "ann@example.org"), texts(dialogFields()));
		fill(dialogFields(), "5678", "");
		press(AlertDialog.BUTTON_POSITIVE);
		// An empty mail blocks the save, so acc.dat still holds the old password.
		assertEquals("1234", read(activity, "acc.dat"));

		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings1));
		fill(dialogFields(), "5678", "bob@example.org");
		press(AlertDialog.BUTTON_POSITIVE);
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings1));
		assertEquals(Arrays.asList("5678", "bob@example.org"), texts(dialogFields()));
	}

	@Test
	public void backFinishesAndExitsWithZero() throws Exception {
		Elencopass activity = start();
		// An array lets the anonymous manager write the code; -1 means exit was never called.
		final int[] status = {-1};
		SecurityManager previous = System.getSecurityManager();
		// Every other permission check is allowed, and checkExit records the code and throws, so
		// System.exit cannot stop the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			activity.onBackPressed();
			// Reached only if onBackPressed returns without calling System.exit.
			fail("System.exit was not called");
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later tests do not run under the trapping manager.
			System.setSecurityManager(previous);
		}
		assertEquals(0, status[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void idsAndCountFollowTheRows() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The maximum id is 0 on an empty table.
		assertEquals(0, db.getMaxID());
		db.addContact(new Password(1, "Mail", "ann", "m1", "inbox"));
		db.addContact(new Password(7, "Bank", "bob", "b2", "card"));
		assertEquals(7, db.getMaxID());
		assertEquals(2, db.getPswCount());
		db.deleteContact(7);
		// The maximum is recomputed from the remaining rows, so deleting id 7 drops it to 1.
		assertEquals(1, db.getMaxID());
		assertEquals(1, db.getPswCount());
	}
}
