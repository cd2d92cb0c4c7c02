/*
 * A reusable title bar view that inflates its own layout and exposes a center title, a left button
 * and a right button with a count badge. Callers configure it through the setTitle and add/remove
 * methods, which mostly also record the hosting activity, and that stored activity is later used
 * by the back button to finish or redirect. The back handler reads and clears the app-wide
 * App.isOrder flag, so its behavior depends on state set elsewhere in the app.
 */
package com.calmevio.orderapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.activity.HomeActivity;
import com.calmevio.orderapp.uiutil.UIHelperUtil;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout mTitleLayout;
	private TextView centerTitleTv;
	private TextView rightTitleTxt;
	private LinearLayout centerLayout;
	private LayoutInflater mInflater;
	public ImageButton leftTitleLayout;
	public ImageButton rightTitleLayout;
	private Context mContext;
	/**
	 * Set by most configuration calls; the back click handlers use it, so one of them must run
	 * before a click arrives.
	 */
	private Activity mActivity;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, layout attributes on the inflated layout's top element are not
		// applied; addView then gives it default parameters.
		mTitleLayout = (RelativeLayout) mInflater.inflate(R.layout.titlebar_layout, null);
		this.addView(mTitleLayout);
		leftTitleLayout = (ImageButton) findViewById(R.id.left_titlebar_layout);
		centerLayout = (LinearLayout) findViewById(R.id.center_titlebar_layout);
		rightTitleLayout = (ImageButton) findViewById(R.id.right_titlebar_layout);
		rightTitleTxt = (TextView)findViewById(R.id.right_titlebar_txt);
		centerTitleTv = (TextView) findViewById(R.id.center_titlebar_tv);
	}
	
	public void setTitle(String title,Activity activity){
		this.mActivity = activity;
		centerTitleTv.setText(title);
	}
	public void setTitle(int resid,Activity activity){
		this.mActivity = activity;
		centerTitleTv.setText(resid);
	}

	public void addBackTitleBtn(Activity activity) {
		this.mActivity = activity;
		leftTitleLayout.setVisibility(VISIBLE);
		leftTitleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the order flag is set, back opens HomeActivity instead of just closing, and
				// the flag is cleared so the next back press takes the plain path.
				if(App.isOrder){					
					Intent it = new Intent(mContext,HomeActivity.class);					
					mActivity.startActivity(it);
					mActivity.finish();
					// Called after finish so this transition animation replaces the default one.
					mActivity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);					
					App.isOrder = false;
				}else{
					UIHelperUtil.finishActivity(mActivity);
					UIHelperUtil.hideSoftInput(leftTitleLayout);
				}				
			}
		});
	}

	/**
	 * The icon is always applied; a null listener leaves any listener set earlier in place.
	 */
	public void addLeftTitleBtn(Activity activity, OnClickListener clickListener,
			int leftTitleIcon) {
		this.mActivity = activity;
		leftTitleLayout.setVisibility(VISIBLE);
		leftTitleLayout.setBackgroundResource(leftTitleIcon);
		if (clickListener != null) {
			leftTitleLayout.setOnClickListener(clickListener);
		}
	}

	/**
	 * Unlike the left button, the icon is only applied together with a non-null listener, though
	 * the button is made visible either way.
	 */
	public void addRightTitleBtn(Activity activity, OnClickListener clickListener,
			int rightTitleIcon) {
		this.mActivity = activity;
		rightTitleLayout.setVisibility(VISIBLE);
		if (clickListener != null) {
			rightTitleLayout.setBackgroundResource(rightTitleIcon);
			rightTitleLayout.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Shows a count badge; zero or a negative count leaves the badge exactly as it was, so a shown
	 * badge is not hidden, and the activity argument is not stored.
	 */
	public void addRightTitleBtn(Activity activity,int orderNumber){
		if(orderNumber > 0){
			rightTitleTxt.setVisibility(VISIBLE);
			rightTitleTxt.setText(String.valueOf(orderNumber));
		}
		
	}
	
	/**
	 * Clears the icon and clicking but leaves the button's visibility unchanged.
	 */
	public void removeRightTitleBtn(Activity activity){
		this.mActivity = activity;
		rightTitleLayout.setBackgroundDrawable(null);
		rightTitleLayout.setClickable(false);
	}

	public ImageButton getLeftTitleLayout() {
		return leftTitleLayout;
	}

	public ImageButton getRightTitleLayout() {
		return rightTitleLayout;
	}

	public LinearLayout getCenterLayout() {
		return centerLayout;
	}

	/**
	 * Does the same as the plain back path: finishes the stored activity and hides the soft
	 * keyboard for the left button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_titlebar_layout:
			UIHelperUtil.finishActivity(mActivity);
			UIHelperUtil.hideSoftInput(leftTitleLayout);
			break;

		}
	}

}
