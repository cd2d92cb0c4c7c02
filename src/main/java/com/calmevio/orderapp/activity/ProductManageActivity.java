/*
 * Shows a store's product categories, searches its products by name 10 at a time with load-more
 * paging, and adds new categories. onStart either reloads the categories through asynGetData or,
 * once a search has run, repeats it from page 1 through asynGetProductData. Later pages come from
 * getMoreData, started by the footer click or by scrolling to the end. Both paths share the page
 * field, the search text, and the footer text and progress visibility, which act as flags. A new
 * category name is checked in a dialog, then sent by doAddCategoryLoadingDialog, which reloads the
 * categories when the server accepts it.
 */
package com.calmevio.orderapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.calmevio.orderapp.adapter.ProductCategoryAdapter;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ProductBO;
import com.calmevio.orderapp.model.ProductCategoryBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.uiutil.CornerListView;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.widget.CustomDialog;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:商品管理页面
 *
 */
public class ProductManageActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private TitleBar mTitleBar;
	private ImageButton leftTitlebarLayout;//返回按钮
	private ImageButton rightTitlebarLayout;//搜索按钮
	private TextView centerTitlebarTv;//中间标题
	private EditText searchEt;//搜索框
	private ImageView deleteIv;	//删除按钮
	
	private CornerListView productListview;	//商品列表容器
	private LinearLayout loading,progressLayout;	//上拉加载更多的容器、加载中的容器
	private ProgressBar progress;	//加载更多的加载条
	private TextView footTxt;		//“更多”文本
	/**
	 * Holds the thread most recently started by getMoreData; that thread only builds the
	 * parameters and starts an asynchronous request, then ends.
	 */
	private Thread moreThread;		//加载商品列表的线程
	
	/**
	 * Handed to ProductAdapter, and every change made to it here is followed by
	 * notifyDataSetChanged so the rows match the data.
	 */
	private List<ProductBO> productList = new ArrayList<ProductBO>();	//商品列表
	private ProductAdapter productAdapter;	//商品适配器
	
	/**
	 * Starts at 1 and is raised by one before each load-more request; search, clear and onStart
	 * with an active search set it back to 1.
	 */
	private int page = 1;		//页码
	private View vFooter;	//列表底层页面
	/**
	 * isSearch turns true on the first tap of the search button, which only reveals the field;
	 * later taps run the query. isSearchData turns true once a search is started and makes onStart
	 * repeat the search and the clear button reload categories.
	 */
	private boolean isSearch,isSearchData;
	
	/**
	 * Built anew on each add-category tap; checkCategoryName and the background task both read the
	 * entered name from it.
	 */
	private CustomDialog customDialog;
	private CornerListView productCategoryList;
	private ProductCategoryAdapter productCategoryAdapter;
	private List<ProductCategoryBO> categoryList = new ArrayList<ProductCategoryBO>();
	private LinearLayout addCategoryLayout,downProductLayout;
	
	@Override
	protected void initActivity(){
		setContentView(R.layout.product_category);
		this.leftTitlebarLayout = (ImageButton)findViewById(R.id.left_titlebar_layout);
		this.rightTitlebarLayout = (ImageButton)findViewById(R.id.right_titlebar_layout);
		this.centerTitlebarTv = (TextView)findViewById(R.id.center_titlebar_tv);
		this.searchEt = (EditText)findViewById(R.id.search_et);
		this.deleteIv = (ImageView)findViewById(R.id.delete_iv);
		this.productListview = (CornerListView)findViewById(R.id.product_list);
		this.progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		this.downProductLayout = (LinearLayout)findViewById(R.id.down_product_layout);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		vFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) vFooter.findViewById(R.id.list_footer);
		progress = (ProgressBar) vFooter.findViewById(R.id.listview_foot_progress);
		footTxt = (TextView)vFooter.findViewById(R.id.listview_foot_more_tv);
		productListview.addFooterView(vFooter);
		productAdapter = new ProductAdapter(this, productList, "");
		productListview.setAdapter(productAdapter);
		
		centerTitlebarTv.setText("商品管理");
		
		loading.setOnClickListener(this);
		leftTitlebarLayout.setOnClickListener(this);
		rightTitlebarLayout.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		downProductLayout.setOnClickListener(this);
		
		productListview.setOnScrollListener(this);
		productListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer comes after all products, so its position equals productList.size();
				// with 10 products, positions 0 to 9 open a product and position 10 does nothing
				// here.
				if (position != productList.size()) {
					Intent intent = new Intent(ProductManageActivity.this, ProductInfoActivity.class); 
					intent.putExtra(ProductBO.TAG, productList.get(position));
					intent.putExtra("productType", productList.get(position).getProductType());
					UIHelperUtil.startActivity(ProductManageActivity.this, intent);
				}
			}
		});
		
		productCategoryList = (CornerListView)findViewById(R.id.product_category_list);
		addCategoryLayout = (LinearLayout)findViewById(R.id.add_category_layout);
		productCategoryAdapter = new ProductCategoryAdapter(this, categoryList);
		productCategoryList.setAdapter(productCategoryAdapter);
		productCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sets the static App.isProductInfo flag on every category tap, just before the
				// category's product list opens.
				App.isProductInfo = true;
				Intent intent = new Intent(ProductManageActivity.this,ProductListActivity.class);
				intent.putExtra(ProductCategoryBO.TAG, categoryList.get(position));
				UIHelperUtil.startActivity(ProductManageActivity.this, intent);
			}
		});
		addCategoryLayout.setOnClickListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("商品管理", this);
		mTitleBar.addBackTitleBtn(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Categories are reloaded each time the activity becomes visible, so a category added or
		// changed on a screen opened from here shows up on return; search results are searched
		// again from their first page. Both lists stay hidden until the response arrives.
		productCategoryList.setVisibility(View.GONE);
		productListview.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		// Reruns the search from its first page and resets the footer, so paging starts fresh with
		// the same text still in the field.
		if (isSearchData) {
			page = 1;
			progress.setVisibility(View.GONE);
			footTxt.setText("更多...");
			asynGetProductData();
		} else {
			asynGetData();
		}
	}
	
	/**
	 * Posts the storeId with GET_PRODUCT_CATEGORY. Only when resultId is 1 and the list is
	 * non-empty does it replace categoryList and show it. An empty list or a failed reply keeps
	 * the old entries, which stay hidden, and shows "暂无数据".
	 */
	private void asynGetData(){
		HashMap<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.GET_PRODUCT_CATEGORY, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retInput) {
				if(!TextUtils.isEmpty(retInput)){
					// Unicode escapes are turned back into Chinese before Gson parses the reply;
					// an empty reply skips this and, if Gson returns null, falls into the else
					// branch.
					retInput = ParamUtil.unicodeToChinese(retInput);
				}
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);
				if(null != messageBO && messageBO.getResultId() == 1){
					List<ProductCategoryBO> category = HttpUtil.getListFromGson(
							messageBO.getResultData(),
							new TypeToken<List<ProductCategoryBO>>() {
							}.getType());
					if(null != category && category.size() > 0){
						categoryList.clear();
						categoryList.addAll(category);
						productCategoryAdapter.notifyDataSetChanged();
						productCategoryList.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						// Scrolls the refreshed category list back to its top row.
						productCategoryList.setSelection(0);
					}else{
						progressLayout.setVisibility(View.GONE);
						UIHelperUtil.showMsg(ProductManageActivity.this, "暂无数据");
					}
				}else{
					progressLayout.setVisibility(View.GONE);
					UIHelperUtil.showMsg(ProductManageActivity.this, "暂无数据");
				}
			}
		});
	}
	
	//验证输入的分类名称是否存在
	private Boolean checkCategoryName(){
		// Compares each category's getProductName() with the dialog text using an exact,
		// case-sensitive equals and stops at the first match; an empty categoryList gives false.
		Boolean flag = false;
		for(ProductCategoryBO categoryBo : categoryList){
			if(categoryBo.getProductName().equals(customDialog.getPwd(ProductManageActivity.this))){
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//加载更多
			case R.id.list_footer:
				// The footer text doubles as the end-of-data flag. Only an empty or failed page of
				// getMoreData sets "没有更多啦", and only search, delete and onStart reset it to "更多...",
				// so any change to these strings must match in all places. While the footer progress
				// shows, a page is on its way and no other is asked for.
				if (!(footTxt.getText().toString().trim()).equals("没有更多啦")
						&& progress.getVisibility() != View.VISIBLE) {
					// The page is raised before the request because getMoreData reads the field;
					// after a first search page=1, so the first load-more asks for page 2.
					page = page + 1;
					progress.setVisibility(View.VISIBLE);
					footTxt.setText("更多...");
					loading.setVisibility(View.VISIBLE);
					getMoreData();
				}
				break;
			//返回按钮
			case R.id.left_titlebar_layout:
				UIHelperUtil.finishActivity(this);
				break;
			//搜索按钮
			case R.id.right_titlebar_layout:
				centerTitlebarTv.setVisibility(View.GONE);
				searchEt.setVisibility(View.VISIBLE);
				deleteIv.setVisibility(View.VISIBLE);
				// On the first tap isSearch is still false, so the field only appears; the query
				// runs from the second tap on.
				if(isSearch){
					if(!TextUtils.isEmpty(searchEt.getText().toString())){
						productListview.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						footTxt.setText("更多...");
						loading.setVisibility(View.VISIBLE);
						UIHelperUtil.hideSoftInput(v);
						page = 1;
						asynGetProductData();
						isSearchData = true;
					}else{
						//动画效果
						Animation anim = AnimationUtils.loadAnimation(this,R.anim.shake_x);
						searchEt.startAnimation(anim);
					}
				}
				isSearch = true;
				
				break;
			//删除按钮
			case R.id.delete_iv:
				UIHelperUtil.hideSoftInput(v);
				centerTitlebarTv.setVisibility(View.VISIBLE);
				searchEt.setVisibility(View.GONE);
				deleteIv.setVisibility(View.GONE);
				searchEt.setText("");
				// The category list is reloaded only if a search had replaced it. Otherwise the
				// categories are still on screen and nothing is requested.
				if(isSearchData){
					productListview.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					page = 1;
					asynGetData();
				}
				isSearchData = false;
				// Hiding the footer progress makes any load-more reply still on its way be dropped
				// by the check in getMoreData.
				progress.setVisibility(View.GONE);
				footTxt.setText("更多...");
				break;
			//添加分类
			case R.id.add_category_layout:
				customDialog = new CustomDialog(this, R.style.CustomDialog,"添加分类：", "", "new", "", "确定", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A duplicate name is rejected before the empty check, so an
								// existing name shows "分类已存在" even when other checks would pass.
								if(!checkCategoryName()){
									if(!TextUtils.isEmpty(customDialog.getPwd(ProductManageActivity.this))){
										UIHelperUtil.hideSoftInput(v);
										// The task is started before the dialog is dismissed, and
										// it reads the name from customDialog in doInBackground.
										new doAddCategoryLoadingDialog(ProductManageActivity.this,R.string.loading_data,R.string.loading_fail).execute();
										customDialog.dismiss();
									}else{
										UIHelperUtil.showMsg(ProductManageActivity.this, "请输入分类名称");
									}
								}else{
									UIHelperUtil.showMsg(ProductManageActivity.this, "分类已存在，请重输...");
								}
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
					customDialog.show();
					// Tapping outside the dialog closes it without adding anything, the same as
					// the cancel button.
					customDialog.setCanceledOnTouchOutside(true);
				break;
			//下架商品
			case R.id.down_product_layout:
				Intent intent = new Intent(this,XiaJiaProductActivity.class);
				UIHelperUtil.startActivity(this, intent);
				break;
			default:
				break;
		}		
	}
	
	//异步请求数据
	private void asynGetProductData() {
		HashMap<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("storeId", App.storeBo.getStoreId());
		paramMap.put("productName", searchEt.getText().toString().trim());
		// Both this search and getMoreData send status 0 and the current trimmed field text with
		// DO_SEARCH_PRODUCT.
		paramMap.put("status", 0);
		// Results are fetched 10 per page. The search uses the current page value, which its
		// callers reset to 1, so the page field is shared between search and load-more.
		paramMap.put("page", page);
		paramMap.put("prePage", 10);
		
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this,
				Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.DO_SEARCH_PRODUCT, paramMap, this);

		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retInput) {
				if(!TextUtils.isEmpty(retInput)){
					retInput = ParamUtil.unicodeToChinese(retInput);
				}
				MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);

				if (null != messageBO && messageBO.getResultId() == 1) {
					List<ProductBO> list = HttpUtil.getListFromGson(
							messageBO.getResultData(),
							new TypeToken<List<ProductBO>>() {
							}.getType());
					if (null != list && list.size() > 0) {
						// Clearing before addAll makes a first page replace earlier results
						// instead of adding to them.
						productList.clear();
						productList.addAll(list);
						productAdapter.notifyDataSetChanged();
						productListview.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						productListview.setSelection(0);
						productCategoryList.setVisibility(View.GONE);
					} else {
						// With no results the product list stays hidden, as every caller hid it,
						// and the category list is hidden too, so only the title bar and the
						// message are left.
						productCategoryList.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
						UIHelperUtil.showMsg(ProductManageActivity.this, "暂无数据");
					}
				} else {
					progressLayout.setVisibility(View.GONE);
					productCategoryList.setVisibility(View.GONE);
					// A reply that is not resultId 1, or that cannot be parsed, shows a long toast
					// centred on screen.
					Toast toast = Toast.makeText(ProductManageActivity.this, "抱歉，未找到您要搜索的商品，请重输...", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Left empty; paging is started only from onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}
	/**
	 * 监听listview的滚动到最后一条
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) {
		// 滚动到最后一条且还有更多数据
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& (!(footTxt.getText().toString().trim()).equals("没有更多啦"))
				&& progress.getVisibility() != View.VISIBLE) {
			page = page + 1;
			progress.setVisibility(View.VISIBLE);
			footTxt.setText("更多...");
			loading.setVisibility(View.VISIBLE);
			getMoreData();
		}
	}
	
	/**
	 * 请求更多列表内容
	 */
	private void getMoreData(){
		// The page number and search text are read when the thread runs, so the request uses
		// whatever is in searchEt at that moment, not the text of the first search.
		moreThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String,Object> paramMap = new HashMap<String,Object>();
				paramMap.put("storeId", App.storeBo.getStoreId());
				paramMap.put("productName", searchEt.getText().toString().trim());
				paramMap.put("status", 0);
				paramMap.put("page", page);
				paramMap.put("prePage", 10);
				
				GalHttpRequest mRequest = GalHttpRequest.requestWithURL(ProductManageActivity.this,
						Httprequest.BASE_REQUEST_URL);
				ParamUtil.initPostRequest(mRequest,
						ServerInterEnum.DO_SEARCH_PRODUCT, paramMap, ProductManageActivity.this);
				mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
					@Override
					public void textLoaded(String retInput) {
						// A search, the clear button or onStart hid the progress since: this page
						// belongs to results that are gone.
						if (progress.getVisibility() != View.VISIBLE) {
							return;
						}
						if(!TextUtils.isEmpty(retInput)){
							retInput = ParamUtil.unicodeToChinese(retInput);
						}
						MessageBO messageBO = GsonUtil.getObjectFromGson(retInput, MessageBO.class);

						if (null != messageBO && messageBO.getResultId() == 1) {
							List<ProductBO> list = HttpUtil.getListFromGson(
									messageBO.getResultData(),
									new TypeToken<List<ProductBO>>() {
									}.getType());
							// Hiding the progress on any successful reply lets the footer or
							// scrolling ask for the next page again.
							progress.setVisibility(View.GONE);
							if (null != list && list.size() > 0) {
								productList.addAll(list);
								productAdapter.notifyDataSetChanged();
								productListview.setVisibility(View.VISIBLE);
								progressLayout.setVisibility(View.GONE);
								productCategoryList.setVisibility(View.GONE);
							} else {
								// An empty page sets the end-of-data footer text, so later scrolls
								// and footer taps do nothing until a search, clear or onStart
								// resets it.
								footTxt.setText("没有更多啦");
								productCategoryList.setVisibility(View.GONE);
								progressLayout.setVisibility(View.GONE);
								UIHelperUtil.showMsg(ProductManageActivity.this, "暂无数据");
							}
						} else {
							// A failed or unparsed page also marks the end, so paging stops; the
							// earlier pages stay listed.
							progress.setVisibility(View.GONE);
							footTxt.setText("没有更多啦");
						}
					}
				});
			}
		});
		moreThread.start();
	}
	
	/**
	 * doInBackground sends the entered name and the storeId with DO_PRODUCT_CATEGORY through
	 * App.httpRequest's synchronous call. doStuffWithResult then acts on the parsed MessageBO.
	 */
	class doAddCategoryLoadingDialog extends LoadingDialog<Object, MessageBO> {
		
		public doAddCategoryLoadingDialog(Context context, int titleRid,int msgRid) {
			super(context, titleRid, msgRid);
		}

		@Override
		protected MessageBO doInBackground(Object... params) {
			HashMap<String,Object> paramMap = new HashMap<String, Object>();
			paramMap.put("productName", customDialog.getPwd(ProductManageActivity.this));
			paramMap.put("storeId", App.storeBo.getStoreId());
			String retJson = App.httpRequest.syncRequestString(ServerInterEnum.DO_PRODUCT_CATEGORY, paramMap);
			return GsonUtil.getObjectFromGson(retJson, MessageBO.class);
		}

		@Override
		public void doStuffWithResult(MessageBO result) {
			// A null result, such as from a reply Gson cannot parse, ends the task with no message
			// at all.
			if (result == null) {
				return;
			}
			// Success here is any positive resultId with a message, not only 1 as in the other
			// handlers. For example, resultId 1 with a message reloads the categories and shows
			// the message, and resultId 0 with a message only shows it. A positive id with an
			// empty message does nothing.
			if (result.getResultId() > 0 && !TextUtils.isEmpty(result.getResultMsg())) {
				asynGetData();
				UIHelperUtil.showMsg(ProductManageActivity.this, result.getResultMsg());
			} else if (!TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(ProductManageActivity.this, result.getResultMsg());
			}
		}
	}

}
