/*
 * Lists the store's orders (App.storeBo) in four tabs, one per orderType code (1, 2, 3 and 7), and
 * each tab has its own ListView, adapter, order list, page counter, progress and empty layouts,
 * and footer view. Selecting a tab sets orderType and points the shared footer fields at that
 * tab's footer. asyncGetOrderList then posts a GET_ORDER_LIST request for that tab's current page,
 * and its callback appends the orders or shows the empty state for the tab the request was sent
 * for. When a list stops scrolling with its footer in view, that tab's page advances and the next
 * page is fetched. Tapping a row opens OrderDetailActivity with that order, and onStart empties
 * every tab and reloads the one on screen.
 */
package com.calmevio.orderapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

/**
 * 功能/模块：今日订单<br>
 * 描述：显示
 */
public class TodayOrderActivity extends BaseActivity {
	/**
	 * Describes the RepeatingAlarm broadcast whose alarm initActivity cancels; the item click
	 * listener declares its own separate intent field.
	 */
	private Intent intent;
	private TitleBar titleBar;
	public TabHost tabHost;
	private TabWidget tabWidget;
	
	/**
	 * Codes sent to the server as orderType; tab indexes 0 to 3 map to 1, 2, 3 and 7 in
	 * initTabHost, and tab ids tab1 to tab4 map to them in onTabChanged.
	 */
	private final int PENDING_HANDLE_ORDER=1;
	private final int PENDING_SEND_ORDER=2;
	private final int REJECTED_ORDER=3;
	private final int FINISHED_ORDER=7;
	/**
	 * Tab to open first, read from the launching intent's "index" extra, defaulting to 0.
	 */
	private int tabIndex=0;

	private ListView pendingHandleListView;
	private LinearLayout pendingHandleProgressLayout;
	private LinearLayout pendingHandleNoDataLayout;
	
	private ListView pendingSendListView;
	private LinearLayout pendingSendProgressLayout ;
	private LinearLayout pendingSendNoDataLayout ;
	
	private ListView rejectedListView;
	private LinearLayout rejectedProgressLayout;
	private LinearLayout rejectedNoDataLayout;
	
	private ListView finishedListView;
	private LinearLayout finishedProgressLayout;
	private LinearLayout finishedNoDataLayout;
	
	private LinearLayout addNewDiscountLayout;
	
	private OrderAdapter pendingHandleAdapter;
	private OrderAdapter pendingSendAdapter;
	private OrderAdapter rejectedAdapter;
	private OrderAdapter finishedAdapter;
	
	/**
	 * Footer of the selected tab's list, set by setFootLayout; the scroll listener reads these
	 * fields, and each request copies them when it starts.
	 */
	protected View lvFootLayout;
	protected TextView lvFootTextView;
	protected ProgressBar lvFootProgress;
	
	/**
	 * Sent as perPage; a reply with fewer rows than this is taken as the tab's last page.
	 */
	private int perPage = 10;
	/**
	 * Selects which tab's list, page counter and layouts a request uses; its response goes back
	 * to that same tab.
	 */
	private int orderType=PENDING_HANDLE_ORDER;     //1：未处理；    2待送货；      3：已拒绝；      7：已送货
	/**
	 * Shared by every request; asyncGetOrderList clears and refills it before each one.
	 */
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();
	
	/**
	 * Each tab keeps its orders and the next page to ask for, starting at 1; the list objects are
	 * handed to the adapters in initWidget.
	 */
	private List<OrderBO> pendingHandleOrderList=new ArrayList<OrderBO>();
	private int pendingHandleCurrentPage=1;
	
	private List<OrderBO> pendingSendOrderList=new ArrayList<OrderBO>();
	private int pendingSendCurrentPage=1;

	private List<OrderBO> rejectedOrderList=new ArrayList<OrderBO>();
	private int rejectedCurrentPage=1;

	private List<OrderBO> finishedOrderList=new ArrayList<OrderBO>();
	private int finishedCurrentPage=1;
	
	/**
	 * 功能：初始化
	 */
	@Override
	protected void initActivity() {
		setContentView(R.layout.today_order_layout);
		// An index outside 0 to 3 matches no branch in initTabHost, so orderType keeps its initial
		// PENDING_HANDLE_ORDER.
		tabIndex=this.getIntent().getIntExtra("index", 0);
		initTitleBar();
		
		// AlarmManager.cancel removes any alarm set with a matching PendingIntent (same receiver
		// class and action), so the repeating alarm stops when this screen opens.
		this.intent = new Intent(this, RepeatingAlarm.class);
		this.intent.setAction("repeating");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		initWidget();
	}

	@Override
	protected void onStart() {
		// Runs on every start, including on return from OrderDetailActivity: each tab is emptied
		// and set back to page 1, then only the current orderType is fetched; the other tabs fetch
		// again when selected, because onTabChanged finds their lists empty.
		super.onStart();
		//没数据的时候，显示加载进度
		pendingHandleProgressLayout.setVisibility(View.VISIBLE);
		pendingHandleListView.setVisibility(View.GONE);
		pendingSendProgressLayout.setVisibility(View.VISIBLE);
		pendingSendListView.setVisibility(View.GONE);
		rejectedProgressLayout.setVisibility(View.VISIBLE);
		rejectedListView.setVisibility(View.GONE);
		finishedProgressLayout.setVisibility(View.VISIBLE);
		finishedListView.setVisibility(View.GONE);
		// Cleared in place rather than replaced, since the adapters were given these same objects
		// in initWidget, and each adapter is then notified.
		pendingHandleOrderList.clear();
		pendingSendOrderList.clear();
		rejectedOrderList.clear();
		finishedOrderList.clear();
		pendingHandleAdapter.notifyDataSetChanged();
		pendingSendAdapter.notifyDataSetChanged();
		rejectedAdapter.notifyDataSetChanged();
		finishedAdapter.notifyDataSetChanged();
		pendingHandleCurrentPage=1;
		pendingSendCurrentPage=1;
		rejectedCurrentPage=1;
		finishedCurrentPage=1;
		pendingHandleProgressLayout.setVisibility(View.GONE);
		pendingHandleListView.setVisibility(View.VISIBLE);
		pendingSendProgressLayout.setVisibility(View.GONE);
		pendingSendListView.setVisibility(View.VISIBLE);
		rejectedProgressLayout.setVisibility(View.GONE);
		rejectedListView.setVisibility(View.VISIBLE);
		finishedProgressLayout.setVisibility(View.GONE);
		finishedListView.setVisibility(View.VISIBLE);
		// Fetches page 1 for the tab now selected, using the footer fields that still point at its
		// footer.
		asyncGetOrderList();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initWidget() {
		// The tab host is set up first, so the current tab is already known when the footer fields
		// are chosen at the end of this method.
		initTabHost();
		
		pendingHandleProgressLayout=(LinearLayout)this.findViewById(R.id.pending_handle_progress_layout);
		pendingHandleListView = (ListView) findViewById(R.id.pending_handle_lv);
		pendingHandleNoDataLayout=(LinearLayout)this.findViewById(R.id.pending_handle_nodata_layout);
		// Each list gets its own footer view; the footer fields point at the current tab's.
		pendingHandleListView.addFooterView(initFootLayout(pendingHandleListView));
		pendingHandleAdapter=new OrderAdapter(this, pendingHandleOrderList);
		pendingHandleListView.setAdapter(pendingHandleAdapter);
		pendingHandleNoDataLayout.setVisibility(View.GONE);
		
		
		pendingSendProgressLayout=(LinearLayout)this.findViewById(R.id.pending_send_progress_layout);
		pendingSendListView = (ListView) findViewById(R.id.pending_send_lv);
		pendingSendNoDataLayout=(LinearLayout)this.findViewById(R.id.pending_send_nodata_layout);
		pendingSendListView.addFooterView(initFootLayout(pendingSendListView));
		pendingSendAdapter=new OrderAdapter(this, pendingSendOrderList);
		pendingSendListView.setAdapter(pendingSendAdapter);
		pendingSendNoDataLayout.setVisibility(View.GONE);
		
		rejectedProgressLayout=(LinearLayout)this.findViewById(R.id.rejected_progress_layout);
		rejectedListView = (ListView) findViewById(R.id.rejected_lv);
		rejectedNoDataLayout=(LinearLayout)this.findViewById(R.id.rejected_nodata_layout);
		rejectedListView.addFooterView(initFootLayout(rejectedListView));
		rejectedAdapter=new OrderAdapter(this, rejectedOrderList);
		rejectedListView.setAdapter(rejectedAdapter);
		rejectedNoDataLayout.setVisibility(View.GONE);
		
		finishedProgressLayout=(LinearLayout)this.findViewById(R.id.finished_progress_layout);
		finishedListView = (ListView) findViewById(R.id.finished_lv);
		finishedNoDataLayout=(LinearLayout)this.findViewById(R.id.finished_nodata_layout);
		finishedListView.addFooterView(initFootLayout(finishedListView));
		finishedAdapter=new OrderAdapter(this, finishedOrderList);
		finishedListView.setAdapter(finishedAdapter);
		finishedNoDataLayout.setVisibility(View.GONE);
		
		
		// One click listener and one scroll listener serve all four lists and tell them apart by
		// view id.
		pendingHandleListView.setOnItemClickListener(onItemClickListener);
		pendingSendListView.setOnItemClickListener(onItemClickListener);
		rejectedListView.setOnItemClickListener(onItemClickListener);
		finishedListView.setOnItemClickListener(onItemClickListener);
		pendingHandleListView.setOnScrollListener(onScrollListener);
		pendingSendListView.setOnScrollListener(onScrollListener);
		rejectedListView.setOnScrollListener(onScrollListener);
		finishedListView.setOnScrollListener(onScrollListener);
		// Each initFootLayout call left the footer fields on the list it set up, so after the loop
		// they point at the finished list; this points them back at the selected tab's footer,
		// with the array in tab order 0 to 3.
		setFootLayout(new ListView[]{pendingHandleListView, pendingSendListView, rejectedListView, finishedListView}[tabHost.getCurrentTab()]);
	}

	// 每个列表一个脚布局（一个视图只能在一个列表里），存在列表的 tag 里
	private View initFootLayout(ListView listView) {
		// The footer starts with its progress bar hidden, which the scroll listener reads as no
		// page on its way; the view returned is the one just stored in the tag.
		listView.setTag(LayoutInflater.from(this).inflate(R.layout.more_listview_footer, null));
		setFootLayout(listView);
		lvFootProgress.setVisibility(View.GONE);
		return lvFootLayout;
	}

	// 脚布局字段指向该列表的脚布局
	private void setFootLayout(ListView listView) {
		// Precondition: initFootLayout must already have stored a footer in this list's tag,
		// because getTag gives null otherwise.
		lvFootLayout = (View) listView.getTag();
		lvFootProgress = (ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);
		lvFootTextView = (TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
	}
	
	private void initTabHost(){
		tabHost = (TabHost)this.findViewById(android.R.id.tabhost);
		// setup is needed before adding tabs when the TabHost is found by id rather than run by a
		// TabActivity.
		tabHost.setup();
        RelativeLayout tabIndicator1 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
        TextView tabText1 = (TextView)tabIndicator1.findViewById(R.id.tv_title);
        tabText1.setText("未处理");
        // The ids tab1 to tab4 given here are the strings onTabChanged compares against.
        tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.tab_content_layout1) .setIndicator(tabIndicator1));
        
        RelativeLayout tabIndicator2 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
        TextView tabText2 = (TextView)tabIndicator2.findViewById(R.id.tv_title);
        tabText2.setText("待送货");
        tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.tab_content_layout2) .setIndicator(tabIndicator2));
        
        RelativeLayout tabIndicator3 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
        TextView tabText3 = (TextView)tabIndicator3.findViewById(R.id.tv_title);
        tabText3.setText("已拒绝");
        tabHost.addTab(tabHost.newTabSpec("tab3").setContent(R.id.tab_content_layout3) .setIndicator(tabIndicator3));
        RelativeLayout tabIndicator4 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
        TextView tabText4 = (TextView)tabIndicator4.findViewById(R.id.tv_title);
        tabText4.setText("已送货");
        tabHost.addTab(tabHost.newTabSpec("tab4").setContent(R.id.tab_content_layout4) .setIndicator(tabIndicator4));
        // The change listener is attached only afterwards, so this first selection never reaches
        // onTabChanged; the if chain below sets orderType to match instead.
        tabHost.setCurrentTab(tabIndex);
        if(tabIndex==0){
        	orderType=PENDING_HANDLE_ORDER;
        }else if(tabIndex==1){
        	orderType=PENDING_SEND_ORDER;
        }else if(tabIndex==2){
        	orderType=REJECTED_ORDER;
        }else if(tabIndex==3){
        	orderType=FINISHED_ORDER;
        }
        
        tabHost.setOnTabChangedListener(onTabChangeListener);
        
        tabWidget = tabHost.getTabWidget();
        // Forces every tab indicator to a height of 70; LayoutParams heights are in pixels.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildTabViewAt(i);        
            view.getLayoutParams().height = 70;        
        }
	}
	
	/**
	 * 功能：标题栏定义
	 */
	private void initTitleBar() {
		titleBar = (TitleBar) this.findViewById(R.id.titlebar);
		titleBar.setTitle("今日订单", this);
		titleBar.addBackTitleBtn(this);
	}

	/**
	 * 功能：点击事件处理
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Sends one request for the tab in orderType with that tab's stored page; for example,
	 * orderType 2 after one next-page load sends page 2 with perPage 10.
	 */
	private void asyncGetOrderList(){
		// The reply goes to the tab and footer of this request, even if the user switches tabs
		// before it arrives.
		final int orderType=this.orderType;
		final View lvFootLayout=this.lvFootLayout;
		final ProgressBar lvFootProgress=this.lvFootProgress;
		final TextView lvFootTextView=this.lvFootTextView;
		paramMap.clear();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("perPage", perPage);
		paramMap.put("orderType", orderType);
		if(orderType==PENDING_HANDLE_ORDER){
			paramMap.put("page", pendingHandleCurrentPage);
		}else if(orderType==PENDING_SEND_ORDER){
			paramMap.put("page", pendingSendCurrentPage);
		}else if(orderType==REJECTED_ORDER){
			paramMap.put("page", rejectedCurrentPage);
		}else if(orderType==FINISHED_ORDER){
			paramMap.put("page", finishedCurrentPage);
		}
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ORDER_LIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String returnString) {
				// The tab's first-load progress layout is hidden whatever the reply holds.
				if(orderType==PENDING_HANDLE_ORDER){
					pendingHandleProgressLayout.setVisibility(View.GONE);
				}else if(orderType==PENDING_SEND_ORDER){
					pendingSendProgressLayout.setVisibility(View.GONE);
				}else if(orderType==REJECTED_ORDER){
					rejectedProgressLayout.setVisibility(View.GONE);
				}else if(orderType==FINISHED_ORDER){
					finishedProgressLayout.setVisibility(View.GONE);
				}
				// A null or empty reply skips ParamUtil.unicodeToChinese and goes straight to the
				// parser.
				String jsonStr=TextUtils.isEmpty(returnString) ? returnString :ParamUtil.unicodeToChinese(returnString);
				MessageBO msgBo=HttpUtil.getObjectFromGson(jsonStr, MessageBO.class);
				// A reply that does not parse, or has a resultId of 0 or less, is handled the same
				// way as an empty page.
				if(msgBo == null || msgBo.getResultId()<=0){
					noOrderDataGet();
				}else{
					List<OrderBO> orderList = HttpUtil.getListFromGson(msgBo.getResultData(), new TypeToken<List<OrderBO>>(){}.getType());
					// A null or empty list in resultData also counts as no data.
					if(null != orderList && orderList.size() > 0){
						hasOrderDataGet(orderList);
					}else {
						noOrderDataGet();
					}
				}
			}
			
			// Appends the page to the tab's list, so pages build up in the order their replies
			// arrive, then sets the footer text. For example, 7 rows with perPage 10 is the last
			// page, so no_more_data stops further loads; exactly 10 rows leaves more_data, and if
			// the next page comes back empty, noOrderDataGet switches the text at that point.
			private void hasOrderDataGet(List<OrderBO> orderList){ 
				if(orderType==PENDING_HANDLE_ORDER){
					pendingHandleNoDataLayout.setVisibility(View.GONE);
					pendingHandleListView.setVisibility(View.VISIBLE);
					pendingHandleOrderList.addAll(orderList);
					pendingHandleAdapter.notifyDataSetChanged();
				}else if(orderType==PENDING_SEND_ORDER){
					pendingSendNoDataLayout.setVisibility(View.GONE);
					pendingSendListView.setVisibility(View.VISIBLE);
					pendingSendOrderList.addAll(orderList);
					pendingSendAdapter.notifyDataSetChanged();
				}else if(orderType==REJECTED_ORDER){
					rejectedNoDataLayout.setVisibility(View.GONE);
					rejectedListView.setVisibility(View.VISIBLE);
					rejectedOrderList.addAll(orderList);
					rejectedAdapter.notifyDataSetChanged();
				}else if(orderType==FINISHED_ORDER){
					finishedNoDataLayout.setVisibility(View.GONE);
					finishedListView.setVisibility(View.VISIBLE);
					finishedOrderList.addAll(orderList);
					finishedAdapter.notifyDataSetChanged();
				}
				
				if(orderList.size() < perPage){
					// Hiding the footer's progress bar lets the scroll listener request another
					// page.
					lvFootLayout.setVisibility(View.VISIBLE);
					lvFootProgress.setVisibility(View.GONE);
					lvFootTextView.setText(getString(R.string.no_more_data));
				}else{
					lvFootLayout.setVisibility(View.VISIBLE);
					lvFootProgress.setVisibility(View.GONE);
					lvFootTextView.setText(getString(R.string.more_data));
				}
			}
			
			// If the tab already shows orders, an empty page only marks the end in its footer; if
			// it shows none, the list is swapped for the empty-data layout.
			private void noOrderDataGet(){
				if(orderType==PENDING_HANDLE_ORDER){
					if(pendingHandleOrderList.size()>0){
						pendingHandleNoDataLayout.setVisibility(View.GONE);
						pendingHandleListView.setVisibility(View.VISIBLE);
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						pendingHandleNoDataLayout.setVisibility(View.VISIBLE);
						pendingHandleListView.setVisibility(View.GONE);
					}
				}else if(orderType==PENDING_SEND_ORDER){
					if(pendingSendOrderList.size()>0){
						pendingSendNoDataLayout.setVisibility(View.GONE);
						pendingSendListView.setVisibility(View.VISIBLE);
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						pendingSendNoDataLayout.setVisibility(View.VISIBLE);
						pendingSendListView.setVisibility(View.GONE);
					}
				}else if(orderType==REJECTED_ORDER){
					if(rejectedOrderList.size()>0){
						rejectedNoDataLayout.setVisibility(View.GONE);
						rejectedListView.setVisibility(View.VISIBLE);
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						rejectedNoDataLayout.setVisibility(View.VISIBLE);
						rejectedListView.setVisibility(View.GONE);
					}
				}else if(orderType==FINISHED_ORDER){
					if(finishedOrderList.size()>0){
						finishedNoDataLayout.setVisibility(View.GONE);
						finishedListView.setVisibility(View.VISIBLE);
						lvFootLayout.setVisibility(View.VISIBLE);
						lvFootProgress.setVisibility(View.GONE);
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						finishedNoDataLayout.setVisibility(View.VISIBLE);
						finishedListView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Chooses the order list by the clicked ListView's id and opens OrderDetailActivity with that
	 * order under OrderBO.TAG.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		Intent intent;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.pending_handle_lv:
				// The footer row sits at position size, one past the last order, so this check
				// skips it; with 10 orders, a tap at position 10 does nothing.
				if((pendingHandleOrderList.size()-1)>=position){
					intent=new Intent(TodayOrderActivity.this,OrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG, pendingHandleOrderList.get(position));
					UIHelperUtil.startActivity(TodayOrderActivity.this, intent);
				}
				break;
			case R.id.pending_send_lv:
				if((pendingSendOrderList.size()-1)>=position){
					intent=new Intent(TodayOrderActivity.this,OrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG, pendingSendOrderList.get(position));
					UIHelperUtil.startActivity(TodayOrderActivity.this, intent);
				}
				break;
			case R.id.rejected_lv:
				if((rejectedOrderList.size()-1)>=position){
					intent=new Intent(TodayOrderActivity.this,OrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG, rejectedOrderList.get(position));
					UIHelperUtil.startActivity(TodayOrderActivity.this, intent);
				}
				break;
			case R.id.finished_lv:
				if((finishedOrderList.size()-1)>=position){
					intent=new Intent(TodayOrderActivity.this,OrderDetailActivity.class);
					intent.putExtra(OrderBO.TAG, finishedOrderList.get(position));
					UIHelperUtil.startActivity(TodayOrderActivity.this, intent);
				}
				break;
			}
		}
	};
	
	private TabHost.OnTabChangeListener onTabChangeListener=new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Each list has its own footer; the footer fields follow the new tab, and its text is
			// reset from that tab's own list.
			if("tab1".equals(tabId)){
				orderType=PENDING_HANDLE_ORDER;
				setFootLayout(pendingHandleListView);
				// An empty list, as after onStart, is fetched from its stored page with the footer
				// hidden until the reply shows it again.
				if(pendingHandleOrderList.size()<=0){
					lvFootLayout.setVisibility(View.GONE);
					asyncGetOrderList();
				}else{
					// For example, 7 orders with perPage 10 shows no_more_data, while 10 or 20
					// shows more_data, so scrolling can load another page.
					if((pendingHandleOrderList.size()<perPage) && (pendingHandleOrderList.size()>0)){
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						lvFootTextView.setText(getString(R.string.more_data));
					}
				}
			}else if("tab2".equals(tabId)){
				orderType=PENDING_SEND_ORDER;
				setFootLayout(pendingSendListView);
				if(pendingSendOrderList.size()<=0){
					lvFootLayout.setVisibility(View.GONE);
					asyncGetOrderList();
				}else{
					if((pendingSendOrderList.size()<perPage) && (pendingSendOrderList.size()>0)){
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						lvFootTextView.setText(getString(R.string.more_data));
					}
				}
			}else if("tab3".equals(tabId)){
				orderType=REJECTED_ORDER;
				setFootLayout(rejectedListView);
				if(rejectedOrderList.size()<=0){
					lvFootLayout.setVisibility(View.GONE);
					asyncGetOrderList();
				}else{
					if((rejectedOrderList.size()<perPage) && (rejectedOrderList.size()>0)){
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						lvFootTextView.setText(getString(R.string.more_data));
					}
				}
			}else if("tab4".equals(tabId)){
				orderType=FINISHED_ORDER;
				setFootLayout(finishedListView);
				if(finishedOrderList.size()<=0){
					lvFootLayout.setVisibility(View.GONE);
					asyncGetOrderList();
				}else{
					if((finishedOrderList.size()<perPage) && (finishedOrderList.size()>0)){
						lvFootTextView.setText(getString(R.string.no_more_data));
					}else{
						lvFootTextView.setText(getString(R.string.more_data));
					}
				}
			}
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only once scrolling stops with the footer row showing, and no page
			// is on its way; getCount includes the footer, so count - 1 is its position.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// With 10 orders the count is 11 including the footer, so the footer is in view
				// when the last visible position is 10.
				if(view.getId()==R.id.pending_handle_lv){
					/** 当不滚动时  */
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						/**判断是否已经当前页面所有的数据*/
						if(!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data)) && lvFootProgress.getVisibility()!=View.VISIBLE){
							/** 加载下一页 */
							pendingHandleCurrentPage++;
							// The page counter was raised just before this, so the request sends
							// the next page; showing the progress bar blocks a second load until
							// the reply hides it.
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetOrderList();
							pendingHandleListView.setSelection(view.getLastVisiblePosition()-1);
						}
					}
				}else if(view.getId()==R.id.pending_send_lv){
					/** 当不滚动时  */
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						/**判断是否已经当前页面所有的数据*/
						if(!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data)) && lvFootProgress.getVisibility()!=View.VISIBLE){
							/** 加载下一页 */
							pendingSendCurrentPage++;
							// The same steps as for the first list, using this tab's own page
							// counter.
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetOrderList();
							pendingSendListView.setSelection(view.getLastVisiblePosition()-1);
						}
					}
				}else if(view.getId()==R.id.rejected_lv){
					/** 当不滚动时  */
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						/**判断是否已经当前页面所有的数据*/
						if(!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data)) && lvFootProgress.getVisibility()!=View.VISIBLE){
							/** 加载下一页 */
							rejectedCurrentPage++;
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetOrderList();
							rejectedListView.setSelection(view.getLastVisiblePosition()-1);
						}
					}
				}else if(view.getId()==R.id.finished_lv){
					/** 当不滚动时  */
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						/**判断是否已经当前页面所有的数据*/
						if(!lvFootTextView.getText().toString().trim().equals(getString(R.string.no_more_data)) && lvFootProgress.getVisibility()!=View.VISIBLE){
							/** 加载下一页 */
							finishedCurrentPage++;
							lvFootLayout.setVisibility(View.VISIBLE);
							lvFootProgress.setVisibility(View.VISIBLE);
							asyncGetOrderList();
							finishedListView.setSelection(view.getLastVisiblePosition()-1);
						}
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
