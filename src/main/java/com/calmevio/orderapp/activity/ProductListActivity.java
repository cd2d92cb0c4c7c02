/*
 * Shows a store's products for one category as a list loaded ten at a time from the server, with a
 * title-bar search mode and a button that opens ProductInfoActivity to add a product. onStart
 * reloads the first page whenever App.isProductInfo is true. asynGetData and getSearchProduct
 * replace the list with a first page, and getMoreData appends later pages when the footer is
 * tapped or the list comes to rest on its last row. The fields page and isSearchData, together
 * with the footer text and the footer progress visibility, are shared state that decide which
 * endpoint the next page uses and whether a page may be requested at all. Item taps and the add
 * button clear App.isProductInfo before leaving.
 */
package com.calmevio.orderapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadTextCallBack;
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

public class ProductListActivity extends BaseActivity implements
		OnScrollListener {
	private ImageButton leftTitlebarLayout;
	private ImageButton rightTitlebarLayout;
	private TextView centerTitlebarTv;
	private CornerListView productListview;
	private LinearLayout progressLayout;
	private ProductCategoryBO productCategoryBO;
	private List<ProductBO> productList = new ArrayList<ProductBO>();
	private ProductAdapter productAdapter;
	private EditText searchEt;
	private ImageView deleteIv;
	/**
	 * Only ever set to true, at the end of the title-bar right-button case, so the first tap just
	 * opens the search field and every later tap runs a search.
	 */
	private boolean isSearch;
	/**
	 * True while the list holds search results; getMoreData reads it to page through the search
	 * endpoint, and the clear button reads it to decide whether the full list must be reloaded.
	 */
	private boolean isSearchData;
	private LinearLayout loading;
	private ProgressBar progress;
	private TextView footTxt;
	/**
	 * One-based page number sent with each request; set to 1 before every first-page load and
	 * incremented before each getMoreData call.
	 */
	private int page = 1;
	private View vFooter;
	private Thread moreThread;
	private LinearLayout productAddLayout;

	@Override
	protected void initActivity() {
		// The category extra is required: its product type goes to the adapter, to every request
		// and to ProductInfoActivity, and a missing extra fails at the adapter construction below.
		productCategoryBO = (ProductCategoryBO) getIntent()
				.getSerializableExtra(ProductCategoryBO.TAG);
		setContentView(R.layout.product_list);
		leftTitlebarLayout = (ImageButton) findViewById(R.id.left_titlebar_layout);
		rightTitlebarLayout = (ImageButton) findViewById(R.id.right_titlebar_layout);
		centerTitlebarTv = (TextView) findViewById(R.id.center_titlebar_tv);
		searchEt = (EditText) findViewById(R.id.search_et);
		deleteIv = (ImageView) findViewById(R.id.delete_iv);
		productListview = (CornerListView) findViewById(R.id.product_list);
		productAddLayout = (LinearLayout) findViewById(R.id.product_add_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The footer holds the "more" text and progress bar whose state gates paging; it is added
		// before setAdapter, so it is the row after the last product.
		vFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) vFooter.findViewById(R.id.list_footer);
		progress = (ProgressBar) vFooter
				.findViewById(R.id.listview_foot_progress);
		footTxt = (TextView) vFooter.findViewById(R.id.listview_foot_more_tv);
		productListview.addFooterView(vFooter);
		productAdapter = new ProductAdapter(ProductListActivity.this,
				productList, productCategoryBO.getProductType());
		productListview.setAdapter(productAdapter);
		productListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at position productList.size(), so taps on it are skipped here
				// and handled by its own click listener; with 10 products, positions 0 to 9 open
				// an item and 10 is the footer.
				if (position != productList.size()) {
					// onStart reloads only while this flag is true, so clearing it means returning
					// here does not refetch unless the flag is set again.
					App.isProductInfo = false;
					Intent intent = new Intent(ProductListActivity.this,
							ProductInfoActivity.class);
					intent.putExtra(ProductBO.TAG, productList
							.get(position));
					intent.putExtra("productType",
							productCategoryBO.getProductType());
					UIHelperUtil.startActivity(ProductListActivity.this,
							intent);
				}
			}
		});
		centerTitlebarTv.setText("商品列表");
		loading.setOnClickListener(this);
		leftTitlebarLayout.setOnClickListener(this);
		rightTitlebarLayout.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		productAddLayout.setOnClickListener(this);
		productListview.setOnScrollListener(this);
	}

	/*
	 * 异步获取该店的商品
	 */
	private void asynGetData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("productType", productCategoryBO.getProductType());
		paramMap.put("page", page);
		// prePage is the page size, so page 3 asks for items 21 to 30.
		paramMap.put("prePage", 10);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_PRODUCT_LIST,
				paramMap, this);
		mRequest.startAsynRequestString(new GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retInput) {
				// Only a non-empty reply is converted; any reply that yields no MessageBO, or a
				// resultId other than 1, lands in the no-data branch.
				if (!TextUtils.isEmpty(retInput)) {
					retInput = ParamUtil.unicodeToChinese(retInput);

				}
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput,
						MessageBO.class);
				if (messageBO != null && messageBO.getResultId() == 1) { // 获取数据成功
					List<ProductBO> list = HttpUtil
							.getListFromGson(
									messageBO.getResultData(),
									new TypeToken<List<ProductBO>>() {
									}.getType());
					if (list != null && list.size() > 0) {
						// A first page replaces the list rather than appending to it, and the
						// selection is moved to the top.
						productList.clear();
						productList.addAll(list);
						productAdapter.notifyDataSetChanged();
						productListview.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						productListview.setSelection(0);
					} else { // 已经没有更多数据
						// An empty successful page leaves productListview as it was, which is
						// hidden when onStart started this load.
						progressLayout.setVisibility(View.GONE);
						UIHelperUtil.showMsg(ProductListActivity.this, "暂无数据");
					}
				} else {// 获取数据不成功
					progressLayout.setVisibility(View.GONE);
					UIHelperUtil.showMsg(ProductListActivity.this, "暂无数据");
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The footer is reset before reloading so an earlier end marker or visible progress does
		// not block paging of the new list; hiding the progress also makes a pending more-data
		// reply discard itself.
		if (App.isProductInfo) {
			page = 1;
			progressLayout.setVisibility(View.VISIBLE);
			productListview.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			footTxt.setText("更多...");
			asynGetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer:
			// The footer text doubles as the end-of-data flag: once it reads "没有更多啦", neither a
			// footer tap nor scrolling asks for another page; nor do they while the footer progress
			// shows a page on its way.
			if (!footTxt.getText().toString().trim().equals("没有更多啦")
					&& progress.getVisibility() != View.VISIBLE) {
				// page is raised before getMoreData because the thread reads it when it runs; it
				// is not lowered when the page turns out empty or fails.
				++page;
				progress.setVisibility(View.VISIBLE);
				footTxt.setText("更多...");
				getMoreData();
			}
			break;
		case R.id.left_titlebar_layout:
			UIHelperUtil.finishActivity(this);
			break;
		case R.id.right_titlebar_layout:
			// On the first tap this only reveals the search field; isSearch, set below, makes
			// later taps search.
			centerTitlebarTv.setVisibility(View.GONE);
			searchEt.setVisibility(View.VISIBLE);
			deleteIv.setVisibility(View.VISIBLE);
			if (isSearch) { // 确认搜索
				if (!TextUtils.isEmpty(searchEt.getText().toString())) {
					productAddLayout.setVisibility(View.GONE);
					productListview.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					footTxt.setText("更多...");
					UIHelperUtil.hideSoftInput(v);
					// Resetting page and setting isSearchData means later footer or scroll paging
					// goes to the search endpoint with the same name.
					page = 1;
					getSearchProduct();
					isSearchData = true;
				} else {
					// An empty search field is not sent; the field shakes instead.
					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.shake_x);
					searchEt.startAnimation(anim);
				}
			}
			isSearch = true;
			break;
		case R.id.delete_iv:
			UIHelperUtil.hideSoftInput(v);
			centerTitlebarTv.setVisibility(View.VISIBLE);
			searchEt.setVisibility(View.GONE);
			deleteIv.setVisibility(View.GONE);
			searchEt.setText("");
			// The full list is reloaded only when search results were showing; closing search
			// before any search leaves the list untouched.
			if (isSearchData) {
				productAddLayout.setVisibility(View.VISIBLE);
				productListview.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				page = 1;
				asynGetData();
			}
			isSearchData = false;
			// Hiding the progress and restoring the footer text re-enables paging and makes any
			// pending more-data reply for the search be dropped.
			progress.setVisibility(View.GONE);
			footTxt.setText("更多...");
			break;
		case R.id.product_add_layout:
			App.isProductInfo = false;
			Intent intent = new Intent(this, ProductInfoActivity.class);
			// The "flag" extra set to "add" opens ProductInfoActivity for a new product rather
			// than an existing ProductBO.
			intent.putExtra("flag", "add");
			intent.putExtra("productType", productCategoryBO.getProductType());
			UIHelperUtil.startActivity(this, intent);
			break;
		}
	}

	/**
	 * Runs the same first-page flow as asynGetData with productName added, and on an unsuccessful
	 * reply shows a centred long toast instead of the short no-data message.
	 */
	private void getSearchProduct() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("productType", productCategoryBO.getProductType());
		paramMap.put("productName", searchEt.getText().toString().trim());
		paramMap.put("page", page);
		paramMap.put("prePage", 10);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_SEARCH_PRODUCT,
				paramMap, this);
		mRequest.startAsynRequestString(new GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retInput) {
				if (!TextUtils.isEmpty(retInput)) {
					retInput = ParamUtil.unicodeToChinese(retInput);

				}
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput,
						MessageBO.class);
				if (messageBO != null && messageBO.getResultId() == 1) {// 获取数据成功
					List<ProductBO> list = HttpUtil
							.getListFromGson(
									messageBO.getResultData(),
									new TypeToken<List<ProductBO>>() {
									}.getType());
					if (list != null && list.size() > 0) {
						productList.clear();
						productList.addAll(list);
						productAdapter.notifyDataSetChanged();
						productListview.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						productListview.setSelection(0);
					} else { // 已经没有更多数据
						progressLayout.setVisibility(View.GONE);
						UIHelperUtil.showMsg(ProductListActivity.this, "暂无数据");
					}
				} else {// 搜索项没有数据
					progressLayout.setVisibility(View.GONE);
					Toast toast = Toast.makeText(ProductListActivity.this,
							"抱歉，未找到您要搜索的商品，请重输...", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Nothing is done while scrolling; paging is decided only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// The last row is the footer, so with 10 products count is 11 and paging starts when
			// position 10 is visible; the end marker and visible progress stop a second request.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& !footTxt.getText().toString().trim().equals("没有更多啦")
					&& progress.getVisibility() != View.VISIBLE) {
				++page;
				progress.setVisibility(View.VISIBLE);
				footTxt.setText("更多...");
				getMoreData();
			}
		}
	}

	/**
	 * 更多数据
	 */
	private void getMoreData() {
		// The thread only builds the parameters and starts the asynchronous request; all list and
		// footer updates happen in the callback.
		moreThread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("storeId", App.storeBo.getStoreId());
				paramMap.put("page", page);
				paramMap.put("prePage", 10);
				// Search paging sends productName as well as productType, as the first search page
				// does. page is read when the thread runs, after the caller has already incremented it.
				paramMap.put("productType",
						productCategoryBO.getProductType());
				if (isSearchData) {
					paramMap.put("productName", searchEt.getText().toString()
							.trim());
				}
				GalHttpRequest mRequest = GalHttpRequest.requestWithURL(
						ProductListActivity.this, Httprequest.BASE_REQUEST_URL);
				if (isSearchData) {
					ParamUtil.initPostRequest(mRequest,
							ServerInterEnum.DO_SEARCH_PRODUCT, paramMap,
							ProductListActivity.this);
				} else {
					ParamUtil.initPostRequest(mRequest,
							ServerInterEnum.GET_PRODUCT_LIST, paramMap,
							ProductListActivity.this);
				}
				mRequest.startAsynRequestString(new GalHttpLoadTextCallBack() {

					@Override
					public void textLoaded(String retInput) {
						// A search, the clear button or onStart hid the progress since: this page
						// belongs to a list that is gone.
						if (progress.getVisibility() != View.VISIBLE) {
							return;
						}
						if (!TextUtils.isEmpty(retInput)) {
							retInput = ParamUtil.unicodeToChinese(retInput);

						}
						MessageBO messageBO = GsonUtil.getObjectFromGson(
								retInput, MessageBO.class);
						if (messageBO != null && messageBO.getResultId() == 1) {// 获取的结果不为空
							List<ProductBO> list = HttpUtil
									.getListFromGson(
											messageBO.getResultData(),
											new TypeToken<List<ProductBO>>() {
											}.getType());
							// Hiding the progress here re-allows paging once this page is handled.
							progress.setVisibility(View.GONE);
							if (list != null && list.size() > 0) {
								// Later pages are appended, keeping the rows already loaded.
								productList.addAll(list);
								productAdapter.notifyDataSetChanged();
								productListview.setVisibility(View.VISIBLE);
								progressLayout.setVisibility(View.GONE);
							} else { // 已经没有更多数据
								// This end marker blocks footer and scroll paging until onStart, a
								// search or the clear button resets the text.
								footTxt.setText("没有更多啦");
								progressLayout.setVisibility(View.GONE);
								UIHelperUtil.showMsg(ProductListActivity.this,
										"暂无数据");
							}
						} else {
							// The footer is detached and re-added around the text change, then the
							// adapter is notified so the list redraws with the end marker.
							productListview.removeFooterView(vFooter);
							progress.setVisibility(View.GONE);
							// A failed or unsuccessful more-data reply sets the end marker, as an
							// empty successful page does.
							footTxt.setText("没有更多啦");
							productListview.addFooterView(vFooter);
							productAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		moreThread.start();
	}
}
