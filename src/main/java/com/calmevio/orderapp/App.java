/*
 * Sets up process-wide state when the app starts: it starts the Baidu map SDK, loads the saved
 * store and settings flags into static fields, reads the device ID, the channel name and the
 * screen metrics, and creates the shared network, image and HTTP helpers. Android runs
 * Application.onCreate before any activity is created, so screens such as OrderActivity can read
 * these statics (for example App.storeBo) directly. The two network checks are standalone helpers
 * that query ConnectivityManager on each call and store nothing.
 */
package com.calmevio.orderapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.loadImage.ImageDownloader;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.ConnectionDetector;
import com.calmevio.orderapp.util.SharedPreferencesUtils;

import java.io.File;

public class App extends Application {

	public static String loginName = "";
	public static String sessionKey;
	public static double longPressLat = 0, longPressLng = 0;
	public static Boolean isSynOrder;// 是否打开自动同步订单
	public static Boolean isProductInfo = true;// 首页商品按钮状态(产品信息/预警信息)
	public static Boolean isOrder = false;// 用于查看订单详情和拨打电话后从打开启Activity
	public static boolean isNetConnect = false;// 是否连通网络
	public static boolean isWifiConnect = false;// 是否WIFI连接
	public static boolean isRing = false;// 判断是否响铃
	public static int sessionKeyFlag = 0;

	/**
	 * 0:登陆界面,再次输入密码,账号输入不正确<br />
	 * 1:再次输入密码,账号输入正确(已登陆过)<br />
	 */
	public static int saveInfoFlag = 0, storeId = 0;
	public static Boolean isAgainPwd, isContinueBell;

	public static File imageFile;
	public static Bitmap imageBitMap;

	public static File productImageFile;
	public static Bitmap productImage;
	
	public static double currentLng = 0;
	public static double currentLat = 0;
	public static String longPressAddress = null;
	public static String currentAddress = null;
	public static String currentDistrict = null;
	public static String currentCity = null;
	public static int currentCityId = 0;
	public BMapManager mBMapMan = null;
	public MKLocationManager mLocationManager = null;
	public BMapManager mBMapManger = null;
	/**
	 * Passed to BMapManager.init in initBMapManager; the SDK reports a rejected key through
	 * BGeneralListener.onGetPermissionState with code 300.
	 */
	public static final String BMapKey = "YOUR_BAIDU_MAP_KEY";//百度地图KEY
	
	/**
	 * Filled in onCreate from saved preferences; OrderActivity reads its store ID for every
	 * order-list request.
	 */
	public static StoreBO storeBo;
	public static Boolean isHistoryFlag=true;//标识历史查询结果返回后主线程的数据显示
	public static ConnectionDetector mConnectionDetector;
	/**
	 * Created once in onCreate; ServerInterTest calls its synchronous request method, so it is
	 * null until the Application has been created.
	 */
	public static Httprequest httpRequest;

	/**
	 * Read from the UMENG_CHANNEL meta-data entry of the application element in the manifest.
	 */
	public static String APP_UMENGCHANNEL;//渠道名
	
	public static ImageDownloader imageDownloader;
	
	private ApplicationInfo applicationInfo;
	public TelephonyManager telephonyManager;
	public static String PHONE_IMEI;//设备ID

	/**
	 * Both stay 0 until onCreate reads the display metrics.
	 */
	public static int mLcdWidth = 0;
	public static float mDensity = 0;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	// If map init fails, only a message is shown and startup goes on, so the rest of the state
    	// below is still loaded.
    	initBMapManager();

		// These preference values are read once per process start, and onCreate does not read them
		// again.
		storeBo = SharedPreferencesUtils.getStoreBO(getApplicationContext());// 获取用户信息
       	isAgainPwd = SharedPreferencesUtils.getAgainPwd(getApplicationContext());// 是否再次输入密码
       	isContinueBell = SharedPreferencesUtils.getIsContinueBell(getApplicationContext());// 是否打开声音提示
       	isSynOrder = SharedPreferencesUtils.getIsSynOrder(getApplicationContext());// 是否打开自动同步订单

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        PHONE_IMEI = telephonyManager.getDeviceId();//这里就是手机唯一识别码
    	//友盟统计多渠道
		try {
			// GET_META_DATA is required for ApplicationInfo.metaData to be filled; without the
			// flag metaData is null.
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Bundle.getString returns null when the key is absent, so APP_UMENGCHANNEL can be null.
		APP_UMENGCHANNEL=applicationInfo.metaData.getString("UMENG_CHANNEL");
		
		mConnectionDetector = new ConnectionDetector(getApplicationContext());
		imageDownloader=new ImageDownloader(getApplicationContext());
		httpRequest = Httprequest.getInstance(getApplicationContext());

		//此段代码用来获取当前屏幕的分辨率
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		// widthPixels is the width in the orientation current at startup and is not updated on
		// rotation here.
		mLcdWidth = dm.widthPixels;
		mDensity = dm.density;
	}
	
	// 常用事件监听，用来处理授权验证错误等
	public class BGeneralListener implements MKGeneralListener {
		
		/**
		 * Network-state errors from the map SDK are ignored.
		 */
		@Override
		public void onGetNetworkState(int iError) {
		}

		/**
		 * Only code 300 produces a user message; every other permission code is ignored.
		 */
		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key错误
			if (iError == 300) {
				UIHelperUtil.showMsg(getApplicationContext(), "百度授权钥匙错误，无法使用百度地图");
			}
		}
	}
	
	/**
	 * 百度地图初始化
	 */
	public void initBMapManager() {
		mBMapManger = new BMapManager(getApplicationContext());
		boolean isSuccess = mBMapManger.init(BMapKey,new BGeneralListener());
		if (isSuccess) {
			// Location settings and start() run only when init returned true; the manager is kept
			// in mBMapManger in both cases.
			mBMapManger.getLocationManager().setNotifyInternal(1, 1);
			mBMapManger.start();
		} else {
			UIHelperUtil.showMsg(getApplicationContext(), "地图sdk初始化失败，不能使用");
		}
	}

	/**
	 * 判断WiFi是否连接
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		// Returns false for a null context or when no WiFi NetworkInfo exists; otherwise it
		// returns that network's isConnected().
		boolean isWifi = false;
		if(context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return isWifi;
	}

	/**
	 * 判断MOBILE网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public boolean isMobileConnected(Context context) {
		// Uses isAvailable() rather than isConnected(), so true can mean mobile data is possible
		// but not yet connected.
		boolean isMobileNet = false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isAvailable();
			}
		}
		return isMobileNet;
	}


	
}
