/*
 * A modal dialog built from caller-supplied texts and two button listeners. The constructor only
 * stores values; views are looked up in onCreate, which runs when the dialog is first shown, and
 * initDialog then fills or reveals each view whose text is non-empty. With a non-empty input text
 * it shows an editable field, prefilled or hinted for the category add/edit case, and callers read
 * that field back through getPwd after the user presses confirm.
 */
package com.calmevio.orderapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.orderapp.R;

public class CustomDialog extends Dialog {

	private Context mContext;
	private String mContextTxt;
	private String mUpdateDescTxt;
	private String mInputTxt;
	private String mAgainEt;
	private String mConfirmTxt;
	private String mCancelTxt;
	private String mTitleTxt;
	private String mBarcodeEt;

	private TextView mDialogContentTv;
	private TextView mDialogTitleTv;
	private TextView mDialogBarcodeEt;
	private TextView mUpdateDescTv;
	private TextView mInputPwdTxt;
	private EditText mAgainPwdEt;
	
	private ImageView dividerline;

	/**
	 * Assigned in onCreate, so these stay null until the dialog has been shown once.
	 */
	public Button confirmBtn;
	public Button cancelBtn;
	public LinearLayout submitBtnLayout;
	public LinearLayout submitProgressLayout;
	private android.view.View.OnClickListener mConfirmListener;
	private android.view.View.OnClickListener mCancelListener;

	public CustomDialog(Context context, int style,String contextTxt,
			String updateDescTxt, String inputTxt,String againEt, String confirmTxt,
			String cancelTxt,View.OnClickListener confirmListener,View.OnClickListener cancelListener) {
		super(context, style);
		// Window features must be requested before content is set; doing it here keeps it ahead of
		// setContentView in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.mContextTxt = contextTxt;
		this.mUpdateDescTxt = updateDescTxt;
		this.mInputTxt = inputTxt;
		this.mAgainEt = againEt;
		this.mConfirmTxt = confirmTxt;
		this.mCancelTxt = cancelTxt;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);	
		
		mDialogContentTv = (TextView) findViewById(R.id.dialog_content_tv);
		mUpdateDescTv = (TextView) findViewById(R.id.update_desc_tv);
		dividerline = (ImageView) findViewById(R.id.dividerline);
		mAgainPwdEt = (EditText) findViewById(R.id.again_pwd_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		initDialog();
	}

	/**
	 * Views are only changed for non-empty strings and non-null listeners; anything left empty
	 * keeps its state from the layout file.
	 */
	private void initDialog(){
		
		if(!TextUtils.isEmpty(mInputTxt)){
			mAgainPwdEt.setVisibility(View.VISIBLE);
			// Only when the content text contains one of the two category phrases (add or edit)
			// does the field get hint or prefill handling.
			if (mContextTxt
					.contains("添加分类")
					|| mContextTxt.contains("修改分类")) {                		
                		// The literal "new" means a blank field with a hint; any other value is an
                		// existing name, placed in the field with the cursor at its end.
                		if(mInputTxt.equals("new")){
                			mAgainPwdEt.setHint("请输入分类名称");
                		}else{
                			mAgainPwdEt.setText(mInputTxt);
                			mAgainPwdEt.setSelection(mInputTxt.length());
                		}                		
                		dividerline.setVisibility(View.GONE);
                	}
		}
		
		if(!TextUtils.isEmpty(mContextTxt)){
			mDialogContentTv.setVisibility(View.VISIBLE);
			mDialogContentTv.setText(mContextTxt);
		}
		if(!TextUtils.isEmpty(mUpdateDescTxt)){
			mUpdateDescTv.setVisibility(View.VISIBLE);
			mUpdateDescTv.setText(mUpdateDescTxt);
		}
		if(!TextUtils.isEmpty(mTitleTxt)){
			mDialogTitleTv.setText(mTitleTxt);
		}		
		if(!TextUtils.isEmpty(mConfirmTxt)){
			confirmBtn.setText(mConfirmTxt);
		}
		if(!TextUtils.isEmpty(mCancelTxt)){
			cancelBtn.setText(mCancelTxt);
		}
		// The dialog never dismisses itself here, so closing on a button press is left to the
		// supplied listeners.
		if (mConfirmListener != null){
			confirmBtn.setOnClickListener(mConfirmListener);
		}
		if (mCancelListener != null){
			cancelBtn.setOnClickListener(mCancelListener);
		}		
	}
	
	/**
	 * Only valid after onCreate has run, since the field is looked up there; returns the field
	 * text with surrounding whitespace removed.
	 */
	public String getPwd(Context context) {
		return mAgainPwdEt.getText().toString().trim();
	}
}
