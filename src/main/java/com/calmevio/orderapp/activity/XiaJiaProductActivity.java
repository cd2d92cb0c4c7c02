/*
 * Shows a store's product list page by page, and lets the user search it. initActivity builds the
 * views and binds productList to the adapter, with a tappable footer row. onStart and the clear
 * button fetch page 1 of the plain list; onStart and the search button fetch page 1 of a search.
 * Those calls replace the list contents. A footer tap or an idle scroll at the bottom bumps page
 * and runs getMoreData, which appends. The page counter, the isSearchData flag, the footer text
 * and the footer progress visibility are shared by all of these paths, and the last two act as
 * paging flags.
 */
package com.calmevio.orderapp.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.reflect.TypeToken;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.adapter.ProductAdapter;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ProductBO;
import com.calmevio.orderapp.model.ProductCategoryBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.uiutil.CornerListView;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the scroll listener so that reaching the footer while scrolling can load the next
 * page, as a footer tap does.
 */
public class XiaJiaProductActivity extends BaseActivity implements AbsListView.OnScrollListener{
	
	private ImageButton leftTitlebarLayout;//返回按钮
	private TextView centerTitlebarTv;//标题
	private ImageButton rightTitlebarLayout;//搜索按钮
	private EditText searchEt;//标题输入框
	
	private CornerListView productListview;//商品列表
	private ImageView deleteIv;//清空按钮
	
	private ProductCategoryBO productCategoryBO;
	/**
	 * The adapter holds this same instance, so every load changes it in place with clear, addAll
	 * or notifyDataSetChanged; giving the field a new list would leave the adapter showing the old
	 * one.
	 */
	private List<ProductBO> productList = new ArrayList<ProductBO>();
	private ProductAdapter productAdapter;
	
	private LinearLayout loading;//加载更多
	private TextView footTxt;//加载更多文字提示
	private ProgressBar progress;//底部加载更多进度条
	
	/**
	 * The page number sent with the next request; it goes up by one before each more-page request
	 * and goes back to 1 before each first-page load.
	 */
	private int page = 1;//当前页
	private View vFooter;//最底部视图
	/**
	 * Only the thread started last is kept here; it does no more than build a request and start
	 * it.
	 */
	private Thread moreThread;//多线程加载更多数据
	
	private LinearLayout progressLayout;//加载中
	/**
	 * Once true, onStart reruns the search and getMoreData pages through search results instead of
	 * the plain list; only the clear button sets it back to false.
	 */
	private boolean isSearchData;//是否执行搜索
	/**
	 * Set by the first press of the search button, so only a later press runs a search; the clear
	 * button does not reset it.
	 */
	private boolean isSearch;//搜索框是否已打开
	
	@Override
	protected void initActivity() {
		productCategoryBO = (ProductCategoryBO)getIntent().getSerializableExtra(ProductCategoryBO.TAG);
		setContentView(R.layout.xiajia_product);
		leftTitlebarLayout = (ImageButton)findViewById(R.id.left_titlebar_layout);
		rightTitlebarLayout = (ImageButton)findViewById(R.id.right_titlebar_layout);
		centerTitlebarTv = (TextView)findViewById(R.id.center_titlebar_tv);
		searchEt = (EditText)findViewById(R.id.search_et);
		deleteIv = (ImageView)findViewById(R.id.delete_iv);//清空按钮
		productListview = (CornerListView)findViewById(R.id.product_list);
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		
		// The footer is added before setAdapter, because older Android releases accept footer
		// views only before an adapter is set.
		vFooter = LayoutInflater.from(this).inflate(R.layout.list_footer,null);
		loading = (LinearLayout)vFooter.findViewById(R.id.list_footer);//加载更多

		progress = (ProgressBar)vFooter.findViewById(R.id.listview_foot_progress);
		
		footTxt = (TextView)(vFooter.findViewById(R.id.listview_foot_more_tv));
		
		productListview.addFooterView(vFooter);
		productAdapter = new ProductAdapter(XiaJiaProductActivity.this,productList,"xiajia");
		productListview.setAdapter(productAdapter);
		
		centerTitlebarTv.setText("已下架商品");
		loading.setOnClickListener(this);
		leftTitlebarLayout.setOnClickListener(this);//返回按钮
		rightTitlebarLayout.setOnClickListener(this);//搜索按钮
		deleteIv.setOnClickListener(this);//清空按钮
		productListview.setOnScrollListener(this);//监听加载更多
	}
	
	/**
	 * 异步获取数据
	 */
	private void asynGetData() {
		// Asks for one page of 10 rows of this store's plain list, with the current page value.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("page", page);
		paramMap.put("prePage", 10);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(
				XiaJiaProductActivity.this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_DOWN_PRODUCT_LIST, paramMap, XiaJiaProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retInput) {
				if(!TextUtils.isEmpty(retInput)) {//将特殊字符过滤
					retInput = ParamUtil.unicodeToChinese(retInput);
				}
				
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);
				// Only a resultId of 1 counts as success. An empty list or a failed reply hides
				// the spinner and leaves the list hidden, as onStart or the clear button left it.
				if (messageBO != null && messageBO.getResultId() == 1) {
					List<ProductBO> list = HttpUtil.getListFromGson(messageBO.getResultData(),new TypeToken<List<ProductBO>>(){}.getType());
					if(list != null && list.size() > 0){
						// Clearing first means a first-page load always replaces earlier pages
						// instead of adding to them.
						productList.clear();
						productList.addAll(list);
						productAdapter.notifyDataSetChanged();//更新适配器
						productListview.setVisibility(View.VISIBLE);//显示列表
						progressLayout.setVisibility(View.GONE);//隐藏加载进度条
						productListview.setSelection(0);//永远定位到0时的item的view的位置
					}else {
						progressLayout.setVisibility(View.GONE);//隐藏加载进度条
						UIHelperUtil.showMsg(XiaJiaProductActivity.this, "暂无数据");
					}
				}else {
					progressLayout.setVisibility(View.GONE);//隐藏加载进度条
					UIHelperUtil.showMsg(XiaJiaProductActivity.this, "暂无数据");
				}
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so the list always restarts at the first page of
		// its data: the search results while a search is on, else the unsearched list.
		page = 1;//始终从第一页开始
		progressLayout.setVisibility(View.VISIBLE);//显示加载进度条
		productListview.setVisibility(View.GONE);//隐藏列表
		
		// Hiding the footer progress also makes getMoreData drop any page still on its way for the
		// old list.
		progress.setVisibility(View.GONE);//更多隐藏
		footTxt.setText("更多...");
		if(isSearchData) {
			getSearchProduct();
		}else {
			asynGetData();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_footer://加载更多
		    // The footer text doubles as the end-of-data flag: once it reads "没有更多啦", neither a
		    // footer tap nor a scroll asks for another page. Any code that sets it back to "更多..."
		    // turns paging on again. While the footer progress shows, a page is on its way.
		    if(!footTxt.getText().toString().trim().equals("没有更多啦") && progress.getVisibility() != View.VISIBLE) {
		    	// For example, with page 1 shown, a tap sets page to 2 before the request, so the
		    	// request asks for the second block of 10.
		    	page++;
			    progress.setVisibility(View.VISIBLE);
		    	footTxt.setText("更多...");
		    	loading.setVisibility(View.VISIBLE);
		    	getMoreData();
		    }
		    break;
		case R.id.left_titlebar_layout://返回按钮
			UIHelperUtil.finishActivity(XiaJiaProductActivity.this);
			break;
		case R.id.right_titlebar_layout://搜索按钮
		    centerTitlebarTv.setVisibility(View.GONE);//隐藏标题
		    searchEt.setVisibility(View.VISIBLE);//显示标题输入框
		    deleteIv.setVisibility(View.VISIBLE);//显示清空按钮
		    // After the clear button the box is empty and isSearch is still true, so the next
		    // press reopens the box and shakes it.
		    if(isSearch) {
		    	if(!TextUtils.isEmpty(searchEt.getText().toString())) {
			    	productListview.setVisibility(View.GONE);//隐藏列表
			    	progressLayout.setVisibility(View.VISIBLE);//显示加载进度条
			    	
					progress.setVisibility(View.GONE);//更多隐藏
					footTxt.setText("更多...");
					loading.setVisibility(View.VISIBLE);
				    UIHelperUtil.hideSoftInput(view);//隐藏键盘
				    page = 1;//搜索从第一页开始
					getSearchProduct();//执行搜索函数
					// Set after the request starts, so a later onStart or more-page load uses the
					// search as well.
					isSearchData = true;
				    }else {//如果输入框为空值摇晃
				    	Animation anim = AnimationUtils.loadAnimation(XiaJiaProductActivity.this, R.anim.shake_x);
					    searchEt.startAnimation(anim);
				    }
		    }
		    isSearch = true;
			break;
		case R.id.delete_iv://清空按钮
		    UIHelperUtil.hideSoftInput(view);//隐藏键盘
			centerTitlebarTv.setVisibility(View.VISIBLE);//显示标题
		    searchEt.setVisibility(View.GONE);//隐藏标题输入框
		    deleteIv.setVisibility(View.GONE);//隐藏清空按钮
		    searchEt.setText("");//将输入框的文字清空
		    //当执行了搜索之后，点击清空按钮将搜索列表先隐藏，然后将原始数据显示出来
		    if(isSearchData) {
		    	productListview.setVisibility(View.GONE);//隐藏列表
		    	progressLayout.setVisibility(View.VISIBLE);//显示加载进度条

				page = 1;//需要从第一页开始
				asynGetData();//加载原始数据
		    }
		    // Whether or not a search ran, the footer is reset below so paging works again.
		    isSearchData = false;
		    progress.setVisibility(View.GONE);//更多隐藏
			footTxt.setText("更多...");
		    break;
		}
	}

	/**
	 * 获取搜索商品
	 */
	private void getSearchProduct() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		// Sends the trimmed box text and status 1 with the same page size as the plain list;
		// getMoreData sends the same fields so later pages belong to this search.
		paramMap.put("productName", searchEt.getText().toString().trim());
		paramMap.put("status", 1);
		paramMap.put("page", page);
		paramMap.put("prePage", 10);
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(
				XiaJiaProductActivity.this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SEARCH_PRODUCT, paramMap, XiaJiaProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retInput) {
				if(!TextUtils.isEmpty(retInput)) {//将特殊字符过滤
					retInput = ParamUtil.unicodeToChinese(retInput);
				}
				
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);
				// On success this replaces the list the same way asynGetData does; only a failed
				// or unparsable reply shows the long centred toast instead of the short message.
				if (messageBO != null && messageBO.getResultId() == 1) {
					List<ProductBO> list = HttpUtil.getListFromGson(messageBO.getResultData(),new TypeToken<List<ProductBO>>(){}.getType());
					if(list != null && list.size() > 0){
						productList.clear();
						productList.addAll(list);
						productAdapter.notifyDataSetChanged();//更新适配器
						productListview.setVisibility(View.VISIBLE);//显示列表
						progressLayout.setVisibility(View.GONE);//隐藏加载进度条
						productListview.setSelection(0);//永远定位到0时的item的view的位置
					}else {
						progressLayout.setVisibility(View.GONE);//隐藏加载进度条
						UIHelperUtil.showMsg(XiaJiaProductActivity.this, "暂无数据");
					}
				}else {
					progressLayout.setVisibility(View.GONE);//隐藏进度条
					Toast toast = Toast.makeText(XiaJiaProductActivity.this, "抱歉，未找到您要搜索的商品，请重输...", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
            }
        });
	}

	/**
	 * Nothing is needed while the list scrolls; paging is decided when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * getCount includes the footer, so with 10 products the count is 11, and a load starts only
	 * when position 10, the footer, is the last one visible after scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动停止
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
		    if(!footTxt.getText().toString().trim().equals("没有更多啦") && progress.getVisibility() != View.VISIBLE) {
		    	page++;
			    progress.setVisibility(View.VISIBLE);
		    	footTxt.setText("更多...");
		    	loading.setVisibility(View.VISIBLE);
		    	getMoreData();//加载更多数据
		    }
        }
	}
	
	private void getMoreData() {
		// The search text is read when the request is built, so a later page uses whatever the box
		// holds at that moment.
		moreThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("storeId", App.storeBo.getStoreId());
				if(isSearchData) {//执行搜索
				    paramMap.put("productName", searchEt.getText().toString().trim());
				    paramMap.put("status", 1);
				}
				paramMap.put("page", page);
				paramMap.put("prePage", 10);
				GalHttpRequest mRequest = GalHttpRequest.requestWithURL(
						XiaJiaProductActivity.this,
						Httprequest.BASE_REQUEST_URL);
				// The endpoint follows isSearchData as it is when the request is built, matching
				// the first-page loader that filled the list.
				if(isSearchData) {//查询商品
			        ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SEARCH_PRODUCT, paramMap, XiaJiaProductActivity.this);
				}else {//加载原始数据
			    	ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_DOWN_PRODUCT_LIST, paramMap, XiaJiaProductActivity.this);
				}
				mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String retInput) {
						// onStart, a search or the clear button hid the progress since: this page
						// belongs to a list that is gone.
						if(progress.getVisibility() != View.VISIBLE) {
							return;
						}
						if(!TextUtils.isEmpty(retInput)) {//将特殊字符过滤
							retInput = ParamUtil.unicodeToChinese(retInput);
						}
						
						MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);
						if (messageBO != null && messageBO.getResultId() == 1) {
							List<ProductBO> list = HttpUtil.getListFromGson(messageBO.getResultData(),new TypeToken<List<ProductBO>>(){}.getType());
							// Hiding the progress here lets the next footer tap or scroll ask for
							// another page.
							progress.setVisibility(View.GONE);//隐藏进度条
							if(list != null && list.size() > 0){
								productList.addAll(list);
								productAdapter.notifyDataSetChanged();//更新适配器
								productListview.setVisibility(View.VISIBLE);//显示列表
								progressLayout.setVisibility(View.GONE);//隐藏加载进度条
							}else {
								// An empty page marks the end: the footer text now blocks further
								// page requests.
								footTxt.setText("没有更多啦");
								progressLayout.setVisibility(View.GONE);//隐藏加载进度条
								UIHelperUtil.showMsg(XiaJiaProductActivity.this, "暂无数据");
							}
						}else {
							// An unparsable or non-success reply is treated as the end of the
							// data, as an empty page is. Paging stops until onStart, a new search or the clear button
							// resets the footer text.
							progress.setVisibility(View.GONE);//隐藏进度条
							footTxt.setText("没有更多啦");
						}
		            }
		        });
			}
		});
		moreThread.start();
	}
	
}
