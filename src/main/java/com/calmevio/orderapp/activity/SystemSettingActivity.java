/*
 * Settings screen with switches for a second password, ring reminders and order sync, plus a
 * title-bar log-out button. The first two switches save to preferences through
 * SharedPreferencesUtils and update App's static flags at once. The sync switch instead sends the
 * new value to the server in OrderSyncLoadingDialog, and saves it only when the server reports
 * success. initActivity sets the switches from App's flags, attaches the listeners, and then asks
 * the server for the current sync state, which may change the sync box. Logging out clears the
 * store preferences, opens LoginActivity, stops push and cancels the repeating alarm.
 */
package com.calmevio.orderapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.galhttprequest.GalHttpRequest;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.OrderBO;
import com.calmevio.orderapp.model.OrderSynBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.receiver.RepeatingAlarm;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.util.SharedPreferencesUtils;
import com.calmevio.orderapp.widget.CustomDialog;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 系统设置界面
 */
public class SystemSettingActivity extends BaseActivity {

	private TitleBar mTitleBar;

	/**
	 * 二次密码switch
	 */
	private CheckBox passAgainCb;

	/**
	 * 响铃提醒switch
	 */
	private CheckBox ringRemindCb;

	/**
	 * 同步订单switch
	 */
	private CheckBox syncCb;
	
	/**
	 * Kept as a field so both button listeners can dismiss the dialog they belong to.
	 */
	private CustomDialog customDialog;
	
	/**
	 * 显示进度条
	 */
	private LinearLayout progressLayout;
	
	/**
	 * 显示系统设置页面
	 */
	private LinearLayout systemLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_titlebar_layout:
		    customDialog = new CustomDialog(this,
	                R.style.CustomDialog, "您确定要注销么？",
	                "","", "",
	                "确定", "取消", new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) 
	                    {
	                        // 确定后退出到登录页
	                    	SharedPreferences  storeData=getSharedPreferences(StoreBO.TAG, MODE_PRIVATE);
	                        // Clearing the StoreBO.TAG preferences removes the saved store data.
	                        // commit writes it synchronously before the login screen is started.
	                        SharedPreferences.Editor editor = storeData.edit();
	                        editor.clear();
	                        editor.commit();
	                       
	                        
	                        Intent it = new Intent(SystemSettingActivity.this,LoginActivity.class);
	                        customDialog.dismiss();
	                        UIHelperUtil.startAndFinishActivity(SystemSettingActivity.this, it);
	                        JPushInterface.stopPush(SystemSettingActivity.this);
	                        
	                        // cancel only removes an alarm whose PendingIntent matches this one:
	                        // same receiver class, action "repeating" and request code 0.
	                        Intent repeatingIntent = new Intent(SystemSettingActivity.this, RepeatingAlarm.class);
	                        repeatingIntent.setAction("repeating");
	                        PendingIntent sender = PendingIntent.getBroadcast(SystemSettingActivity.this, 0, repeatingIntent, 0);
	                        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
	                        alarm.cancel(sender);
	                    }
	                }, new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) 
	                    {
	                        customDialog.dismiss();
	                    }
	                });
	        customDialog.show();
	        customDialog.setCanceledOnTouchOutside(true);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initActivity() {
		setContentView(R.layout.system_setting);
		initTitleBar();

		// 二次密码 响铃提醒 同步订单
		passAgainCb = (CheckBox) findViewById(R.id.pass_again_cb);
		ringRemindCb = (CheckBox) findViewById(R.id.ring_remind_cb);
		syncCb = (CheckBox) findViewById(R.id.sync_cb);
		systemLayout=(LinearLayout)this.findViewById(R.id.system_layout);
		progressLayout=(LinearLayout)this.findViewById(R.id.progress_layout);

		// The boxes are set from App's flags before any listener is attached, so these setChecked
		// calls neither save anything nor show toasts.
		if (App.isContinueBell) {
			ringRemindCb.setChecked(true);
		} else {
			ringRemindCb.setChecked(false);
		}

		if (App.isAgainPwd) {
			passAgainCb.setChecked(true);
		} else {
			passAgainCb.setChecked(false);
		}

		if (App.isSynOrder) {
			syncCb.setChecked(true);
		} else {
			syncCb.setChecked(false);
		}

		passAgainCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The box state is read rather than isChecked; both hold the same value here. The
				// preference is written first, then App's flag, so later screens see the new
				// value.
				if (passAgainCb.isChecked()) {
					SharedPreferencesUtils.putAgainPwd(
							SystemSettingActivity.this, true);
					UIHelperUtil.showMsg(SystemSettingActivity.this, "您已开启二次密码验证！");
					App.isAgainPwd = true;
				} else {
					SharedPreferencesUtils.putAgainPwd(
							SystemSettingActivity.this, false);
					UIHelperUtil.showMsg(SystemSettingActivity.this, "您已取消二次密码验证！");
					// 本地保存
					App.isAgainPwd = false;
				}
			}
		});

		ringRemindCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unlike the sync box, this change is local only and takes effect
						// immediately, with no server call and no toast.
						if (ringRemindCb.isChecked()) {
							SharedPreferencesUtils.putIsContinueBell(
									SystemSettingActivity.this, true);
							App.isContinueBell = true;
						} else {
							SharedPreferencesUtils.putIsContinueBell(
									SystemSettingActivity.this, false);
							App.isContinueBell = false;
						}
					}
				});

		syncCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 向服务器提交同步设置; the box set back to the applied value sends nothing
						if (isChecked == App.isSynOrder) {
						} else if (syncCb.isChecked()) {
							// Example: App.isSynOrder is false and the user checks the box, so a
							// request with true goes out. If the server refuses, onPostExecute
							// unchecks the box, and this listener then sees false equal to false
							// and sends nothing.
							new OrderSyncLoadingDialog(SystemSettingActivity.this,
									R.string.loading_data, R.string.loading_fail)
									.execute(true);
						} else {
							new OrderSyncLoadingDialog(SystemSettingActivity.this,
									R.string.loading_data, R.string.loading_fail)
									.execute(false);
						}
					}
				});
		
		// 异步获取订单同步的状态
		asynGetData();
	}

	/**
	 * 异步获取系统同步状态
	 */
	private void asynGetData() {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The request carries only the store id from App.storeBo. The reply decides the box state
        // and which layout is shown.
        paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());
        
        GalHttpRequest mRequest=GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ORDER_SYN, paramMap, this);
        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
            @Override
            public void textLoaded(String retInput)
            {
                String retJson = retInput;
                
                // Unicode conversion runs only on a non-empty reply. Any reply whose MessageBO is
                // null or whose resultId is not 1 takes the error branch.
                if(!TextUtils.isEmpty(retInput)){
                    retJson=ParamUtil.unicodeToChinese(retInput);
                }
                MessageBO messageBO = GsonUtil.getObjectFromGson(retJson,MessageBO.class);
                if(messageBO!=null&&messageBO.getResultId()==1){
                    OrderSynBO orderSynBo = HttpUtil.getObjectFromGson(messageBO.getResultData(),OrderSynBO.class);
                    // orderSyn 1 checks the box and any other value unchecks it. This setChecked
                    // fires the sync listener, which sends a request only if the value differs
                    // from App.isSynOrder.
                    if(orderSynBo.getOrderSyn()==1){
                        syncCb.setChecked(true);
                    }
                    else{
                        syncCb.setChecked(false);
                    }
                    // The settings become visible only after a successful reply. On failure both
                    // layouts are hidden, leaving just the title bar and the toast.
                    systemLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
                else{
                    systemLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    UIHelperUtil.showMsg(SystemSettingActivity.this,"网络出错，请重试...");
                }
            }
        });
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("系统设置", this);
		mTitleBar.addRightTitleBtn(this, this, R.drawable.log_off);
	}

	/*
	 * 同步订单
	 */
	private class OrderSyncLoadingDialog extends
			LoadingDialog<Object, MessageBO> {
		/**
		 * Set in doInBackground on the worker thread and read later in doStuffWithResult, so it
		 * holds the value that was actually requested.
		 */
		private Boolean yesOrNo;

		public OrderSyncLoadingDialog(Context context, int loading, int fail) {
			super(context, loading, fail);
		}

		@Override
		protected MessageBO doInBackground(final Object... params) {

			// params[0] must be a Boolean; the sync listener passes true or false.
			yesOrNo = (Boolean) params[0];

			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());

			if (yesOrNo) {
				// Sends 1 or 0, the same encoding asynGetData reads back from orderSyn.
				paramMap.put(OrderBO.ORDERSYN, 1);
			} else {
				paramMap.put(OrderBO.ORDERSYN, 0);
			}
			String retJson = App.httpRequest.syncRequestString(
					ServerInterEnum.DO_ORDER_SYN, paramMap);

			return GsonUtil.getObjectFromGson(retJson,
					MessageBO.class);
		}

		@Override
		public void doStuffWithResult(final MessageBO result) {
			// Success needs resultId 1 and a non-empty message; only then are the preference and
			// App.isSynOrder updated. A reply with a message but another id just shows that
			// message, and a null result or an empty message shows nothing.
			if (result != null && result.getResultId() == 1
					&& !TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(SystemSettingActivity.this,
						result.getResultMsg());

				// 存储本地
				SharedPreferencesUtils.putIsSynOrder(SystemSettingActivity.this,
						yesOrNo);
				App.isSynOrder = yesOrNo;

			} else if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(SystemSettingActivity.this,
						result.getResultMsg());
			}
		}

		@Override
		protected void onPostExecute(MessageBO result) {
			// Resetting the box to App.isSynOrder keeps it checked after a saved change and
			// unchecks a refused one.
			super.onPostExecute(result);
			// A request that was not applied sets the box back to the saved value.
			syncCb.setChecked(App.isSynOrder);
		}
	}
}
