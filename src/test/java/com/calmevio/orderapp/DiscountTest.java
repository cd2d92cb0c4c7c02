/*
 * Robolectric tests of the discount screens against OrderServer. They cover the three-tab list
 * with its ten-row paging and its repost and add actions, answers that arrive after a tab switch
 * or after a return from the edit screen, the edit form's title and date checks and an upload with
 * a picture, the second-password prompt when editing, and the preview. Each test logs in first,
 * drives the views directly, and checks both what the screens show and the rows the server stored
 * in its discounts table.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.calmevio.orderapp.activity.DiscountActivity;
import com.calmevio.orderapp.activity.EditDiscountInfoActivity;
import com.calmevio.orderapp.activity.ViewDiscountInfoActivity;
import com.calmevio.orderapp.model.DiscountBO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Every test gets a fresh server and reset App fields from AppTestCase.
 */
public class DiscountTest extends AppTestCase {




	/** Picks a date some days from today in the date dialog that the field opens. */
	private static String pickDate(EditDiscountInfoActivity edit, int field, int daysFromToday) {
		// Clicking the date field opens a DatePickerDialog, which then is the latest dialog
		// ShadowDialog reports.
		edit.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromToday);
		// Calendar and updateDate both count months from zero, so the month passes through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that the screen's date check, field update or toast happens before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		// Month plus one gives the yyyy-MM-dd text the field shows; for example, Calendar.MONTH 2
		// formats as "-03-".
		return String.format("%d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
	}

	private JsonObject lastDiscount() {
		// The last row of the table, where a newly added discount is expected.
		return server.table("discounts").get(server.table("discounts").size() - 1).getAsJsonObject();
	}

	@Test
	public void theThreeTabsListTheirDiscountsTenAPage() throws Exception {
		logIn();
		DiscountActivity discounts = start(DiscountActivity.class, null);
		ListView inEffect = (ListView) discounts.findViewById(R.id.in_effect_lv);
		// The first page holds ten rows.
		waitForRows(inEffect, 10);
		// Rows in effect offer the edit action; the label keeps its two inner spaces.
		assertEquals("编  辑", ((android.widget.Button) row(inEffect, 0).findViewById(R.id.action_btn)).getText().toString());
		scrollToEnd(inEffect);
		// Scrolling to the footer loads the second page, which brings the total to 12, after which
		// the footer shows the no-more-data text.
		waitForRows(inEffect, 12);
		assertEquals(discounts.getString(R.string.no_more_data), text(discounts, R.id.listview_foot_more_tv));

		// A past end date on the first twelve discounts moves them into the expired tab the next
		// time it loads.
		for (int i = 0; i < 12; i++) {
			server.table("discounts").get(i).getAsJsonObject().addProperty("discountEndDate", "2020-01-01");
		}
		TabHost tabs = (TabHost) discounts.findViewById(android.R.id.tabhost);
		// Tab 1 is the expired list.
		tabs.setCurrentTab(1);
		ListView expired = (ListView) discounts.findViewById(R.id.un_effect_lv);
		waitForRows(expired, 10);
		View repost = row(expired, 0).findViewById(R.id.action_btn);
		assertEquals("再次发布", ((android.widget.Button) repost).getText().toString());
		// Repost opens the edit screen with the row's DiscountBO as the "discountBO" extra.
		repost.performClick();
		Intent intent = nextStarted(discounts);
		assertEquals(EditDiscountInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("满50减5", ((DiscountBO) intent.getSerializableExtra("discountBO")).getDiscountTitle());
		scrollToEnd(expired);
		// The expired tab's second page raises its rows to 14.
		waitForRows(expired, 14);

		// The pending tab asks for its own first page, not the expired tab's second.
		tabs.setCurrentTab(2);
		ListView pending = (ListView) discounts.findViewById(R.id.check_pending_lv);
		waitForRows(pending, 1);
		// Pending rows show no action button.
		assertFalse(shown(row(pending, 0).findViewById(R.id.action_btn)));

		// The add button opens the edit screen with no discount extra.
		discounts.findViewById(R.id.add_discount).performClick();
		assertEquals(EditDiscountInfoActivity.class.getName(), nextStarted(discounts).getComponent().getClassName());
	}

	@Test
	public void aPageAnsweredAfterTheTabChangedAndAReturnFromTheEditScreenStayInTheirTabs() throws Exception {
		logIn();
		ActivityController<DiscountActivity> controller;
		// the server answers only when the lock is let go: both pages are answered after the switch
		synchronized (server) {
			// The screen's setup and the switch to tab 2 both happen while this thread holds the
			// server's lock.
			controller = Robolectric.buildActivity(DiscountActivity.class).setup();
			((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		}
		DiscountActivity discounts = controller.get();
		ListView inEffect = (ListView) discounts.findViewById(R.id.in_effect_lv);
		ListView pending = (ListView) discounts.findViewById(R.id.check_pending_lv);
		// Each answer must land in the list whose tab asked for it: one row in pending and ten in
		// effect.
		waitForRows(pending, 1);
		waitForRows(inEffect, 10);
		// Lays out a pending row so the pending list's footer is in place before the comparison.
		row(pending, 0);
		// Each list needs its own footer view; one view can have only one parent.
		assertNotSame(inEffect.findViewById(R.id.listview_foot_more_tv), pending.findViewById(R.id.listview_foot_more_tv));

		// Leaves for the edit screen, so that the following stop and restart act like a return
		// from it.
		discounts.findViewById(R.id.add_discount).performClick();
		synchronized (server) {
			// The restart and a layout pass both happen inside the lock, so the reload is answered
			// only after that layout.
			controller.pause().stop().restart();
			// a layout pass before the reload is answered
			pending.layout(pending.getLeft(), pending.getTop(), pending.getRight(), pending.getBottom() + 1);
		}
		// Resumes after the lock is released; once the reload is answered, pending must again show
		// exactly one row.
		controller.resume();
		waitForRows(pending, 1);
	}

	@Test
	public void addWithAPictureAfterTheTitleAndDateChecks() throws Exception {
		logIn();
		EditDiscountInfoActivity edit = start(EditDiscountInfoActivity.class, null);
		edit.findViewById(R.id.post_btn).performClick();
		// An empty form fails the title check first.
		assertEquals("请输入优惠标题！", ShadowToast.getTextOfLatestToast());
		setText(edit, R.id.discount_title, "周末特价");
		setText(edit, R.id.discount_content, "周末水果九折");
		edit.findViewById(R.id.post_btn).performClick();
		// With a title and content filled in, the missing begin date is reported next.
		assertEquals("请选择优惠起始时间", ShadowToast.getTextOfLatestToast());

		pickDate(edit, R.id.discount_time_end, -1);
		// An end date of yesterday is refused with a toast.
		assertEquals("结束时间不能小于今天！", ShadowToast.getTextOfLatestToast());
		String end = pickDate(edit, R.id.discount_time_end, 5);
		// An end date five days ahead is accepted and shown in the field.
		assertEquals(end, text(edit, R.id.discount_time_end));
		pickDate(edit, R.id.discount_time_begin, 6);
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		// A begin date after the end date is refused, and the begin field stays empty.
		assertEquals("", text(edit, R.id.discount_time_begin));
		String begin = pickDate(edit, R.id.discount_time_begin, 1);
		pickDate(edit, R.id.discount_time_end, 0);
		// Moving the end to today, before tomorrow's begin date, is refused, and the earlier end
		// date stays.
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(end, text(edit, R.id.discount_time_end));

		// Puts a picture on the discount image view using ProductTest's helper.
		ProductTest.pickPicture(edit, edit.findViewById(R.id.discount_img));
		edit.findViewById(R.id.post_btn).performClick();
		waitForToast("优惠信息发布成功！");
		// The success toast comes first, then the screen finishes.
		assertTrue(edit.isFinishing());
		JsonObject added = lastDiscount();
		assertEquals("周末特价", added.get("discountTitle").getAsString());
		assertEquals(begin, added.get("discountBeginDate").getAsString());
		// A new discount is stored with status 1.
		assertEquals(1, added.get("discountStatus").getAsInt());
		// The photo field holds a path under /files/, which shows the picture reached the server
		// as a file.
		assertTrue(added.get("discountPhoto").getAsString().contains("/files/"));
	}

	@Test
	public void editAsksThePasswordAgainWhenSecondPasswordIsOn() throws Exception {
		logIn();
		// Turns the second-password check on; AppTestCase doesn't reset this field, so the test
		// turns it off again at the end.
		App.isAgainPwd = true;
		DiscountBO discount = new DiscountBO();
		discount.setDiscountId("301");
		discount.setDiscountTitle("满50减5");
		discount.setDiscountBeginDate("2026-12-01");
		discount.setDiscountEndDate("2099-12-31");
		// A DiscountBO extra opens the form in edit mode, filled in from it.
		EditDiscountInfoActivity edit = start(EditDiscountInfoActivity.class, new Intent().putExtra("discountBO", discount));
		assertEquals("满50减5", text(edit, R.id.discount_title));
		setText(edit, R.id.discount_title, "满50减8");
		// With the check on, posting first opens the password dialog.
		edit.findViewById(R.id.post_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.again_pwd_et)).setText("000000");
		dialog.findViewById(R.id.confirm_btn).performClick();
		// A wrong password shows an error toast and leaves the dialog open.
		assertEquals("请输入的密码不正确，请重输...", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.again_pwd_et)).setText("123456");
		// The password saved by logIn is accepted, and the edit is posted.
		dialog.findViewById(R.id.confirm_btn).performClick();
		waitForToast("优惠信息发布成功！");
		// The first row of the discounts table is where the edited discount is expected; its
		// status is 1 again.
		JsonObject edited = server.table("discounts").get(0).getAsJsonObject();
		assertEquals("满50减8", edited.get("discountTitle").getAsString());
		assertEquals(1, edited.get("discountStatus").getAsInt());
		// Turned off so that later tests start with the check off.
		App.isAgainPwd = false;
	}

	@Test
	public void previewShowsTheEnteredDiscount() throws Exception {
		logIn();
		EditDiscountInfoActivity edit = start(EditDiscountInfoActivity.class, null);
		setText(edit, R.id.discount_title, "周末特价");
		setText(edit, R.id.discount_content, "周末水果九折");
		// Begin today, end three days later.
		String begin = pickDate(edit, R.id.discount_time_begin, 0);
		String end = pickDate(edit, R.id.discount_time_end, 3);
		ProductTest.pickPicture(edit, edit.findViewById(R.id.discount_img));
		edit.findViewById(R.id.preview_btn).performClick();
		Intent intent = nextStarted(edit);
		// The picture travels to the preview as a Parcelable extra named "bitMap".
		assertNotNull(intent.getParcelableExtra("bitMap"));
		// The preview is started by hand with the captured intent.
		ViewDiscountInfoActivity view = start(ViewDiscountInfoActivity.class, intent);
		assertEquals("周末特价", text(view, R.id.discount_title_tv));
		assertEquals("周末水果九折", text(view, R.id.discount_desc_tv));
		// The preview shows the begin and end dates joined by the separator.
		assertEquals(begin + " 至 " + end, text(view, R.id.validate_tv));
		assertTrue(shown(view.findViewById(R.id.discount_iv)));
	}
}
