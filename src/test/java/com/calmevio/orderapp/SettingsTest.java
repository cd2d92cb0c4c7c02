/*
 * Checks the settings switches, logout, the new-order ring, opening an order from a tapped push,
 * the network watch and the share screens. Pushes are faked as broadcasts to the app's own
 * package, followed by an idle of the main looper, so the receiver's effects can be checked as
 * soon as push() returns. The ring is checked through the scheduled alarms and MediaPlayer's
 * shadow. Static flags on App outlive a test, so tests that turn App.isContinueBell on set it back
 * off at their end.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.calmevio.orderapp.activity.HomeActivity;
import com.calmevio.orderapp.activity.LoginActivity;
import com.calmevio.orderapp.activity.OrderDetailActivity;
import com.calmevio.orderapp.activity.ShareActivity;
import com.calmevio.orderapp.activity.SystemSettingActivity;
import com.calmevio.orderapp.activity.TodayOrderActivity;
import com.calmevio.orderapp.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTestCase {

	/**
	 * The settings screen shows its layout only after loading, so callers get a screen whose
	 * switches are already set.
	 */
	private SystemSettingActivity settings() throws Exception {
		final SystemSettingActivity settings = start(SystemSettingActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(settings.findViewById(R.id.system_layout));
			}
		});
		return settings;
	}

	private static AlarmManager alarms() {
		// The alarm service whose shadow records scheduled and cancelled alarms.
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** Sends a push as JPush does: a broadcast to the app's receiver. */
	private static void push(String action, String extra) {
		// The app's package name is used both as the category and as the target package, so only
		// the app's own receiver gets the broadcast.
		Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The receiver runs on the main looper; idling it means the push has been handled when
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSwitchesKeepTheirSettingsAndSyncFollowsTheServer() throws Exception {
		logIn();
		SystemSettingActivity settings = settings();
		CheckBox sync = (CheckBox) settings.findViewById(R.id.sync_cb);
		// Sync starts checked from the server's setting, and the toast reports its state.
		assertTrue(sync.isChecked());
		waitForToast("已开启订单同步");
		assertTrue(App.isSynOrder);

		sync.performClick();
		waitForToast("已关闭订单同步");
		assertFalse(App.isSynOrder);
		assertFalse(SharedPreferencesUtils.getIsSynOrder(settings));
		// Turning sync off updates the static flag, the stored preference and the server's store
		// row all at once.
		assertEquals(0, server.table("stores").get(0).getAsJsonObject().get("orderSyn").getAsInt());
		// a toggle the server does not apply sets the box back
		server.table("stores").remove(0);
		sync.performClick();
		// With the store row gone, the server refuses the toggle. The box returns to unchecked and
		// the flag stays false.
		waitForToast("店铺不存在");
		assertFalse(sync.isChecked());
		assertFalse(App.isSynOrder);

		settings.findViewById(R.id.pass_again_cb).performClick();
		assertEquals("您已开启二次密码验证！", ShadowToast.getTextOfLatestToast());
		assertTrue(App.isAgainPwd);
		((App) settings.getApplication()).onCreate();
		// Running the application's onCreate again keeps the setting, so it is read back from
		// storage and not only held in memory.
		assertTrue(App.isAgainPwd);
		settings.findViewById(R.id.pass_again_cb).performClick();
		assertFalse(App.isAgainPwd);

		settings.findViewById(R.id.ring_remind_cb).performClick();
		assertTrue(App.isContinueBell);
		assertTrue(SharedPreferencesUtils.getIsContinueBell(settings));
		settings.findViewById(R.id.ring_remind_cb).performClick();
		// The ring setting is saved to preferences each time it is toggled.
		assertFalse(SharedPreferencesUtils.getIsContinueBell(settings));
	}

	@Test
	public void logoutClearsTheStoreCancelsTheRingAndShowsTheLoginForm() throws Exception {
		logIn();
		App.isContinueBell = true;
		// With the continuous bell on, a new-order push schedules the repeating alarm that logout
		// must cancel.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"orderId\":5001}");
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

		SystemSettingActivity settings = settings();
		settings.findViewById(R.id.right_titlebar_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Confirming logout starts the login screen, clears the stored store and cancels the
		// alarm.
		Intent login = nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(SharedPreferencesUtils.getStoreBO(settings));
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		LoginActivity form = start(LoginActivity.class, login);
		assertTrue(shown(form.findViewById(R.id.login_btn)));
		// Resets the static flag so later tests start without the bell.
		App.isContinueBell = false;
	}

	@Test
	public void aNewOrderPushRingsAndRepeatsUntilTheUnprocessedOrdersAreOpened() throws Exception {
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		// Gives the beep resource a 300 ms length in MediaPlayer's shadow, so playback can finish
		// within the second idled below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		App.isContinueBell = true;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"orderId\":5001}");
		assertTrue(App.isRing);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// The alarm's pending intent carries the "repeating" action and a positive interval, so
		// the ring comes back until it is cancelled.
		assertEquals("repeating", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertTrue(alarm.interval > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second of looper time the 300 ms beep has ended, and isRing drops back to false.
		assertFalse(App.isRing);

		HomeActivity home = start(HomeActivity.class, null);
		home.findViewById(R.id.unhandel_order).performClick();
		start(TodayOrderActivity.class, nextStarted(home));
		// Opening the unprocessed orders cancels the repeating alarm.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		App.isContinueBell = false;
	}

	@Test
	public void aTappedPushOpensItsOrderLoadedFromTheServer() throws Exception {
		logIn();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"orderId\":5003}");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		// A tapped push starts the detail with the receiver's marker extra and sets App.isOrder,
		// which changes where the detail goes next.
		assertEquals("MyReceiver", intent.getStringExtra("MyReceiver"));
		assertTrue(App.isOrder);
		final OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail from a push has only the order id, so it loads the order and shows
				// the scroll view when done.
				return shown(detail.findViewById(R.id.scroll_view));
			}
		});
		assertEquals("NO202612150003", text(detail, R.id.order_no));
		detail.findViewById(R.id.right_btn).performClick();
		waitForToast("操作成功！");
		Intent next = nextStarted(detail);
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		// After accepting, a detail opened from a push starts the list of orders waiting for
		// delivery (type 2) rather than only closing.
		assertEquals(2, next.getIntExtra("orderType", 0));
	}

	@Test
	public void theNetworkWatchKeepsTheFlagsCurrent() {
		// The watch is checked with the login screen running.
		start(LoginActivity.class, null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Each connectivity broadcast is read against the active network set on the shadow just
		// before it.
		assertFalse(App.isNetConnect);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(App.isNetConnect);
	}

	private ShareActivity share(int button) {
		// The home screen's share button opens a chooser dialog; the button pressed in it picks
		// the share target, and the started intent opens that target's share screen.
		HomeActivity home = start(HomeActivity.class, null);
		home.findViewById(R.id.share_layout).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(button).performClick();
		return start(ShareActivity.class, nextStarted(home));
	}

	@Test
	public void sinaShareSignsInAndPostsAndLongTextDisablesSharing() throws Exception {
		logIn();
		ShareActivity share = share(R.id.bindsina_ibtn);
		assertEquals("新浪分享", text(share, R.id.center_titlebar_tv));
		// The text starts out filled and names the store.
		assertTrue(text(share, R.id.share_app_et).contains("鲜果小铺"));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 141; i++) {
			longText.append('字');
		}
		setText(share, R.id.share_app_et, longText.toString());
		// 141 characters turns the send button off; at 140 it is on again.
		assertFalse(share.findViewById(R.id.right_titlebar_layout).isEnabled());
		setText(share, R.id.share_app_et, longText.substring(1));
		assertTrue(share.findViewById(R.id.right_titlebar_layout).isEnabled());
		share.findViewById(R.id.right_titlebar_layout).performClick();
		assertTrue(share.isFinishing());
		// Sending closes the screen first, and the success toast follows.
		waitForToast("分享成功！");
	}

	@Test
	public void tencentShareSignsInAndPosts() {
		logIn();
		ShareActivity share = share(R.id.bindtencent_ibtn);
		assertEquals("腾讯分享", text(share, R.id.center_titlebar_tv));
		share.findViewById(R.id.right_titlebar_layout).performClick();
		// Here the toast is already shown when the click returns, so no wait is needed.
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void weChatSendsTheTextAndNothingWhenItIsEmpty() {
		logIn();
		ShareActivity share = share(R.id.bindwx_ibtn);
		assertEquals("微信分享", text(share, R.id.center_titlebar_tv));
		setText(share, R.id.share_app_et, "");
		share.findViewById(R.id.right_titlebar_layout).performClick();
		// Empty text sends nothing and keeps the screen open; any text is sent and closes it.
		assertFalse(share.isFinishing());
		setText(share, R.id.share_app_et, "欢迎光临");
		share.findViewById(R.id.right_titlebar_layout).performClick();
		assertTrue(share.isFinishing());
	}
}
