/*
 * Shows an editable text, prefilled from the "mContent" extra, and posts it to one of three
 * services chosen by the "share_type" extra. "1" posts a Weibo status with the store coordinates,
 * "2" posts through TAPI with the OAuthV2 object passed as "oauth", and "3" sends a chat text
 * through the WeChat API. initActivity prepares the credential object for the chosen type, and
 * onClick relies on it. A text watcher keeps the share button disabled and the text red while it
 * is over 140 characters. For type "1" this activity is the request listener, so onComplete and
 * onError report the result.
 */
package com.calmevio.orderapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.widget.TitleBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements RequestListener {

	/**
	 * 最大长度
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	private TitleBar mTitleBar;

	private EditText mShareAppEt;

	private String mShareType;

	private String mContent;

	private String mAccessToken = "";

	/**
	 * Used only for share type "1"; built from the "token" and "expires_in" extras in
	 * initActivity.
	 */
	private Oauth2AccessToken accessToken;
	
	private String token;
	private String expires_in;

	/**
	 * Used only for share type "2"; stays null when the intent carries no extras.
	 */
	private OAuthV2 oAuthV2;

	/** 微信接口 */
	private IWXAPI wxApi;

	@Override
	protected void initActivity() {
		setContentView(R.layout.share_layout);

		Intent intent = getIntent();
		mShareType = intent.getStringExtra("share_type");
		mContent = intent.getStringExtra("mContent");
		mShareAppEt = (EditText) findViewById(R.id.share_app_et);

		initTitleBar();

		// A null or unknown share type runs no branch, so the title stays "分享" and tapping share
		// does nothing.
		if (mShareType != null && mShareType.equals("2")) { // 腾讯
			if (intent.getExtras() != null) {
			    oAuthV2 = (OAuthV2) intent.getExtras().getSerializable("oauth");
			}
			mTitleBar.setTitle("腾讯分享", this);
		} else if (mShareType != null && mShareType.equals("1")) { // 新浪
		    token = intent.getStringExtra("token");
		    expires_in = intent.getStringExtra("expires_in");
		    accessToken = new Oauth2AccessToken(token, expires_in);
			mTitleBar.setTitle("新浪分享", this);
		} else if (mShareType != null && mShareType.equals("3")) { // 微信
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
			mTitleBar.setTitle("微信分享", this);
		}

		// The watcher is added before setText, so the prefilled text is checked too: 150
		// characters arrive red with the share button disabled.
		mShareAppEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Measures the whole current text, not only the changed range, so a paste past 140
				// characters is caught at once.
				int len = mShareAppEt.getText().toString().length();
				if (len <= WEIBO_MAX_LENGTH) {
					mShareAppEt.setTextColor(Color.BLACK);
					if (!mTitleBar.rightTitleLayout.isEnabled()) {
						mTitleBar.rightTitleLayout.setEnabled(true);
					}
				} else {
					mShareAppEt.setTextColor(Color.RED);
					if (mTitleBar.rightTitleLayout.isEnabled()) {
						mTitleBar.rightTitleLayout.setEnabled(false);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The guard is needed because the extra may be null; otherwise the cursor is placed after
		// the last character.
		mShareAppEt.setText(mContent);
		if(!TextUtils.isEmpty(mContent)){
			mShareAppEt.setSelection(mContent.length());
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("分享", this);
		mTitleBar.addRightTitleBtn(this, this, R.drawable.mtitle_share);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_titlebar_layout:
			// The edited text replaces the passed-in content, so the user's changes are what gets
			// sent.
			mContent = mShareAppEt.getText().toString();
			if (mShareType != null && mShareType.equals("2")) { // 腾讯
				TAPI tAPI = new TAPI("2.a");
				try {
					
					String clientip = "127.0.0.1";  
					
					// The reply is JSON, and only a non-null "data" field counts as success; a
					// network or JSON exception is printed, no toast appears, and the activity
					// still finishes.
					String response = tAPI.add(oAuthV2, "json", mContent, clientip);  
					
					JSONObject oauthObject = new JSONObject(response);
					if(oauthObject != null && (!oauthObject.isNull("data"))){
						UIHelperUtil.showMsg(this, "分享成功！");
					}
					else{
						UIHelperUtil.showMsg(this, "分享失败！");
					}
					tAPI.shutdownConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
			else if (mShareType != null && mShareType.equals("1")) { // 新浪
			    StatusesAPI api = new StatusesAPI(
			            accessToken);
			    // Sends asynchronously; the outcome comes back through onComplete or onError
			    // because this activity is passed as the listener.
			    api.update(mContent,
			            App.storeBo.getStoreLat(), App.storeBo
			                    .getStoreLng(), this);
				finish();
			} else if (mShareType != null && mShareType.equals("3")) { // 微信
				doSendToWx(mContent);
			}
			break;

		default:
			break;
		}

	}

	private void doSendToWx(String mContent) {
		// Empty or null text returns without sending or finishing, so the screen stays open.
		if (mContent == null || mContent.length() == 0) {
			return;
		}

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = mContent;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，也可以不传msg.title
		msg.description = mContent;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到聊天界面 

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
		finish();
	}
	
	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type: "text" at time 1234 gives
		// "text1234", and a null type gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onComplete(String response) {
		// Posts the toast to the UI thread, so it shows whichever thread calls the listener.
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UIHelperUtil.showMsg(ShareActivity.this, "分享成功！");
            }
        });
		finish();
	}

	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onError(final WeiboException e) {
	    runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String errCode="抱歉，分享失败";
                // If the error message is JSON with "error_code" 123, the toast reads
                // "123:抱歉，分享失败". Otherwise it shows the plain default, and unlike onComplete the
                // activity stays open.
                if(!TextUtils.isEmpty(e.getMessage())){
                    try{
                        JSONObject jsonObject=new JSONObject(e.getMessage());
                        errCode=jsonObject.getString("error_code")+":"+errCode;
                    }catch(JSONException ex){
                    }
                 }
                UIHelperUtil.showMsg(ShareActivity.this,errCode);
                
            }
        });
		
	}
}
