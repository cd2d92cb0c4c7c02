/*
 * Robolectric tests of the store-info screen, driven through its views. The screen opens locked on
 * a read-only summary of the logged-in store, and an unlock dialog from the title bar switches it
 * to an edit form. Saving checks the form, uploads it with a logo and a map place, and closes the
 * screen. Each test logs in first, then reads results from view text, toasts, started intents and
 * the fake server's stores table. Steps write App's static fields isAgainPwd, storeBo and
 * saveInfoFlag, which change what the next opened screen does, so their order within a test
 * matters.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevio.orderapp.activity.BMapStoreLocation;
import com.calmevio.orderapp.activity.EditStoreInfoActivity;
import com.calmevio.orderapp.activity.StoreInfoActivity;
import com.calmevio.orderapp.model.StoreBO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class StoreTest extends AppTestCase {

	/**
	 * Opens the screen and confirms the unlock dialog without typing anything, which is enough
	 * only while App.isAgainPwd is off; callers log in first.
	 */
	private StoreInfoActivity unlocked() {
		StoreInfoActivity store = start(StoreInfoActivity.class, null);
		store.findViewById(R.id.right_titlebar_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		return store;
	}

	/**
	 * Clicks a time field to open its picker, sets the time and confirms, then idles the main
	 * looper so the field is written before the caller reads it; e.g. 22, 0 makes the field read
	 * 22：00 with a full-width colon.
	 */
	private static void pickTime(StoreInfoActivity store, int field, int hour, int minute) {
		store.findViewById(field).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLockedViewShowsTheStore() {
		logIn();
		StoreInfoActivity store = start(StoreInfoActivity.class, null);
		assertTrue(shown(store.findViewById(R.id.lock_layout)));
		assertFalse(shown(store.findViewById(R.id.edit_layout)));
		// The summary joins opening and closing time with two dashes, e.g. 08:30--21:00.
		assertEquals("鲜果小铺", text(store, R.id.store_name));
		assertEquals("13800138000", text(store, R.id.phone_num));
		assertEquals("08:30--21:00", text(store, R.id.open_time));
		assertEquals("是", text(store, R.id.is_deliver));
		assertEquals("20", text(store, R.id.min_deliver_money));
		assertEquals("三公里内送货", text(store, R.id.deliver_remark));

		EditStoreInfoActivity edit = start(EditStoreInfoActivity.class, null);
		ViewGroup layout = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("编辑店铺信息", ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void unlockingShowsTheFilledFormAndAsksTheSecondPasswordWhenItIsOn() {
		logIn();
		StoreInfoActivity store = unlocked();
		assertTrue(shown(store.findViewById(R.id.edit_layout)));
		assertFalse(shown(store.findViewById(R.id.lock_layout)));
		assertEquals("上海市黄浦区南京东路100号", text(store, R.id.addr_et));
		assertEquals("08:30", text(store, R.id.open_time_txt));

		// With the second password on, a wrong entry only toasts and keeps the form hidden, and
		// the right one opens it; the flag is turned off again so the unlocks below need no
		// password.
		App.isAgainPwd = true;
		StoreInfoActivity guarded = start(StoreInfoActivity.class, null);
		guarded.findViewById(R.id.right_titlebar_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.again_pwd_et)).setText("000000");
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals("您输入的密码不正确，请重输...", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(guarded.findViewById(R.id.edit_layout)));
		((EditText) dialog.findViewById(R.id.again_pwd_et)).setText("123456");
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertTrue(shown(guarded.findViewById(R.id.edit_layout)));
		App.isAgainPwd = false;

		// A store that doesn't deliver gets the money field only once 送货 is ticked.
		App.storeBo = new com.google.gson.Gson().fromJson(server.table("stores").get(1), StoreBO.class);
		StoreInfoActivity other = unlocked();
		assertFalse(other.findViewById(R.id.min_deliver_money_et).isEnabled());
		other.findViewById(R.id.is_deliver_cb).performClick();
		assertTrue(other.findViewById(R.id.min_deliver_money_et).isEnabled());
	}

	@Test
	public void saveRefusesEmptyFieldsAndAnOpeningAfterTheClosing() {
		logIn();
		StoreInfoActivity store = unlocked();
		// Each required field is emptied once, with the one before it refilled first, so every
		// save click meets a single empty field; a lone space counts as empty for the name.
		setText(store, R.id.store_name_et, " ");
		store.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入店铺名", ((EditText) store.findViewById(R.id.store_name_et)).getError().toString());
		setText(store, R.id.store_name_et, "鲜果小铺");
		setText(store, R.id.phone_num_et, "");
		store.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入联系方式", ((EditText) store.findViewById(R.id.phone_num_et)).getError().toString());
		setText(store, R.id.phone_num_et, "13800138000");
		setText(store, R.id.addr_et, "");
		store.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入联系地址", ((EditText) store.findViewById(R.id.addr_et)).getError().toString());
		setText(store, R.id.addr_et, "南京东路");
		// An opening of 22:00 after the stored 21:00 closing is refused with a toast, and the
		// activity stays open.
		pickTime(store, R.id.open_time_txt, 22, 0);
		assertEquals("22：00", text(store, R.id.open_time_txt));
		store.findViewById(R.id.save_btn).performClick();
		assertEquals("起始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(store.isFinishing());
	}

	@Test
	public void saveUploadsTheFormWithLogoAndPlaceAndTheNextOpeningReloadsIt() throws Exception {
		logIn();
		StoreInfoActivity store = unlocked();
		setText(store, R.id.store_name_et, "鲜果大铺");
		// Opening 07:05 is stored as 07：05 with a full-width colon, while the untouched closing
		// keeps 21:00, as the reloaded summary 07：05--21:00 shows.
		pickTime(store, R.id.open_time_txt, 7, 5);
		ProductTest.pickPicture(store, store.findViewById(R.id.store_logo_iv));

		// The map screen receives the store as the intent's StoreBO extra; confirming it without a
		// move closes it and leaves the store's own latitude 31.2304 in App.longPressLat.
		store.findViewById(R.id.map_layout).performClick();
		Intent intent = nextStarted(store);
		assertEquals(BMapStoreLocation.class.getName(), intent.getComponent().getClassName());
		assertEquals("31.2304", ((StoreBO) intent.getSerializableExtra(StoreBO.TAG)).getStoreLat());
		BMapStoreLocation map = start(BMapStoreLocation.class, intent);
		map.findViewById(R.id.map_confirm_btn).performClick();
		assertTrue(map.isFinishing());
		assertEquals(31.2304, App.longPressLat, 1e-6);

		// The save answers asynchronously, so the success toast is awaited before row 0 of the
		// stores table is checked; the uploaded logo shows up as a /files/ path in storePhoto.
		store.findViewById(R.id.save_btn).performClick();
		waitForToast("操作成功");
		assertTrue(store.isFinishing());
		JsonObject saved = server.table("stores").get(0).getAsJsonObject();
		assertEquals("鲜果大铺", saved.get("storeName").getAsString());
		assertEquals("07：05", saved.get("openTime").getAsString());
		assertEquals("121.4737", saved.get("storeLng").getAsString());
		assertTrue(saved.get("storePhoto").getAsString().contains("/files/"));

		final StoreInfoActivity again = start(StoreInfoActivity.class, null);
		// The reopened screen fills its fields only after a delay, so the test polls until the new
		// name appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "鲜果大铺".equals(text(again, R.id.store_name));
			}
		});
		assertEquals("07：05--21:00", text(again, R.id.open_time));
		assertEquals(0, App.saveInfoFlag);

		// a reload that fails still lets the times be picked
		App.saveInfoFlag = 1;
		// Dropping row 0 makes the reload on this unlock fail, which the awaited toast shows; the
		// time picker still writes the field afterwards.
		server.table("stores").remove(0);
		StoreInfoActivity failed = unlocked();
		waitForToast("加载数据失败,请重试...");
		pickTime(failed, R.id.open_time_txt, 9, 0);
		assertEquals("09：00", text(failed, R.id.open_time_txt));
	}
}
