/*
 * Every subclass is registered with ActivityStackManager in onCreate before its initActivity runs,
 * and each subclass is itself the click listener it hands to its views.
 */
package com.calmevio.orderapp.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calmevio.orderapp.util.ActivityStackManager;

/**
 * 所有界面的基类: 登记到 ActivityStackManager, 再由子类 initActivity 初始化界面
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getAppManager().addActivity(this);
		initActivity();
	}

	/** 初始化界面 */
	protected abstract void initActivity();
}
