/*
 * Shows the edit_store_info_layout screen; its onClick does nothing, and no views are registered
 * as listeners here.
 */
package com.calmevio.orderapp.activity;

import android.view.View;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;

public class EditStoreInfoActivity extends BaseActivity {

	@Override
	protected void initActivity() {
		setContentView(R.layout.edit_store_info_layout);
	}

	@Override
	public void onClick(View v) {
	}
}
