/*
 * Shows a paged list of the current store's orders for one status, taken from the "orderType"
 * intent extra. Each onStart resets to page 1, clears the list and fetches it again. Each server
 * reply is decoded, parsed into a MessageBO and then into OrderBO rows, and hasOrderDataGet or
 * noOrderDataGet updates the list, empty view and footer. When the user stops scrolling with the
 * footer in view, the next page is requested, unless the footer already says there is no more data
 * or its progress spinner shows a request in flight. Tapping a row opens OrderDetailActivity with
 * that order.
 */
package com.calmevio.orderapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.reflect.TypeToken;
import com.calmevio.orderapp.activity.OrderDetailActivity;
import com.calmevio.orderapp.adapter.OrderAdapter;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.OrderBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.receiver.RepeatingAlarm;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView orderListView;
	private OrderAdapter orderAdapter;
	private List<OrderBO> orderList = new ArrayList<OrderBO>();
	/**
	 * Defaults to 1 when the extra is missing; values outside 1 to 3 get the unprocessed title but
	 * are sent to the server unchanged.
	 */
	private int orderType = 1;// 订单查询类型(1:未处理;2:待送货;3:已完成)
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();
	/**
	 * Also the last-page test: a reply shorter than this sets the footer to "no more".
	 */
	private int perPage = 10;// 一页显示的数量
	/**
	 * Page numbers start at 1; onStart resets it and the scroll listener increments it before each
	 * fetch.
	 */
	private int currentPage = 1;// 当前页
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	protected View lvFootLayout;
	protected ProgressBar lvFootProgress;// 进度加载圈
	protected TextView lvFootTextView;// 列表数据加载类型标识 	
	
	@Override
	protected void initActivity() {
		// The layout must be set before initTitlebar and initWidget, because both look up views in
		// it.
		setContentView(R.layout.order_layout);
		orderType = getIntent().getIntExtra("orderType", 1);
		initTitlebar();
		initWidget();
		// Only the unprocessed-orders screen cancels the repeating alarm.
		if (orderType == 1) {
			/*--------[闹钟推送:传入定时器的ACTION/指定接收定时器的地方,找ACTION就会找到Mainifest中的Receiver添加ACTION]----------*/
			Intent intent = new Intent(this, RepeatingAlarm.class);
			intent.setAction("repeating");
			// AlarmManager.cancel matches by the intent's action and component plus request code
			// 0, so these must equal those used when the alarm was scheduled.
			PendingIntent sender = PendingIntent.getBroadcast(OrderActivity.this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarm.cancel(sender);
			/*-------------------[结束闹钟推送]---------------------*/
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on first display and on every return to this screen, so the list is
		// reloaded from page 1 each time.
		progressLayout.setVisibility(View.VISIBLE);
		orderListView.setVisibility(View.GONE);
		currentPage = 1;
		orderList.clear();
		// Notifying after clear stops the adapter from drawing rows that no longer exist while the
		// request runs.
		orderAdapter.notifyDataSetChanged();
		asyncGetOrderList();		
	}
	
	private void initWidget() {
		lvFootLayout =LayoutInflater.from(this).inflate(R.layout.more_listview_footer, null);
		lvFootProgress = (ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);//进度圈
		lvFootTextView = (TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);//加载标记
		// The spinner starts hidden; the scroll listener treats a visible spinner as a page
		// request in progress.
		lvFootProgress.setVisibility(View.GONE);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.order_nodata_layout);
		orderListView = (ListView) findViewById(R.id.order_list);
		// The footer is added before setAdapter, which older ListView versions require.
		orderListView.addFooterView(lvFootLayout);

		orderAdapter = new OrderAdapter(this, orderList);
		orderListView.setAdapter(orderAdapter);
		noDataLayout.setVisibility(View.GONE);
		orderListView.setOnItemClickListener(onItemClickListener);
		orderListView.setOnScrollListener(onScrollListener);
	}

	private void initTitlebar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle(getTitleByOrderType(), OrderActivity.this);
		mTitleBar.addBackTitleBtn(this);
	}

	private void asyncGetOrderList() {
		// paramMap is a reused field, so it is cleared and each request sends only these four
		// keys.
		paramMap.clear();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("perPage", perPage);
		paramMap.put("orderType", orderType);
		paramMap.put("page", currentPage);
		
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ORDER_LIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				// The full-screen progress is hidden whatever the reply holds.
				progressLayout.setVisibility(View.GONE);

				// Only non-empty text is decoded; an empty or null reply goes straight to the
				// parser.
				if (!TextUtils.isEmpty(text)) {
					text = ParamUtil.unicodeToChinese(text);
				}
				MessageBO messageBO = HttpUtil.getObjectFromGson(text, MessageBO.class);

				// A null parse result or a resultId of 0 or less counts the same as an empty page.
				if (messageBO != null && messageBO.getResultId() > 0) {
					List<OrderBO> list = HttpUtil.getListFromGson(messageBO.getResultData(),new TypeToken<List<OrderBO>>() {}.getType());

					if (list != null && list.size() > 0) {

						hasOrderDataGet(list);

					} else {

						noOrderDataGet();

					}
				} else {

					noOrderDataGet();

				}
			}

		});
	}

	/**
	 * 根据订单类型获取标题
	 * @return
	 */
	private String getTitleByOrderType() {
		// Unknown order types fall back to the unprocessed-orders title.
		String titleString;
		switch (orderType) {
		case 1:
			titleString = "未处理订单";
			break;

		case 2:
			titleString = "待送货订单";
			break;

		case 3:
			titleString = "已完成订单";
			break;

		default:
			titleString = "未处理订单";
			break;
		}

		return titleString;
	}

	/**
	 * 获取了有订单的情况
	 * @param list
	 */
	private void hasOrderDataGet(List<OrderBO> list) {

		noDataLayout.setVisibility(View.GONE);
		orderListView.setVisibility(View.VISIBLE);
		// Pages are appended, so rows build up across scroll loads; only the clear in onStart
		// removes earlier pages.
		orderList.addAll(list);
		orderAdapter.notifyDataSetChanged();

		// A short page is the last one. With 23 orders, pages return 10, 10, 3, and the third
		// sets "no more". With exactly 20, page 3 comes back empty and
		// noOrderDataGet sets it.
		if (list.size() < perPage) {
			lvFootLayout.setVisibility(View.VISIBLE);
			lvFootProgress.setVisibility(View.GONE);
			lvFootTextView.setText(getString(R.string.no_more_data));
		} else {
			lvFootLayout.setVisibility(View.VISIBLE);
			lvFootProgress.setVisibility(View.GONE);
			lvFootTextView.setText(getString(R.string.more_data));
		}
	}

	/**
	 * 未获取到订单的情况
	 */
	private void noOrderDataGet() {
		// With earlier pages shown, an empty reply marks the end by setting the footer text, which
		// blocks more loads; with no rows at all, the empty view replaces the list.
		if (orderList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			orderListView.setVisibility(View.VISIBLE);
			lvFootLayout.setVisibility(View.VISIBLE);
			lvFootProgress.setVisibility(View.GONE);
			lvFootTextView.setText(getString(R.string.no_more_data));

		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		Intent intent;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This skips the footer row, whose position equals orderList.size(): with 10 orders
			// the footer is position 10, and 9 >= 10 is false.
			if (orderList.size() - 1 >= position) {
				intent = new Intent(OrderActivity.this,OrderDetailActivity.class);
					// putExtra takes the OrderBO as a Serializable or Parcelable under
					// OrderBO.TAG, the key OrderDetailActivity must read.
					intent.putExtra(OrderBO.TAG, orderList.get(position));
					UIHelperUtil.startActivity(OrderActivity.this, intent);
			}
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this holds only when the footer row is the last
			// visible item.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// The footer text doubles as the end-of-data flag; changing the string resource
				// text changes this check. The footer progress shows while a page is on its way.
				if (lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data))
						|| lvFootProgress.getVisibility() == View.VISIBLE) {
				} else {
					// currentPage is raised before the request because asyncGetOrderList reads it
					// into the "page" parameter.
					currentPage++;
					lvFootLayout.setVisibility(View.VISIBLE);
					lvFootProgress.setVisibility(View.VISIBLE);
					asyncGetOrderList();
					// Moves the selection to the row just above the last visible one.
					orderListView.setSelection(view.getLastVisiblePosition() - 1);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

}
