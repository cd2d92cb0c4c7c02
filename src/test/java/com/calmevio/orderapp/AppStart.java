/*
 * Runs the app's start screen under Robolectric and prints what it shows as text. The launcher
 * activity is found from the package manager's launch intent instead of being named, built through
 * setup, and its decor view tree is walked. Text views print with a marker for their kind; other
 * views print only when they are clickable and described.
 */
package com.calmevio.orderapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orderserver.OrderServer;

/**
 * The start command (README): with the stand-in order server running, Robolectric creates App,
 * then the launcher activity named in the manifest, and this prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started first so that any request made while the screen sets up has a server to reach.
		OrderServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws at once if the manifest's launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("=== " + launcher.getSimpleName() + " ===");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that isn't visible hides its whole subtree, so none of it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// EditText and CompoundButton are also TextViews, so they are tested before the
			// generic clickable check; for example, a checked box prints "[x] " and then its text.
			String kind = view instanceof EditText ? "[field] " : view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : view.isClickable() ? "[button] " : "";
			// Empty text falls back to the hint in parentheses; with neither, nothing is printed
			// for this view, but its children are still visited.
			String text = textView.getText().length() > 0 ? textView.getText().toString()
					: textView.getHint() != null ? "(" + textView.getHint() + ")" : "";
			if (text.length() > 0) {
				System.out.println(kind + text);
			}
		} else if (view.getContentDescription() != null && view.isClickable()) {
			// Views without text print only when clickable and described, marked as icons.
			System.out.println("[icon] " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
