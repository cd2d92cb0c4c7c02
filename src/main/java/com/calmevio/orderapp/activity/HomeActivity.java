package com.calmevio.orderapp.activity;

import android.content.Intent;
import android.view.View;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.widget.TitleBar;

/**
 * 首页: 订单 (未处理, 待送货, 已送货), 店铺, 商品, 优惠管理, 系统设置
 */
public class HomeActivity extends BaseActivity {
	private TitleBar mTitleBar;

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
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_titlebar_layout:// 系统设置
			intent = new Intent(this, SystemSettingActivity.class);
			break;
		case R.id.unhandel_order:// 未处理订单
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
		}
		if (intent != null) {
			UIHelperUtil.startActivity(this, intent);
		}
	}
}
