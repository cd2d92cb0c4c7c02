/*
 * Shows one order's customer, order header and line items, and lets the store reject, accept or
 * ship it. onCreate takes the order from the intent; when the "MyReceiver" extra is present it
 * shows a progress layout, re-fetches the order with asyncGetJpushData, and only then builds the
 * widgets, while any other launch builds them at once. Both paths end in asyncGetOrderDetails,
 * which needs initWidget to have run first because it writes into the adapter and the total text
 * views. Button clicks start PostOrderInfo, whose result either finishes the screen or, on the
 * push path, opens OrderActivity with an orderType extra.
 */
package com.calmevio.orderapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.reflect.TypeToken;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.OrderActivity;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.adapter.OrderDetailAdapter;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.OrderBO;
import com.calmevio.orderapp.model.OrderDetailBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.widget.CustomDialog;
import com.calmevio.orderapp.widget.TitleBar;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	private TitleBar titleBar;

	private CustomDialog customDialog;

	private TextView customerNameTextView;

	private TextView customerAddrTextView;

	private TextView sendTimeTextView;

	private TextView customerPhoneTextView;

	private TextView customerRemark;

	private TextView orderNoTextView;

	private TextView orderTimeTextView;

	private TextView orderMoneyTextView;

	private TextView rejectReasonTextView;

	private TextView totalNumTextView;

	private TextView totalMoneyTextView;
	private Button leftButton;
	private Button centerButton;
	private Button rightButton;

	private LinearLayout rejectLinearLayout;

	private ListView orderDetailListView;

	private OrderDetailAdapter orderDetailAdapter;

	private OrderBO orderBO;

	/**
	 * totalNum and totalPrice build up across the detail response; they start at zero and are only
	 * ever added to, never reset.
	 */
	private int totalNum = 0;

	private double totalPrice = 0d;

	/**
	 * The adapter made in initWidget gets this same list object, so appending here and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	private List<OrderDetailBO> orderDetailList = new ArrayList<OrderDetailBO>();
	/**
	 * Holds the "MyReceiver" intent extra; when it equals "MyReceiver", the order is loaded from
	 * the server behind a progress layout, and a successful action opens OrderActivity instead of
	 * just finishing.
	 */
	private String jPush;
	private ScrollView scrollView;
	private LinearLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		
		jPush = getIntent().getStringExtra("MyReceiver");
		
		//获取订单信息
		Serializable o = getIntent().getSerializableExtra(
				OrderBO.TAG);
		
		// Push path: only the title bar is built now, and the content stays hidden until the
		// detail list callback shows it.
		if (jPush != null && jPush.equals("MyReceiver")) {
			
			// 初始化标题栏
			initTitleBar();
			//初始化进度条布局
			progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
			//初始化滚动内容布局
			scrollView = (ScrollView) findViewById(R.id.scroll_view);
			//显示进度条，隐藏内容布局
			progressLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			// Without a serialized order there is no id to query, so no request starts and the
			// progress layout stays on screen.
			if (o != null) {
				orderBO = (OrderBO) o;
				//从服务获取订单信息
				asyncGetJpushData();
			}
			
		} else {
			if (o != null) {
				orderBO = (OrderBO) o;
			}
			
			// 初始化标题栏
			initTitleBar();
			
			// 初始化按扭，listview等控件
			initWidget();
			
			// 从服务器获取订单列表信息
			asyncGetOrderDetails();
		}

		

	}
	
	/**
	 * 从服务器获取订单信息
	 */
	private void asyncGetJpushData() {
		// 拼接请求参数
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The id from the intent's copy of the order is the key; the server's reply then replaces
		// orderBO.
		paramMap.put("orderId", orderBO.getOrderId());
		paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.DO_ORDER_INFO,
				paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String retString) {
				String utfString;
				// Only non-empty replies go through unicodeToChinese; an empty or null reply is
				// passed unchanged to the Gson parser.
				if (!(TextUtils.isEmpty(retString))) {
					utfString = ParamUtil.unicodeToChinese(retString);
				} else {
					utfString = retString;
				}
				MessageBO messageBO = GsonUtil.getObjectFromGson(
						utfString, MessageBO.class);
				// Only a resultId of exactly 1 counts as success here, while the detail list
				// accepts any positive id; otherwise the intent's copy of orderBO is kept, and the
				// widgets are built either way.
				if (messageBO != null && messageBO.getResultId() == 1) {
					orderBO = GsonUtil.getObjectFromGson(
							messageBO.getResultData(), OrderBO.class);
				}
				// 初始化按扭，listview等控件
				initWidget();
				
				// 从服务器获取订单列表信息
				asyncGetOrderDetails();
			}
		});
		
	}

	/**
	 * 初始化按扭，listview等控件
	 */
	private void initWidget() {
		customerNameTextView = (TextView) findViewById(R.id.customer_name);
		customerAddrTextView = (TextView) findViewById(R.id.customer_addr);
		sendTimeTextView = (TextView) findViewById(R.id.send_time);
		customerPhoneTextView = (TextView) findViewById(R.id.customer_phone);
		customerRemark = (TextView) findViewById(R.id.customer_remark);

		orderNoTextView = (TextView) findViewById(R.id.order_no);
		orderTimeTextView = (TextView) findViewById(R.id.order_time);
		orderMoneyTextView = (TextView) findViewById(R.id.order_money);

		rejectLinearLayout = (LinearLayout) findViewById(R.id.reject_linearlayout);
		rejectReasonTextView = (TextView) findViewById(R.id.reject_reason);

		totalNumTextView = (TextView) findViewById(R.id.total_num);
		totalMoneyTextView = (TextView) findViewById(R.id.total_money);

		orderDetailListView = (ListView) findViewById(R.id.order_item_detail_list);
		// The adapter wraps orderDetailList itself, which is still empty at this point.
		orderDetailAdapter = new OrderDetailAdapter(this, orderDetailList);
		orderDetailListView.setAdapter(orderDetailAdapter);

		leftButton = (Button) findViewById(R.id.left_btn);
		centerButton = (Button) findViewById(R.id.center_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		// Looked up again because the non-push path never assigned scrollView in onCreate, and the
		// margin code below needs it.
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		// Header fields are set only when an order exists; the contact, address and phone fields
		// also need getAddrBo to be non-null.
		if (orderBO != null) {
			// init ui info
			if (orderBO.getAddrBo()!=null) {
				customerNameTextView.setText(orderBO.getAddrBo().getContract());
				customerAddrTextView.setText(orderBO.getAddrBo().getAddress());
				customerPhoneTextView.setText(orderBO.getAddrBo().getTelphone());
			}
			sendTimeTextView.setText(orderBO.getOrderReachTime());
			customerRemark.setText(orderBO.getOrderDesc());
			orderNoTextView.setText(orderBO.getOrderNo());
			orderTimeTextView.setText(orderBO.getOrderTime());
			// The order's own total is shown as sent, while totalMoneyTextView later shows the sum
			// computed from the items.
			orderMoneyTextView.setText(orderBO.getTotalPrice());
		}
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);

		// 订单状态为1、2、3时显示拒绝和接单按钮，为5时只显示发货按钮，为4时显示拒绝原因
		if (orderBO != null) {

			// States 1, 2 and 3 show reject (left) and accept (right); 5 shows only ship (center);
			// 4 shows the reject reason. The 70 bottom margin is applied only where buttons are
			// shown. Example: state 2 gives left and right visible, center gone, margins (10, 0,
			// 0, 70).
			if (orderBO.getOrderState() == 1 || orderBO.getOrderState() == 2
					|| orderBO.getOrderState() == 3) {
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				centerButton.setVisibility(View.GONE);
				// The cast needs the scroll view's layout params to be
				// RelativeLayout.LayoutParams, or a ClassCastException is thrown.
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(10, 0, 0, 70);
				scrollView.setLayoutParams(params);
			} else if (orderBO.getOrderState() == 5) {
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				centerButton.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(10, 0, 0, 70);
				scrollView.setLayoutParams(params);
			}  else if (orderBO.getOrderState() == 4) {
				// 显示已拒绝原因
				rejectLinearLayout.setVisibility(View.VISIBLE);
				// For a rejected order the reason comes from orderStateDesc, the same field the
				// reject dialog sets in onClick.
				rejectReasonTextView.setText(orderBO.getOrderStateDesc());
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(10, 0, 0, 0);
				scrollView.setLayoutParams(params);

			}else {
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(10, 0, 0, 0);
				scrollView.setLayoutParams(params);
			}
		}

	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("订单详情",this);
		// The activity is the listener for the right title button, whose id right_titlebar_layout
		// onClick turns into a phone call.
		titleBar.addBackTitleBtn(this);

		// right title bar add item
		titleBar.addRightTitleBtn(this, this, R.drawable.tel_style);
	}

	/**
	 * 从服务器获取订单详情列表信息
	 * 
	 * */
	private void asyncGetOrderDetails() {
		// 拼接请求参数
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Uses the literal "storeId" key where asyncGetJpushData uses StoreBO.STOREID.
		paramMap.put("orderId", orderBO.getOrderId());
		paramMap.put("storeId", App.storeBo.getStoreId());
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest,
				ServerInterEnum.GET_ORDER_DETAIL_LIST, paramMap, this);

		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

			@Override
			public void textLoaded(String text) {
				String utfString;
				if (!(TextUtils.isEmpty(text))) {
					utfString = ParamUtil.unicodeToChinese(text);
				} else {
					utfString = text;
				}
				MessageBO messageBO = HttpUtil.getObjectFromGson(utfString, MessageBO.class);

				if (messageBO != null && messageBO.getResultId() > 0) {
					List<OrderDetailBO> list = HttpUtil.getListFromGson(messageBO.getResultData(), 
							new TypeToken<List<OrderDetailBO>>() {}.getType());
					// A null or empty list leaves the totals and their text views untouched.
					if (list != null && list.size() > 0) {
						orderDetailList.addAll(list);
						orderDetailAdapter.notifyDataSetChanged();

						for (OrderDetailBO orderDetailBO : list) {
							// Example: items with price "12.5" × 2 and "3" × 1 give totalNum 3 and
							// totalPrice 28.0, shown as "￥28.00". A price that is not numeric
							// makes parseDouble throw NumberFormatException.
							totalNum += orderDetailBO.getBuyCount();
							totalPrice += Double.parseDouble(orderDetailBO
									.getPrice()) * orderDetailBO.getBuyCount();
						}
						totalNumTextView.setText(totalNum + "");
						totalMoneyTextView.setText("￥"
								+ new DecimalFormat("0.00").format(totalPrice)); //double数据保留两位小数
					}
				} 
				// 计算listview的高度
				UIHelperUtil.setListViewHeightBasedOnChildren(orderDetailListView);
				// On the push path the progress layout is swapped for the content once this reply
				// arrives, whether or not it succeeded.
				if (jPush != null && jPush.equals("MyReceiver")) {
					
					//隐藏进度条布局
					progressLayout.setVisibility(View.GONE);
					//显示内容布局
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	/**
	 * 重写按扭监听事件
	 */
	@Override
	public void onClick(View v) {
		// The left, center and right buttons and the title bar's right button all share this
		// listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.left_btn:
			// 弹出输入拒绝理由框
			customDialog = new CustomDialog(this, R.style.CustomDialog,
					"请输入拒绝理由", "", "xxx", "", "取消", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty reason only shows a message and does not dismiss the
							// dialog, so the user can type again.
							String rejectReason = customDialog.getPwd(OrderDetailActivity.this);
							if (!TextUtils.isEmpty(rejectReason)) {
								// Storing the reason on orderBO is how it reaches PostOrderInfo,
								// which sends it as refuseReason.
								orderBO.setOrderStateDesc(rejectReason);
								// 拒单接口
								new PostOrderInfo(OrderDetailActivity.this,
										R.string.posting_data,
										R.string.posting_data_fail, orderBO,
										ServerInterEnum.DO_REFUSE_ORDER)
										.execute();
							} else {
								UIHelperUtil.showMsg(OrderDetailActivity.this,
										"拒绝理由不能为空，请重输...");
							}
						}
					});
			customDialog.show();
			break;

		// Ship and accept post the order directly, with no confirmation dialog.
		case R.id.center_btn:
			// 发货按钮
			new PostOrderInfo(this, R.string.posting_data,
					R.string.posting_data_fail, orderBO,
					ServerInterEnum.DO_DELIVERY_ORDER).execute();
			break;
		case R.id.right_btn:
			// 接单接口
			new PostOrderInfo(this, R.string.posting_data,
					R.string.posting_data_fail, orderBO,
					ServerInterEnum.DO_RECEIVE_ORDER).execute();
			break;

		case R.id.right_titlebar_layout:
			// 拨打电话
			if (orderBO != null && orderBO.getAddrBo() != null) {
				// The call is made only when the order has an address record holding the phone
				// number.
				UIHelperUtil.doCallByTel(this, orderBO.getAddrBo().getTelphone());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 提交拒绝或同意订单信息
	 * 
	 */
	class PostOrderInfo extends LoadingDialog<Object, MessageBO> {
		/**
		 * Holds the order object passed in at construction, which is the activity's orderBO at
		 * click time.
		 */
		private OrderBO orderBO;
		private ServerInterEnum serverInterEnum;
		/**
		 * 2 for the receive interface and 3 for every other one, including refuse and delivery; it
		 * is used only on the push path, as the orderType extra for OrderActivity.
		 */
		private int orderType = 2;

		public PostOrderInfo(Context context, int title, int message,
				OrderBO orderBO, ServerInterEnum serverInterEnum) {
			super(context, title, message);
			this.orderBO = orderBO;
			this.serverInterEnum = serverInterEnum;
			//根据接口判断订单类型,接单的话就是接单的类型
			//其它都是发货类型
			if (serverInterEnum == ServerInterEnum.DO_RECEIVE_ORDER ) {
				
				//接单
				orderType = 2;
			} else {
				
				//发货
				orderType = 3;
			}
		}

		@Override
		protected MessageBO doInBackground(Object... params) {
			// orderId is sent only when positive, and refuseReason is added whenever
			// orderStateDesc is non-null, whichever interface is called.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("storeId", App.storeBo.getStoreId());
			if (orderBO.getOrderId() > 0) {
				paramMap.put("orderId", orderBO.getOrderId());
			}
			if (orderBO.getOrderStateDesc() != null) {
				paramMap.put("refuseReason", orderBO.getOrderStateDesc());
			}
			// Unlike the page loads, this request runs synchronously through App.httpRequest
			// inside doInBackground.
			String retJson = App.httpRequest.syncRequestString(
					serverInterEnum, paramMap);
			return HttpUtil.getObjectFromGson(retJson, MessageBO.class);
		}

		@Override
		public void doStuffWithResult(MessageBO result) {
			// A null result gives a generic failure message; a non-positive resultId shows the
			// server's resultMsg; success dismisses the reject dialog if one was made and sets
			// App.isHistoryFlag before leaving.
			if (result != null) {
				if (result.getResultId() > 0) {
					// 成功
					if (customDialog != null) {
						customDialog.dismiss();
					}
					UIHelperUtil.showMsg(OrderDetailActivity.this, "操作成功！");
					App.isHistoryFlag = true;
					// A push launch replaces this screen with OrderActivity; any other launch just
					// finishes back to the caller.
					if (jPush != null && jPush.equals("MyReceiver")) {
						Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
						intent.putExtra("orderType", orderType);//传入订单类型
						UIHelperUtil.startAndFinishActivity(OrderDetailActivity.this, intent);
					} else {
						UIHelperUtil.finishActivity(OrderDetailActivity.this);
					}
				} else {
					// 失败
					UIHelperUtil.showMsg(OrderDetailActivity.this,
							result.getResultMsg());
				}
			} else {
				// 失败
				UIHelperUtil.showMsg(OrderDetailActivity.this, "操作失败！");
			}
		}
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: with App.isOrder set it goes to HomeActivity and clears the
		// flag, otherwise it finishes; other keys keep the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (App.isOrder) {
				Intent intent = new Intent(OrderDetailActivity.this, HomeActivity.class);
				UIHelperUtil.startAndFinishActivity(OrderDetailActivity.this, intent);
				App.isOrder = false;
			} else {
				UIHelperUtil.finishActivity(OrderDetailActivity.this);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
