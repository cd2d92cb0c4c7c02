/*
 * Decides at startup whether to go straight to the home screen or show a store login form, then
 * sends the login request and stores its result. initActivity registers a connectivity receiver
 * and starts the shared map manager before choosing a path. If the device is connected, a store is
 * cached and the remember flag is set, it opens HomeActivity and resumes push. Otherwise it builds
 * the form and fills in the saved credentials. Tapping login validates the fields, after which
 * UserLoginLoadingDialog posts them in doInBackground and, in doStuffWithResult, saves the
 * credentials and store, sets App.storeBo and App.sessionKey, and opens HomeActivity.
 */
package com.calmevio.orderapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.baidu.LocationGeneraListener;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.receiver.NetMonitoringReceiver;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.ActivityStackManager;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.SharedPreferencesUtils;
import com.calmevio.orderapp.widget.TitleBar;

import java.util.HashMap;

/**登录Activity*/
public class LoginActivity extends BaseActivity {
    private TitleBar mTitleBar;
    private EditText mLoginNameEt, mPassWordEt;
    private CheckBox mAutoLogin;
    private TextView findPasswordTv;
    private Button loginBtn;
    private ImageView clearIv;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint instead of exiting.
     */
    public long exitTime = 0;
    /**
     * Created with the activity so the same instance is registered in initActivity and
     * unregistered in onDestroy, because unregistering needs the exact instance that was
     * registered.
     */
    private NetMonitoringReceiver networkBroadcast = new NetMonitoringReceiver();
    @Override
    protected void initActivity() {
        // Registration comes before either branch, so onDestroy can always unregister, even on the
        // path that hands off at once to HomeActivity.
        registerNetworkReceiver();
        // Runs on every path, so location updates start whether or not the login form is shown.
        initBaiduMap();
        //如果联网，检查用户是否已经保存的登录信息，从而来判断跳转到主页还是登录页面
        if (App.mConnectionDetector.isConnected()) {
            // Skipping the form needs both a store already held in App.storeBo and the remember
            // flag saved in preferences; if either is missing, the form is shown.
            if(App.storeBo != null && SharedPreferencesUtils.isRemember(this)){
                Intent storeIntent = new Intent(this, HomeActivity.class);
                // The same extra is sent after a manual login in doStuffWithResult, so both entry
                // paths open HomeActivity the same way.
                storeIntent.putExtra("unreadNumber", true);
                UIHelperUtil.startAndFinishActivity(this, storeIntent);
                // Push is resumed here because the form path, which resumes it after a successful
                // login, is skipped.
                JPushInterface.resumePush(this);
            }else{
                //显示登录的View
                setContentView(R.layout.login_layout);
                //初始化控件
                initTitleBar();
                //初始化控件
                mLoginNameEt = (EditText) findViewById(R.id.login_name_et);
                mPassWordEt = (EditText) findViewById(R.id.pass_word_et);
                clearIv = (ImageView) findViewById(R.id.clear_iv);
                mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
                findPasswordTv = (TextView) findViewById(R.id.find_password_tv);
                loginBtn = (Button) findViewById(R.id.login_btn);
                //初始化数据
                mAutoLogin.setChecked(true);//默认自动登录
                //添加监听
                clearIv.setOnClickListener(this);
                findPasswordTv.setOnClickListener(this);
                loginBtn.setOnClickListener(this);
                loginBtn.setTag("注销");//作为登录成功后是否恢复推送的判断使用
                // Saved name and password are put into the fields only when they are not empty;
                // otherwise each field keeps what the layout defines.
                if(!TextUtils.isEmpty(SharedPreferencesUtils.getNameAndPwd(this).getLoginName())){
                    mLoginNameEt.setText(SharedPreferencesUtils.getNameAndPwd(this).getLoginName());
                }
                if(!TextUtils.isEmpty(SharedPreferencesUtils.getNameAndPwd(this).getPassword())){
                    mPassWordEt.setText(SharedPreferencesUtils.getNameAndPwd(this).getPassword());
                }
            }
        }else{//如果网络中断，跳转到登录界面
            setContentView(R.layout.login_layout);
            //初始化控件
            initTitleBar();
            //初始化控件
            mLoginNameEt = (EditText) findViewById(R.id.login_name_et);
            mPassWordEt = (EditText) findViewById(R.id.pass_word_et);
            clearIv = (ImageView) findViewById(R.id.clear_iv);
            mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
            findPasswordTv = (TextView) findViewById(R.id.find_password_tv);
            loginBtn = (Button) findViewById(R.id.login_btn);
            //初始化数据
            mAutoLogin.setChecked(true);//默认自动登录
            //添加监听
            clearIv.setOnClickListener(this);
            findPasswordTv.setOnClickListener(this);
            // Unlike the connected branch, no tag is set on the login button here, so a later
            // successful login takes the branch of doStuffWithResult that only calls
            // JPushInterface.init.
            loginBtn.setOnClickListener(this);

            if(!TextUtils.isEmpty(SharedPreferencesUtils.getNameAndPwd(this).getLoginName())){
                mLoginNameEt.setText(SharedPreferencesUtils.getNameAndPwd(this).getLoginName());
            }
            if(!TextUtils.isEmpty(SharedPreferencesUtils.getNameAndPwd(this).getPassword())){
                mPassWordEt.setText(SharedPreferencesUtils.getNameAndPwd(this).getPassword());
            }

            // The network notice appears only when a cached store with a positive id exists; on a
            // first launch while offline, just the form is shown.
            if (App.storeBo != null && App.storeBo.getStoreId() > 0){
                UIHelperUtil.showMsg(this, "网络出错，请重新登录...");
            }
        }
    }
    /**注册网络监听*/
    private void registerNetworkReceiver(){
        // Listens for CONNECTIVITY_ACTION broadcasts; how a change is handled is up to
        // NetMonitoringReceiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcast, filter);
    }

    /**注销网络监听*/
    private void unRegisterNetworkReceiver(){
        unregisterReceiver(networkBroadcast);
    }
    /**
     * 百度地图初始化
     */
    private void initBaiduMap(){
        App app = (App) this.getApplication();
        // The map manager is kept on the App object, so it is built and given its listener once
        // per process; later creations of this screen skip straight to start().
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(App.BMapKey, new LocationGeneraListener(this));
            app.mLocationManager = app.mBMapMan.getLocationManager();
            app.mLocationManager.setNotifyInternal(10, 5);
            app.mLocationManager.enableProvider(0);
            // One listener for the manager's life, not one more each time this screen is created
            app.mLocationManager.requestLocationUpdates(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        try {
                            // 保存数据
                            App.currentLat = location.getLatitude();
                            App.currentLng = location.getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // start() is called on every pass, including when the manager already existed.
        app.mBMapMan.start();
    }
    /**
     * 初始化控件 titleBar
     */
    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle("商家登录", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv://清除用户输入的信息
                mLoginNameEt.setText("");
                mPassWordEt.setText("");
                break;
            case R.id.find_password_tv://找回密码
                Intent intent = new Intent(this, FindPasswordActivity.class);
                UIHelperUtil.startActivity(this, intent);
                break;
            case R.id.login_btn://登录
                UIHelperUtil.hideSoftInput(loginBtn);
                // Validation runs first, so an empty field stops here before connectivity is
                // checked or a request is sent.
                if(validateForm()){
                    if(App.mConnectionDetector.isConnected()){
                        UIHelperUtil.hideSoftInput(mLoginNameEt);
                        // The request runs in the dialog's background task, and its result comes
                        // back in doStuffWithResult.
                        new UserLoginLoadingDialog(this,R.string.loading_data,R.string.loading_fail).execute();
                    }else{
                        UIHelperUtil.showMsg(this,"网络连接不正确，请检查一下您的网络");
                    }
                }
                break;
        }
    }
    /** 验证表单的合法性 */
    private boolean validateForm() {
        boolean isSuccess = false;
        // Fields are checked in order and only the first empty one is flagged; trim() makes
        // whitespace-only input count as empty. Example: a name of two spaces plus an empty
        // password marks only the name field.
        if(mLoginNameEt.getText() == null || mLoginNameEt.getText().toString().trim().equals("")){
            mLoginNameEt.setError("请输入登录帐号");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mLoginNameEt.startAnimation(shake);
        }else if(mPassWordEt.getText() == null || mPassWordEt.getText().toString().trim().equals("")){
            mPassWordEt.setError("请输入登录密码");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            mPassWordEt.startAnimation(shake);
        }else{
            isSuccess = true;
        }
        return isSuccess;
    }
    private class UserLoginLoadingDialog extends LoadingDialog<Object, StoreBO>{
        public UserLoginLoadingDialog(Context context, int msgId, int errorMsgId) {
            super(context, msgId, errorMsgId);
        }
        /**
         * Sends the trimmed name and password to DO_STORE_LOGIN and parses the reply as a
         * MessageBO. A positive resultId means success: resultData is parsed into the StoreBO that
         * is returned and also put into App.storeBo. Any other parsed reply returns a new StoreBO
         * that carries only resultId and resultMsg. If the reply cannot be parsed into a MessageBO
         * at all, the result is null.
         */
        @Override
        protected StoreBO doInBackground(Object... params) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put(StoreBO.LOGINNAME, mLoginNameEt.getText().toString().trim());
            paramMap.put(StoreBO.PASSWORD, mPassWordEt.getText().toString().trim());
            String retJson = App.httpRequest.syncRequestString(ServerInterEnum.DO_STORE_LOGIN, paramMap);
            StoreBO storeBo = null;
            MessageBO messageBO = HttpUtil.getObjectFromGson(retJson,
                    MessageBO.class);
            if(messageBO != null && messageBO.getResultId() > 0){
                storeBo = HttpUtil.getObjectFromGson(
                        messageBO.getResultData(), StoreBO.class);
                App.storeBo = storeBo;
            }else if(messageBO != null){
                storeBo = new StoreBO();
                storeBo.setResultId(messageBO.getResultId());
                storeBo.setResultMsg(messageBO.getResultMsg());
            }
            return storeBo;
        }
        /**
         * Success is judged by storeId > 0, not by resultId; on failure the server's resultMsg is
         * shown and the user stays on the form.
         */
        @Override
        public void doStuffWithResult(StoreBO result) {
            if(result.getStoreId() > 0 ){
                // Both branches call JPushInterface.init; the tag set in the connected branch of
                // initActivity adds resumePush.
                if(loginBtn.getTag() != null && loginBtn.getTag().equals("注销")){
                    //重新初始化并恢复推送
                    JPushInterface.init(LoginActivity.this);
                    JPushInterface.resumePush(LoginActivity.this);
                }else{
                    JPushInterface.init(LoginActivity.this);
                }
                // Login name and password come from the fields rather than the server reply, and
                // they are also saved on their own so the form can fill them in next time.
                result.setPassword(mPassWordEt.getText().toString().trim());
                result.setLoginName(mLoginNameEt.getText().toString().trim());
                SharedPreferencesUtils.putNameAndPwd(LoginActivity.this, mLoginNameEt.getText().toString().trim(), mPassWordEt.getText().toString().trim());
                result.setUserStatus(1);
                // The auto-login checkbox sets the remember flag saved with the store, which
                // initActivity later checks to skip the form.
                if(mAutoLogin.isChecked()){
                    SharedPreferencesUtils.putStoreBo(LoginActivity.this, result, true);
                }else{
                    SharedPreferencesUtils.putStoreBo(LoginActivity.this, result, false);
                }
                //读取本地缓存的用户资料
                SharedPreferencesUtils.getStoreBO(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                intent.putExtra("unreadNumber", true);
                UIHelperUtil.startAndFinishActivity(LoginActivity.this, intent);
                UIHelperUtil.showMsg(LoginActivity.this, "操作成功");
                // App.storeBo is replaced with this result, which now also carries the typed name
                // and password, and its session key becomes the global App.sessionKey.
                App.storeBo = result;
                App.sessionKey = App.storeBo.getSessionKey();//给全局的SessionKey赋值
            }else{
                UIHelperUtil.showMsg(LoginActivity.this, result.getResultMsg());
            }
        }
    }
    /**
     * Back needs two presses within 2000 ms to exit. The first shows a hint and records the time;
     * a second within the window stops push and exits through ActivityStackManager. Example:
     * presses at 10000 and 11500 exit, while presses at 10000 and 12500 only show the hint again.
     * Returning true consumes back in both cases, so the default handler never finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听是否退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UIHelperUtil.showMsg(getApplicationContext(), "再按一次退出订单接收器");
                exitTime = System.currentTimeMillis();
            } else {
                    JPushInterface.stopPush(this);
                    ActivityStackManager.getAppManager().AppExit(this);// 退出应用程序
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in initActivity so it does not outlive the activity.
        super.onDestroy();
        unRegisterNetworkReceiver();
    }


}
