/*
 * Helpers shared by the tests: seeding a login, building intents, creating activities and waiting
 * for their background loads, and reading and clicking list rows and dialogs. Waiting is done by
 * polling: await checks a condition, sleeps 50 ms of real time so background threads can run, then
 * runs 100 ms of the paused main looper so that posted UI updates and due delayed runnables are
 * applied.
 */
package com.ellaria.urvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: drive the app's screens as a person would, and wait for their background work. */
final class Screens {
	private Screens() {
	}

	/** Stores the login that the app's login dialogs store after a right password. */
	static void member(String name, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// There are three files: the login flag, the account and password, and the greeting that
		// the member home shows in its zhanghao view.
		app.getSharedPreferences("bczhanghao", 0).edit().putBoolean("ydenglu", true).commit();
		app.getSharedPreferences("zhanghao", 0).edit().putString("zhanghao", name).putString("mima", password).commit();
		app.getSharedPreferences("name", 0).edit().putString("name", "您好！" + name).commit();
	}

	static Intent with(String key, Object value) {
		Bundle bd = new Bundle();
		// Only Integer and String values are handled; any other type fails the String cast.
		if (value instanceof Integer) {
			bd.putInt(key, (Integer) value);
		} else {
			bd.putString(key, (String) value);
		}
		return new Intent().putExtras(bd);
	}

	/** Creates the screen with the intent its starter gives and waits for its first load. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Every screen passed here must have a ProgressBar01 view, and the wait ends once that
		// view is GONE.
		View bar = activity.findViewById(R.id.ProgressBar01);
		await(() -> bar.getVisibility() == View.GONE);
		return activity;
	}

	/** The screen that the activity started, opened in turn. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
		Intent intent = next(from);
		// Fails at once if the started intent targets another class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static Intent next(Activity from) throws InterruptedException {
		// peek leaves the intent queued, so the get below takes that same intent.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds: about 15 s of real sleep (300 × 50 ms) and 30 s of main-looper time
		// (300 × 100 ms) before the wait times out.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Checked once more because the loop may have ended on the count.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static void idle() {
		// idleFor also advances the clock, so delayed messages fall due; Huanying's 2000 ms
		// runnable runs after 20 calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// A list with no adapter gives an empty string instead of an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			b.append(((Map<?, ?>) list.getAdapter().getItem(i)).toString()).append('\n');
		}
		return b.toString();
	}

	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A substring match on the row's toString; the first match wins, and a miss fails with
			// every row listed.
			if (list.getAdapter().getItem(i).toString().contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	static void click(ListView list, String text) {
		int i = row(list, text);
		// The adapter position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no alert was shown or the alert has no message, so callers
		// can compare or call contains safely.
		CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
		return message == null ? "" : message.toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
