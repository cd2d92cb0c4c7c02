/*
 * Base class for the app's Robolectric tests. Before each test it starts OrderServer and resets
 * App's static fields, which outlive a single activity and would otherwise carry over from one
 * test to the next. Helpers log in through preferences, start activities and pump the main looper:
 * background threads post their results there, and waitFor idles it in a loop until a condition
 * holds or ten seconds pass. The list helpers count rows without the footer, and scroll so that
 * paging listeners fire.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.orderapp.model.StoreBO;
import com.google.gson.Gson;
import com.calmevio.orderapp.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

/** Starts the stand-in order server from its seed, resets the app's process-wide flags, and waits for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Store id that LoginTest expects in App and in preferences after a real login.
	 */
	public static final int STORE_ID = 1162738;
	protected OrderServer server;

	@Before
	public void startServer() throws Exception {
		// The returned server is kept so that tests can read and change its tables.
		server = OrderServer.start();
		// With no session key, ParamUtil sends no sessionKey field until a login sets one.
		App.sessionKey = null;
		App.isOrder = false;
		App.isProductInfo = true;
		App.saveInfoFlag = 0;
		App.longPressLat = 0;
		App.longPressLng = 0;
	}

	/** Logs the seeded store in as LoginActivity does: the server's store, remembered with its name and password. */
	protected void logIn() {
		// The first row of the server's stores table, parsed into the model, so that App and the
		// server refer to the same store.
		StoreBO store = new Gson().fromJson(server.table("stores").get(0), StoreBO.class);
		// Saved under the keys that SharedPreferencesUtils.getNameAndPwd reads.
		SharedPreferencesUtils.putNameAndPwd(RuntimeEnvironment.getApplication(), "demo", "123456");
		// remember is true, so a LoginActivity started afterwards finds auto-login on.
		SharedPreferencesUtils.putStoreBo(RuntimeEnvironment.getApplication(), store, true);
		App.storeBo = store;
	}

	/** Idles the main looper until the condition holds (background threads deliver to it), for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline, because background threads run in real time while the looper is
		// only idled by hand.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs everything background threads have posted so far; the condition is checked
			// after each pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// A short sleep gives background threads time to post between passes.
			Thread.sleep(5);
		}
		// fail throws, so a wait that times out ends the test.
		fail("timed out waiting");
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast that was followed by
				// another doesn't count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		// setup takes the activity through create, start, postCreate, resume and visible.
		return controller.setup().get();
	}

	public static Intent nextStarted(Activity activity) {
		// Each call takes the next intent off the queue; once none are left it returns null.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setText(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** Rows of a list, without its footer. */
	public static int rows(ListView list) {
		// For example, ten rows and a footer give an adapter count of 11, which counts as 10 rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	public static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires the list to be visible, so a list in a hidden tab doesn't satisfy
				// the wait.
				return rows(list) == count && shown(list);
			}
		});
	}

	/** The row view at a position, scrolled into view and laid out as the next frames draw it. */
	public static View row(ListView list, int position) {
		// ListView creates row views only during layout, so frames are advanced in 20 ms steps, at
		// most ten, until the child for the position exists; the child index is the position minus
		// the first visible position.
		list.setSelection(position);
		for (int frame = 0; frame < 10 && list.getChildAt(position - list.getFirstVisiblePosition()) == null; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Null if the row still hasn't been laid out after ten frames.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls the list to its footer and lets the scroll come to rest, as a user's scroll does. */
	public static void scrollToEnd(ListView list) {
		// The last adapter position is the footer.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The scroll listener's idle callback is called by hand, so that code which pages when a
		// scroll comes to rest sees the list end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static boolean shown(View view) {
		// Checks only this view's own visibility, not its parents'.
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
