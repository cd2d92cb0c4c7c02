/*
 * Shows a store's discounts in three tabs: in use, overdue and pending review. Each tab has its
 * own list, adapter, page counter, loading layout, no-data layout and footer. onStart empties the
 * lists and fetches the current tab. Switching to an empty tab fetches it, and scrolling to the
 * bottom fetches the next page. Three footer fields are shared and point at the current tab's
 * footer through setFootLayout. asyncGetDiscountInfo captures those fields with queryType and
 * writes the reply's end-of-data text into that footer, which the scroll listener later reads to
 * decide whether to request more.
 */
package com.calmevio.orderapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.reflect.TypeToken;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.adapter.DiscountAdapter;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.DiscountBO;
import com.calmevio.orderapp.model.DiscountStateEnum;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscountActivity extends Activity{
	
	private TitleBar titleBar;
	private TabHost tabHost;
	private TabWidget  tabWidget;
	/**
	 * Selects which tab the next request serves; it starts at inuse because the first tab added is
	 * the one shown first.
	 */
	private DiscountStateEnum queryType=DiscountStateEnum.inuse;
	/**
	 * Sent as the page size and also used as the end-of-data threshold: a page shorter than this
	 * means there is nothing more to load.
	 */
	private int perPage = 10;
	/**
	 * Reused for every request, so each call overwrites storeId, perPage and page. status is
	 * written only for the three handled states.
	 */
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();
	private ListView validateListView;
	private DiscountAdapter validateDiscountAdapter;
	private List<DiscountBO> validateDiscountList=new ArrayList<DiscountBO>();
	private int validateCurrentPage = 1;
	private ListView invalidateListView;
	private List<DiscountBO> invalidateDiscountList=new ArrayList<DiscountBO>();
	private LinearLayout addNewDiscountLayout;
	private DiscountAdapter invalidateDiscountAdapter;
	private int invalidateCurrentPage = 1;
	private int checkPendingCurrentPage = 1;
	/**
	 * These three fields point at the footer of whichever list setFootLayout was last given, not
	 * at one fixed footer.
	 */
	protected View lvFootLayout;
	protected TextView lvFootTextView;
	protected ProgressBar lvFootProgress;
	private LinearLayout validateLoadingLayout;
	private LinearLayout invalidateLoadingLayout;
	private ListView checkPendingListView;
	private LinearLayout checkPendingLoadingLayout;
	private DiscountAdapter checkPendingDiscountAdapter;
	private List<DiscountBO>  checkPendingDiscountList=new ArrayList<DiscountBO>();
	private LinearLayout noValidateDataLayout;
	private LinearLayout noInvalidateDataLayout;
	private LinearLayout noCheckPendingDataLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleBar and initWidget, since both look up views in
		// it.
		setContentView(R.layout.discount_layout);
		initTitleBar();
		initWidget();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//刷新列表
		validateDiscountList.clear();
		invalidateDiscountList.clear();
		checkPendingDiscountList.clear();
		validateDiscountAdapter.notifyDataSetChanged();
		invalidateDiscountAdapter.notifyDataSetChanged();
		checkPendingDiscountAdapter.notifyDataSetChanged();
		validateCurrentPage=1;
		invalidateCurrentPage=1;
		checkPendingCurrentPage=1;
		// Fetches only the current tab. The other tabs are now empty, so the tab listener fetches
		// them when they are selected.
		asyncGetDiscountInfo();
	}

	/**
	 * Fills the in-use list with eleven items of status 3 and the overdue list with eleven of
	 * status 4, matching the status codes that asyncGetDiscountInfo sends for those tabs.
	 */
	private void generateTestData() {
		for (int i = 0; i < 11; i++) {
			DiscountBO discount=new DiscountBO();
			discount.setDiscountId(i+"");
			discount.setDiscountTitle("优惠"+i);
			discount.setDiscountBeginDate("2013-04-01");
			discount.setDiscountEndDate("2013-05-01");
			discount.setDiscountStatus(3);
			discount.setDiscountContent("优惠大酬宾啊，跳楼价啊，走过路过不要错过，机不可失，失不再来");
			validateDiscountList.add(discount);	
		}
		
		for (int i = 0; i < 11; i++) {
			DiscountBO discount=new DiscountBO();
			discount.setDiscountId(i+"");
			discount.setDiscountTitle("优惠"+i);
			discount.setDiscountBeginDate("2013-04-01");
			discount.setDiscountEndDate("2013-05-01");
			discount.setDiscountStatus(4);
			discount.setDiscountContent("优惠大酬宾啊，跳楼价啊，走过路过不要错过，机不可失，失不再来");
			invalidateDiscountList.add(discount);	
		}
	}

	private void initTitleBar() {
		titleBar=(TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("优惠管理", this);
		titleBar.addBackTitleBtn(this);
		
	}
	
	//初始化控件资源
	private void initWidget() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById needs setup() before addTab can be called.
		tabHost.setup();
		//添加选项卡
		RelativeLayout tabIndicate=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TextView textView=(TextView) tabIndicate.findViewById(R.id.tv_title);
		textView.setText("目前有效优惠");
		tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.tab_content_layout1).setIndicator(tabIndicate));
		//添加选项卡
		RelativeLayout tabIndicate2=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TextView textView2=(TextView) tabIndicate2.findViewById(R.id.tv_title);
		textView2.setText("已过期优惠");
		tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.tab_content_layout2).setIndicator(tabIndicate2));
		//添加选项卡
		RelativeLayout tabIndicate3=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TextView textView3=(TextView) tabIndicate3.findViewById(R.id.tv_title);
		textView3.setText("待审核优惠");
		tabHost.addTab(tabHost.newTabSpec("tab3").setContent(R.id.tab_content_layout3).setIndicator(tabIndicate3));
		tabHost.setOnTabChangedListener(onTabChangeListener);
		tabWidget=tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
		    View view = tabWidget.getChildTabViewAt(i);
		    // Gives every indicator a fixed height of 70 pixels.
		    view.getLayoutParams().height = 70;// 是具体数值而非WRAP_CONTENT和FILL_PARENT
		}
		
		
		//增加优惠
		addNewDiscountLayout=(LinearLayout) findViewById(R.id.add_discount);
		addNewDiscountLayout.setOnClickListener(onClickListener);
		//初始化目前有效优惠
		validateListView=(ListView) findViewById(R.id.in_effect_lv);
		validateLoadingLayout=(LinearLayout)findViewById(R.id.in_effect_progress_layout);
		noValidateDataLayout=(LinearLayout) findViewById(R.id.in_effect_nodata_layout);
		// The no-data layouts stay hidden until a reply brings no data for a list that is still
		// empty.
		noValidateDataLayout.setVisibility(View.GONE);
		// On older Android versions a footer must be added before setAdapter, so initFootLayout
		// runs first; it also stores the footer in the list's tag.
		validateListView.addFooterView(initFootLayout(validateListView));//增加脚布局
		validateDiscountAdapter = new DiscountAdapter(validateDiscountList,this);
		validateListView.setAdapter(validateDiscountAdapter);
		validateListView.setVisibility(View.VISIBLE);
		validateListView.setOnScrollListener(onScrollListener);
		
		//初始化已过期优惠
		invalidateListView=(ListView) findViewById(R.id.un_effect_lv);
		invalidateLoadingLayout=(LinearLayout)findViewById(R.id.un_effect_progress_layout);
		noInvalidateDataLayout=(LinearLayout) findViewById(R.id.un_effect_nodata_layout);
		noInvalidateDataLayout.setVisibility(View.GONE);
		invalidateListView.addFooterView(initFootLayout(invalidateListView));//增加脚布局
		invalidateDiscountAdapter = new DiscountAdapter(invalidateDiscountList,this);
		invalidateListView.setAdapter(invalidateDiscountAdapter);
		invalidateListView.setVisibility(View.VISIBLE);
		invalidateListView.setOnScrollListener(onScrollListener);
						
        //初始化待审核优惠
		checkPendingListView=(ListView) findViewById(R.id.check_pending_lv);
		checkPendingLoadingLayout=(LinearLayout)findViewById(R.id.check_pending_progress_layout);
		noCheckPendingDataLayout=(LinearLayout) findViewById(R.id.check_pending_nodata_layout);
		noCheckPendingDataLayout.setVisibility(View.GONE);
		checkPendingListView.addFooterView(initFootLayout(checkPendingListView));//增加脚布局
		checkPendingDiscountAdapter = new DiscountAdapter(checkPendingDiscountList,this);
		checkPendingListView.setAdapter(checkPendingDiscountAdapter);
		// The pending list starts hidden and is shown by its first successful reply.
		checkPendingListView.setVisibility(View.GONE);
		checkPendingListView.setOnScrollListener(onScrollListener);
		// After the three initFootLayout calls, the footer fields point at the pending list's
		// footer; this points them back at the first tab's footer, since that tab is shown first.
		setFootLayout(validateListView);
	}

	//初始加载加载更多显示布局：每个列表一个（一个视图只能在一个列表里），存在列表的 tag 里
	private View initFootLayout(ListView listView) {
		// Storing the footer as the list's tag lets setFootLayout find it again later. The footer
		// and its progress bar stay hidden until a fetch shows them.
		listView.setTag(LayoutInflater.from(this).inflate(R.layout.more_listview_footer, null));
		setFootLayout(listView);
		lvFootProgress.setVisibility(View.GONE);
		lvFootLayout.setVisibility(View.GONE);
		return lvFootLayout;
	}

	//脚布局字段指向该列表的脚布局
	private void setFootLayout(ListView listView) {
		// Works only for a list that initFootLayout has already tagged; any other tag would fail
		// the cast or the lookups below.
		lvFootLayout=(View) listView.getTag();
		lvFootProgress=(ProgressBar)  lvFootLayout.findViewById(R.id.listview_foot_progress);
		lvFootTextView=(TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
	}

	//选项卡改变监听器
	private TabHost.OnTabChangeListener onTabChangeListener=new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			if ("tab1".equals(tabId)) {//目前有效优惠
				queryType=DiscountStateEnum.inuse;
				// Each list has its own footer, which the footer fields now point at; its text is
				// recomputed from that tab's list. An empty list instead triggers a fresh fetch
				// for the new queryType.
				setFootLayout(validateListView);
				if (validateDiscountList.size()<=0) {
					lvFootLayout.setVisibility(View.GONE);
					asyncGetDiscountInfo();
				}else{
					// Example: 7 items, fewer than 10, gives no_more_data, which stops paging; 10
					// or 20 items give more_data, so the next scroll to the bottom asks for
					// another page.
					if (validateDiscountList.size()<perPage&&validateDiscountList.size()>0) {
						lvFootTextView.setText(getString(R.string.no_more_data));//没有更多数据
					}else{
						lvFootTextView.setText(getString(R.string.more_data));//刷新加载更多数据
					}
				}
				
			}else if("tab2".equals(tabId)){//已过期优惠
				queryType=DiscountStateEnum.overdue;
				// Same steps as the first tab, applied to the overdue list and its footer.
				setFootLayout(invalidateListView);
				if (invalidateDiscountList.size()<=0) {
					lvFootLayout.setVisibility(View.GONE);
					asyncGetDiscountInfo();
				}else{
					if (invalidateDiscountList.size()<perPage&&invalidateDiscountList.size()>0) {
						lvFootTextView.setText(getString(R.string.no_more_data));//没有更多数据
					}else{
						lvFootTextView.setText(getString(R.string.more_data));//刷新加载更多数据
					}
				}
			}else if("tab3".equals(tabId)){//待审核优惠
				queryType=DiscountStateEnum.stay;
				// Same steps for the pending list and its footer.
				setFootLayout(checkPendingListView);
				if (checkPendingDiscountList.size()<=0) {
					lvFootLayout.setVisibility(View.GONE);
					asyncGetDiscountInfo();
				}else{
					if (checkPendingDiscountList.size()<perPage&&checkPendingDiscountList.size()>0) {
						lvFootTextView.setText(getString(R.string.no_more_data));//没有更多数据
					}else{
						lvFootTextView.setText(getString(R.string.more_data));//刷新加载更多数据
					}
				}
			}
				
		}
	};

	//列表滚动监听器
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only once scrolling stops, so one fling to the bottom triggers at most one
			// request.
			if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getId()==R.id.in_effect_lv) {//目前有效优惠
					// getCount includes the footer, so this is true only when the footer row is
					// visible. Example: 10 items plus the footer give a count of 11, which matches
					// when the last visible position is 10.
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						// The footer text doubles as the end-of-data flag. Paging stops only while
						// it reads exactly the no_more_data string, so changing that resource or
						// setting the footer text elsewhere changes when more pages are requested.
						// While the footer progress shows, a page is on its way and none is asked.
						if (!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data))&&lvFootProgress.getVisibility()!=View.VISIBLE) {
							// The counter is advanced before the request so that
							// asyncGetDiscountInfo sends the next page number.
							validateCurrentPage=validateCurrentPage+1;
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetDiscountInfo();
							// Scrolls back one row from the bottom, so the footer is no longer the
							// last visible row and resting on it does not fire again at once.
							validateListView.setSelection(view.getLastVisiblePosition()-1);//让listview滚动到指定位置，底部之前的位置
						}
					}
				}else if (view.getId()==R.id.un_effect_lv) {//已过期优惠
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if (!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data))&&lvFootProgress.getVisibility()!=View.VISIBLE) {
							invalidateCurrentPage=invalidateCurrentPage+1;
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetDiscountInfo();
							invalidateListView.setSelection(view.getLastVisiblePosition()-1);//让listview滚动到指定位置，底部之前的位置
						}
					}
				}else if (view.getId()==R.id.check_pending_lv) {//待审核优惠
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if (!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data))&&lvFootProgress.getVisibility()!=View.VISIBLE) {
							checkPendingCurrentPage=checkPendingCurrentPage+1;
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetDiscountInfo();
							checkPendingListView.setSelection(view.getLastVisiblePosition()-1);//让listview滚动到指定位置，底部之前的位置
						}
					}
				}
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	//获取优惠信息
	private void asyncGetDiscountInfo() {
		// The reply goes to the tab and footer of this request, even if the user switches tabs
		// before it arrives.
		final DiscountStateEnum queryType=this.queryType;
		final View lvFootLayout=this.lvFootLayout;
		final ProgressBar lvFootProgress=this.lvFootProgress;
		final TextView lvFootTextView=this.lvFootTextView;
		// App.storeBo must already be set when this runs.
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("perPage", perPage);
		// Each tab pages with its own counter.
		paramMap.put("page", queryType==DiscountStateEnum.inuse?validateCurrentPage:queryType==DiscountStateEnum.stay?checkPendingCurrentPage:invalidateCurrentPage);
		// The server status code is chosen per tab: 3 for in-use, 1 for pending review and 4 for
		// overdue. generateTestData uses 3 and 4 for the same two lists.
		if (queryType==DiscountStateEnum.inuse) {
			paramMap.put("status", 3);
		}else if(queryType==DiscountStateEnum.stay){
			paramMap.put("status", 1);
		}else if(queryType==DiscountStateEnum.overdue){
			paramMap.put("status", 4);
		}
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,ServerInterEnum.GET_DISCOUNT_LIST, paramMap,this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String serverData) {
				// Every reply, whether it succeeds or fails, hides all three loading layouts.
				validateLoadingLayout.setVisibility(View.GONE);
				invalidateLoadingLayout.setVisibility(View.GONE);
				checkPendingLoadingLayout.setVisibility(View.GONE);
				// Null or empty data skips conversion and goes straight to parsing; if that yields
				// no result, the no-data branch below runs.
				if (!TextUtils.isEmpty(serverData)) {
					serverData=ParamUtil.unicodeToChinese(serverData);
				}
				MessageBO result=HttpUtil.getObjectFromGson(serverData, MessageBO.class);
				// A reply counts as successful only when it parses and its resultId is above 0;
				// resultData then holds the discount array.
				if (result!=null&&result.getResultId()>0) {//加载成功
				    List<DiscountBO> discountList= HttpUtil.getListFromGson(result.getResultData(), new TypeToken<List<DiscountBO>>(){}.getType());
				    // Pages are appended, not replaced, so a list grows page by page until onStart
				    // clears it.
				    if (queryType==DiscountStateEnum.inuse) {
				    	validateListView.setVisibility(View.VISIBLE);
				    	validateLoadingLayout.setVisibility(View.GONE);
				    	validateDiscountList.addAll(discountList);
				    	validateDiscountAdapter.notifyDataSetChanged();
					}else if (queryType==DiscountStateEnum.stay) {
						checkPendingListView.setVisibility(View.VISIBLE);
						checkPendingLoadingLayout.setVisibility(View.GONE);
						checkPendingDiscountList.addAll(discountList);
						checkPendingDiscountAdapter.notifyDataSetChanged();
					}else {
						invalidateListView.setVisibility(View.VISIBLE);
						invalidateLoadingLayout.setVisibility(View.GONE);
						invalidateDiscountList.addAll(discountList);
						invalidateDiscountAdapter.notifyDataSetChanged();
					}
					// Writes to the footer captured for this request. Example: a reply of 7 items
					// sets no_more_data; a reply of 10 sets more_data and leaves paging open.
					if (discountList.size()<perPage) {//每次加载少于10条就没有更多数据了，显示“没有更多数据”,而且不显示无数据布局
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.no_more_data));//没有更多数据
					}else{
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.more_data));//刷新加载更多数据
					}
				}else {
					//没有更多数据
					if (queryType==DiscountStateEnum.inuse) {
						if (validateDiscountList.size()<=0) {
							noValidateDataLayout.setVisibility(View.VISIBLE);
						}else{
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.GONE);
							lvFootTextView.setText(getString(R.string.no_more_data));	
						}
					}else if (queryType==DiscountStateEnum.overdue) {
						if (invalidateDiscountList.size()<=0) {
							noInvalidateDataLayout.setVisibility(View.VISIBLE);
						}else{
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.GONE);
							lvFootTextView.setText(getString(R.string.no_more_data));
						}
					}else {
						if (checkPendingDiscountList.size()<=0) {
							noCheckPendingDataLayout.setVisibility(View.VISIBLE);
						}else{
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.GONE);
							lvFootTextView.setText(getString(R.string.no_more_data));
						}
					}
				}
			}
		});
	
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.add_discount:
					// Opens the editor with no extras; on return, onStart reloads all three lists.
					Intent intent=new Intent(DiscountActivity.this,EditDiscountInfoActivity.class);
					UIHelperUtil.startActivity(DiscountActivity.this, intent);
					break;

				default:
					break;
				}
		}
	};

	/**
	 * Inflates R.menu.discount; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.discount, menu);
		return true;
	}

}
