/*
 * Recovers a store's password from a login name and phone number; the confirm button checks both
 * fields before sending them to the server. validateForm marks the first empty field with an error
 * and a shake animation. FindPasswordLoadingDialog reads the two fields when it runs and sends
 * them under the StoreBO keys with the DO_FIND_STORE_PWD request. It shows the server's message
 * and closes the screen only on success.
 */
package com.calmevio.orderapp.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.HashMap;

public class FindPasswordActivity extends BaseActivity{
	private TitleBar mTitleBar;
	private EditText mUserNameEt;
	private EditText mUserTelEt;
	private Button confirmBtn;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.confirm_btn:
			// The keyboard is hidden only after validation passes, so it stays up while the user
			// fills in an empty field.
			if(validateForm()) {
				UIHelperUtil.hideSoftInput(mUserTelEt);
				new FindPasswordLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initActivity() {
		setContentView(R.layout.find_password);
		initTitleBar();
		mUserNameEt = (EditText) findViewById(R.id.user_name_et);
		mUserTelEt = (EditText) findViewById(R.id.user_tel_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("找回密码", this);
	}

	/**
	 * Fields are checked in order, and only the first empty one is flagged. Values made only of
	 * spaces count as empty because of trim.
	 */
	private boolean validateForm(){
		boolean isValid = false;
        if(mUserNameEt.getText() == null || mUserNameEt.getText().toString().trim().equals("")) {
        	mUserNameEt.setError("请输入登录帐号");
        	Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        	mUserNameEt.startAnimation(anim);
		} else if(mUserTelEt.getText() == null || mUserTelEt.getText().toString().trim().equals("")) {
			mUserTelEt.setError("请输入手机号码");
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			mUserTelEt.startAnimation(anim);
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	class FindPasswordLoadingDialog extends LoadingDialog<Object,MessageBO>{

		public FindPasswordLoadingDialog(Context context, int loading,
				int fail) {
			super(context, loading, fail);
		}

		@Override
		protected MessageBO doInBackground(Object... params) {
			// The inputs are read from the views when the request runs, trimmed the same way as in
			// validateForm.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.LOGINNAME, mUserNameEt.getText().toString().trim());
			paramMap.put(StoreBO.STORETEL, mUserTelEt.getText().toString().trim());
			String retJson = App.httpRequest.syncRequestString(ServerInterEnum.DO_FIND_STORE_PWD,paramMap);
			return HttpUtil.getObjectFromGson(retJson, MessageBO.class);
		}

		@Override
		public void doStuffWithResult(MessageBO result) {
			// Success needs resultId to be exactly 1 and a non-empty message, which is shown
			// before the screen closes. Any other reply shows its message and the screen stays
			// open; a null reply shows nothing here.
			if(result != null && result.getResultId() == 1 && !TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(FindPasswordActivity.this, result.getResultMsg());
				UIHelperUtil.finishActivity(FindPasswordActivity.this);
			} else if (result != null) {
				UIHelperUtil.showMsg(FindPasswordActivity.this, result.getResultMsg());
			}
		}
	
	}
	

}
