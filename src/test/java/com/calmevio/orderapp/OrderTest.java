/*
 * Checks the store's order screens against the fake server: the paged lists of today's orders, the
 * list of a single order type, and the order detail with its accept, refuse, deliver and call
 * actions. Tests read order states straight from the server's orders table through state(), so a
 * change of state is checked where it is stored, not only on screen. Where the server's answer
 * must arrive at a given moment, the test holds the server's monitor: requests made inside the
 * synchronized block are answered only after it ends. openDetail builds each detail screen from
 * the server's own row, as a list tap would.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.calmevio.orderapp.activity.HomeActivity;
import com.calmevio.orderapp.activity.OrderDetailActivity;
import com.calmevio.orderapp.activity.TodayOrderActivity;
import com.calmevio.orderapp.model.OrderBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class OrderTest extends AppTestCase {




	/**
	 * Scans the orders table by orderId and returns the orderState as a string, or null when no
	 * row has that id.
	 */
	private String state(int orderId) {
		for (com.google.gson.JsonElement e : server.table("orders")) {
			if (e.getAsJsonObject().get("orderId").getAsInt() == orderId) {
				return e.getAsJsonObject().get("orderState").getAsString();
			}
		}
		return null;
	}

	/**
	 * Starts with an OrderBO holding only the id. If the table has a matching row, Gson replaces
	 * it with the full record, and the last match wins on duplicate ids.
	 */
	private OrderDetailActivity openDetail(int orderId) throws Exception {
		OrderBO order = new OrderBO();
		order.setOrderId(orderId);
		for (com.google.gson.JsonElement e : server.table("orders")) {
			if (e.getAsJsonObject().get("orderId").getAsInt() == orderId) {
				order = new com.google.gson.Gson().fromJson(e, OrderBO.class);
			}
		}
		final OrderDetailActivity detail = start(OrderDetailActivity.class,
				new Intent().putExtra(OrderBO.TAG, order));
		// The detail screen shows its totals only once it has loaded, so a non-empty total
		// quantity marks the end of the load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.total_num).length() > 0;
			}
		});
		return detail;
	}

	@Test
	public void todayOrdersPageTenAtATimeAndSwitchingTabsLoadsThem() throws Exception {
		logIn();
		HomeActivity home = start(HomeActivity.class, null);
		home.findViewById(R.id.unhandel_order).performClick();
		Intent intent = nextStarted(home);
		// The unhandled-orders button opens today's orders on tab 0; the test passes that same
		// intent on to start the screen.
		assertEquals(0, intent.getIntExtra("index", -1));
		TodayOrderActivity today = start(TodayOrderActivity.class, intent);

		ListView pending = (ListView) today.findViewById(R.id.pending_handle_lv);
		// Pages hold ten rows, so the first answer fills ten and the footer still offers more.
		waitForRows(pending, 10);
		assertEquals("NO202612150013", ((OrderBO) pending.getItemAtPosition(0)).getOrderNo());
		assertEquals(today.getString(R.string.more_data), text(today, R.id.listview_foot_more_tv));
		// Scrolling to the last row asks for page two, which brings only the remaining three (13
		// rows in all). A page shorter than ten turns the footer to no_more_data.
		scrollToEnd(pending);
		waitForRows(pending, 13);
		assertEquals(today.getString(R.string.no_more_data), text(today, R.id.listview_foot_more_tv));

		((TabHost) today.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView waiting = (ListView) today.findViewById(R.id.pending_send_lv);
		waitForRows(waiting, 2);

		waiting.performItemClick(waiting.getChildAt(0), 0, 0);
		Intent detail = nextStarted(today);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a row starts the detail with the row's order serialized under OrderBO.TAG; 5015
		// is the first order in this tab.
		assertEquals(5015, ((OrderBO) detail.getSerializableExtra(OrderBO.TAG)).getOrderId());
	}

	@Test
	public void aPageAnsweredAfterTheTabChangedAndAReturnFromTheDetailStayInTheirTabs() throws Exception {
		logIn();
		ActivityController<TodayOrderActivity> controller;
		// the server answers only when the lock is let go: both pages are answered after the switch
		synchronized (server) {
			// Both first-page requests, for tab 0 and for tab 1, are made inside the lock, so both
			// answers arrive after the tab has changed. Each must still land in its own list.
			controller = Robolectric.buildActivity(TodayOrderActivity.class).setup();
			((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		}
		TodayOrderActivity today = controller.get();
		ListView pending = (ListView) today.findViewById(R.id.pending_handle_lv);
		ListView waiting = (ListView) today.findViewById(R.id.pending_send_lv);
		waitForRows(waiting, 2);
		waitForRows(pending, 10);
		row(waiting, 0);
		// Each list has its own footer view. Sharing one would let a page's footer text show up in
		// the other tab.
		assertNotSame(pending.findViewById(R.id.listview_foot_more_tv), waiting.findViewById(R.id.listview_foot_more_tv));

		synchronized (server) {
			// Stopping and restarting, as on a return from the detail, starts a reload. The layout
			// pass inside the lock runs while that reload is still unanswered.
			controller.pause().stop().restart();
			// a layout pass before the reload is answered
			waiting.layout(waiting.getLeft(), waiting.getTop(), waiting.getRight(), waiting.getBottom() + 1);
		}
		// The list must come back with its two rows, without the reload losing or doubling them.
		controller.resume();
		waitForRows(waiting, 2);
	}

	@Test
	public void aTabWithNoOrdersShowsItsNoDataLayout() throws Exception {
		logIn();
		// Store 2 and tab index 3 open the finished tab for a store with no finished orders.
		App.storeBo.setStoreId(2);
		final TodayOrderActivity today = start(TodayOrderActivity.class, new Intent().putExtra("index", 3));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the tab's answer, after which the empty-state layout is shown in place
				// of the list.
				return shown(today.findViewById(R.id.finished_nodata_layout));
			}
		});
		assertFalse(shown(today.findViewById(R.id.finished_lv)));
	}

	@Test
	public void orderActivityListsOneTypeTitledByIt() throws Exception {
		logIn();
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class,
				new Intent().putExtra("orderType", 2)).setup();
		OrderActivity orders = controller.get();
		assertEquals("待送货订单", text(orders, R.id.center_titlebar_tv));
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		waitForRows(list, 2);
		// Two rows make less than a full page, so the footer reads no_more_data straight away.
		assertEquals(orders.getString(R.string.no_more_data), text(orders, R.id.listview_foot_more_tv));

		// back from an order's detail, a layout pass comes before the reload is answered
		row(list, 0);
		// Stopped and restarted under the lock, so the layout pass comes before the reload is
		// answered, as when returning from an order's detail.
		synchronized (server) {
			controller.pause().stop().restart();
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		}
		controller.resume();
		waitForRows(list, 2);
	}

	@Test
	public void detailShowsTheOrderWithItsTotalsAndStateButtons() throws Exception {
		logIn();
		OrderDetailActivity detail = openDetail(5001);
		assertEquals("张三", text(detail, R.id.customer_name));
		assertEquals("人民路1号", text(detail, R.id.customer_addr));
		assertEquals("NO202612150001", text(detail, R.id.order_no));
		// The total quantity is a plain count, while the money is formatted with the currency sign
		// and two decimals.
		assertEquals("3", text(detail, R.id.total_num));
		assertEquals("￥9.50", text(detail, R.id.total_money));
		assertTrue(shown(detail.findViewById(R.id.left_btn)));
		assertTrue(shown(detail.findViewById(R.id.right_btn)));
		// A new order offers left (refuse) and right (accept), but no centre (deliver) button.
		assertFalse(shown(detail.findViewById(R.id.center_btn)));

		OrderDetailActivity refused = openDetail(5016);
		assertTrue(shown(refused.findViewById(R.id.reject_linearlayout)));
		assertEquals("商品已售完", text(refused, R.id.reject_reason));
		// An order that has been refused shows its reason and no accept button.
		assertFalse(shown(refused.findViewById(R.id.right_btn)));
	}

	@Test
	public void acceptMovesTheOrderToWaitingAndClosesAndAStaleOrderShowsTheServerMessage() throws Exception {
		logIn();
		OrderDetailActivity detail = openDetail(5001);
		// A second screen on the same order keeps the state it loaded, so it goes stale once the
		// first screen acts.
		OrderDetailActivity stale = openDetail(5001);
		detail.findViewById(R.id.right_btn).performClick();
		waitForToast("操作成功！");
		assertTrue(detail.isFinishing());
		// Accepting moves the server's row from its starting state to "5" and closes the screen.
		assertEquals("5", state(5001));

		stale.findViewById(R.id.right_btn).performClick();
		// The stale screen still offers accept. The server refuses it, its message is shown, and
		// the screen stays open.
		waitForToast("订单当前状态不能进行此操作");
		assertFalse(stale.isFinishing());
	}

	@Test
	public void refuseAsksAReasonAndRefusesAnEmptyOne() throws Exception {
		logIn();
		OrderDetailActivity detail = openDetail(5002);
		detail.findViewById(R.id.left_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the dialog's second button (labelled 确定) submits the reason
		dialog.findViewById(R.id.cancel_btn).performClick();
		// An empty reason is stopped before any request is sent, so the server still holds state
		// "1".
		waitForToast("拒绝理由不能为空，请重输...");
		assertEquals("1", state(5002));

		((android.widget.EditText) dialog.findViewById(R.id.again_pwd_et)).setText("今天不送货");
		// A non-empty reason is sent: the order moves to "4" and the detail closes.
		dialog.findViewById(R.id.cancel_btn).performClick();
		waitForToast("操作成功！");
		assertEquals("4", state(5002));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void deliverMovesAWaitingOrderOn() throws Exception {
		logIn();
		OrderDetailActivity detail = openDetail(5014);
		// Only an order waiting for delivery shows the centre button; pressing it moves the order
		// to "6".
		assertTrue(shown(detail.findViewById(R.id.center_btn)));
		detail.findViewById(R.id.center_btn).performClick();
		waitForToast("操作成功！");
		assertEquals("6", state(5014));
	}

	@Test
	public void thePhoneButtonCallsTheCustomerAndBackReturnsHomeAfterAPush() throws Exception {
		logIn();
		OrderDetailActivity detail = openDetail(5001);
		detail.findViewById(R.id.right_titlebar_layout).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the customer number on the order, as a tel: URI with ACTION_CALL.
		assertEquals("tel:13611112222", call.getDataString());

		// App.isOrder marks a detail opened from a push. With it set, back starts HomeActivity
		// instead of only closing, and clears the flag.
		App.isOrder = true;
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertFalse(App.isOrder);
	}
}
