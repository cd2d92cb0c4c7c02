/*
 * Home screen that turns taps into navigation: initActivity registers this activity as the click
 * listener for the title bar button and every home tile, and onClick maps the tapped view id to an
 * Intent that is started once at the end through UIHelperUtil.startActivity. Sharing takes two
 * taps. The share tile builds a dialog whose three buttons also report back into this same
 * onClick, and each of those branches dismisses the dialog and builds its screen with shareIntent.
 * The Sina branch starts its activity later, from the authorization callback; every other branch
 * sets intent and uses the common start.
 */
package com.calmevio.orderapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.calmevio.orderapp.App;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.widget.TitleBar;

/**
 * 首页: 订单 (未处理, 待送货, 已送货), 店铺, 商品, 优惠管理, 系统设置, 分享
 */
public class HomeActivity extends BaseActivity {
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_REDIRECT_URL = "YOUR_SINA_REDIRECT_URL";
	private TitleBar mTitleBar;
	/**
	 * Set by the share_layout branch; the three share branches call dismiss on it, so they depend
	 * on that branch having run first.
	 */
	private Dialog shareDialog;

	@Override
	protected void initActivity() {
		setContentView(R.layout.home_layout);
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle(R.string.app_name, this);
		mTitleBar.addLeftTitleBtn(this, this, R.drawable.system_set_btn);
		findViewById(R.id.unhandel_order).setOnClickListener(this);
		findViewById(R.id.wait_send_order).setOnClickListener(this);
		findViewById(R.id.finished_order).setOnClickListener(this);
		findViewById(R.id.store_manage).setOnClickListener(this);
		findViewById(R.id.product_manage).setOnClickListener(this);
		findViewById(R.id.discount_manage).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
	}

	/** 分享界面: share_type 1 新浪, 2 腾讯, 3 微信 */
	private Intent shareIntent(String shareType) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_type", shareType);
		intent.putExtra("mContent", "我的小店「" + App.storeBo.getStoreName() + "」用订单接收器在线接单啦，欢迎光临！");
		return intent;
	}

	@Override
	public void onClick(View v) {
		// Stays null for the branches that start nothing or start their activity asynchronously,
		// so the check at the end skips them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_titlebar_layout:// 系统设置
			intent = new Intent(this, SystemSettingActivity.class);
			break;
		case R.id.unhandel_order:// 未处理订单
			// All three order tiles open the same TodayOrderActivity and differ only in the
			// integer "index" extra.
			intent = new Intent(this, TodayOrderActivity.class).putExtra("index", 0);
			break;
		case R.id.wait_send_order:// 待送货订单
			intent = new Intent(this, TodayOrderActivity.class).putExtra("index", 1);
			break;
		case R.id.finished_order:// 已送货订单
			intent = new Intent(this, TodayOrderActivity.class).putExtra("index", 3);
			break;
		case R.id.store_manage:
			intent = new Intent(this, StoreInfoActivity.class);
			break;
		case R.id.product_manage:
			intent = new Intent(this, ProductManageActivity.class);
			break;
		case R.id.discount_manage:
			intent = new Intent(this, DiscountActivity.class);
			break;
		case R.id.share_layout:// 选择分享方式
			shareDialog = new Dialog(this, R.style.CustomDialog);
			shareDialog.setContentView(R.layout.share_btn_layout);
			// The dialog's buttons use this activity as their listener, so their clicks come back
			// into this switch as the cases below.
			shareDialog.findViewById(R.id.bindsina_ibtn).setOnClickListener(this);
			shareDialog.findViewById(R.id.bindtencent_ibtn).setOnClickListener(this);
			shareDialog.findViewById(R.id.bindwx_ibtn).setOnClickListener(this);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.show();
			break;
		case R.id.bindsina_ibtn:// 新浪微博: 授权后分享
			shareDialog.dismiss();
			// The share screen is started from onComplete and not through intent, so this branch
			// leaves intent null and nothing opens if the user cancels.
			Weibo.getInstance(SINA_APP_KEY, SINA_REDIRECT_URL).authorize(this, new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					Intent share = shareIntent("1");
					// The callback's access_token and expires_in values are passed on to
					// ShareActivity as string extras.
					share.putExtra("token", values.getString("access_token"));
					share.putExtra("expires_in", values.getString("expires_in"));
					UIHelperUtil.startActivity(HomeActivity.this, share);
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.bindtencent_ibtn:// 腾讯微博: 授权后分享
			shareDialog.dismiss();
			OAuthV2 oAuth = new OAuthV2();
			// On success the filled OAuthV2 object goes to ShareActivity as the "oauth" extra; on
			// failure a message is shown and intent stays null, so nothing starts.
			if (OAuthV2Client.authorize(oAuth)) {
				intent = shareIntent("2");
				intent.putExtra("oauth", oAuth);
			} else {
				UIHelperUtil.showMsg(this, "腾讯微博授权失败");
			}
			break;
		case R.id.bindwx_ibtn:// 微信
			shareDialog.dismiss();
			intent = shareIntent("3");
			break;
		}
		if (intent != null) {
			UIHelperUtil.startActivity(this, intent);
		}
	}
}
