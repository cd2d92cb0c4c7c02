/*
 * Shows the current store's details from App.storeBo and lets the user edit and upload them. The
 * same data fills two layouts: read-only text views and an edit form, and the title-bar lock
 * button swaps the first for the second after a confirmation or, when App.isAgainPwd is set, a
 * password check. When App.saveInfoFlag is 1 the store is fetched from the server first, cached in
 * App.storeBo and shared preferences, and then shown. Time pickers, camera or gallery capture
 * followed by a crop, and the map screen feed the form. Save validates the form and then posts
 * every field, the coordinates and the logo file through UploadHeadLoadingDialog.
 */
package com.calmevio.orderapp.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galhttprequest.GalHttpRequest;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.http.Httprequest;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ImageViewUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.util.SharedPreferencesUtils;
import com.calmevio.orderapp.widget.CustomDialog;
import com.calmevio.orderapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** 
 * 店铺详情
 */
public class StoreInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * storeLogoIm and the TextViews below belong to the read-only layout; storeLogoIv and the
	 * EditTexts further down belong to the edit layout, and both sets are filled from App.storeBo.
	 */
	private ImageView storeLogoIm, storeLogoIv;
	private TextView storeName, phoneNum, addrTxt, openTime, isDeliver, 
							minDeliverMoney, deliverRemark, openTimeTxt, endTimeTxt;

	/**
	 * Unlocking hides lockLayout and shows editLayout; nothing in this class switches back.
	 */
	private RelativeLayout editLayout;
	private LinearLayout mapLayout, progressLayout;
	
	private EditText storeNameEt, phoneNumEt, addrEt, minDelMoneyEt, deliverRemarkEt;
	private CheckBox isDeliverCb;
	private Button saveBtn;
	private ScrollView lockLayout;
	
	private TitleBar mTitleBar;
	
	/**
	 * Holds whichever dialog was built last; its button listeners dismiss it through this field,
	 * so a dialog must be stored here before it is shown.
	 */
	private CustomDialog customDialog;
	
	// 当前时间
	private int mHour;
	private int mMinute;
	
	/**
	 * NONE is 0, the value of Activity.RESULT_CANCELED, and onActivityResult uses it to skip
	 * cancelled results; the next three are request codes for camera, gallery and crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Starting hour and minute for the two time pickers, parsed from the store's times in initData
	 * and reset to 0 when a time is empty.
	 */
	private Integer openTimeHour = 0, openTimeMin = 0, endTimeHour = 0, endTimeMin = 0;
	/**
	 * 1 selects the open-time text view and 2 the close-time one; onClick sets it and the shared
	 * onTimeSetListener reads it.
	 */
	private int isFlag; // 判断时间选择Dialog是哪一个在操作
	
	// 对话框
	private static final int OPEN_TIME_DIALOG = 3;
	/**
	 * Dialog ids for showDialog; they are separate from request codes, so OPEN_TIME_DIALOG sharing
	 * the value 3 with PHOTORESOULT does not clash.
	 */
	private static final int END_TIME_DIALOG = 4;
	
	@Override
	protected void initActivity() {
		setContentView(R.layout.store_info_layout);
		
		initTitleBar();
		
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		lockLayout = (ScrollView)findViewById(R.id.lock_layout);
		
		storeLogoIm = (ImageView)findViewById(R.id.store_logo);
		storeName = (TextView)findViewById(R.id.store_name);
		phoneNum = (TextView)findViewById(R.id.phone_num);
		addrTxt = (TextView)findViewById(R.id.addr);
		openTime = (TextView)findViewById(R.id.open_time);
		isDeliver = (TextView)findViewById(R.id.is_deliver);
		minDeliverMoney = (TextView)findViewById(R.id.min_deliver_money);
		deliverRemark = (TextView)findViewById(R.id.deliver_remark);
		
		editLayout = (RelativeLayout)findViewById(R.id.edit_layout);
		storeLogoIv = (ImageView)findViewById(R.id.store_logo_iv);
		storeNameEt = (EditText)findViewById(R.id.store_name_et);
		phoneNumEt = (EditText)findViewById(R.id.phone_num_et);
		addrEt = (EditText)findViewById(R.id.addr_et);
		openTimeTxt = (TextView)findViewById(R.id.open_time_txt);
		endTimeTxt = (TextView)findViewById(R.id.end_time_txt);
		isDeliverCb = (CheckBox)findViewById(R.id.is_deliver_cb);
		minDelMoneyEt = (EditText)findViewById(R.id.min_deliver_money_et);
		deliverRemarkEt = (EditText)findViewById(R.id.deliver_remark_et);
		mapLayout = (LinearLayout)findViewById(R.id.map_layout);
		saveBtn = (Button)findViewById(R.id.save_btn);
		
		// Keeps the minimum delivery money field editable only while delivery is ticked; the
		// listener also runs when initData ticks the box in code and changes its state.
		isDeliverCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isDeliverCb.isChecked()) { // 是
					minDelMoneyEt.setEnabled(true);
				} else {
					minDelMoneyEt.setEnabled(false);
				}
			}
		});
		
		openTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		storeLogoIv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		mapLayout.setOnClickListener(this);
		
		// A successful save sets App.saveInfoFlag to 1, so the next visit refetches the store
		// before filling the views; otherwise the cached App.storeBo is shown at once.
		if(App.saveInfoFlag == 1) {
			progressLayout.setVisibility(View.VISIBLE);
			updateStoreInfo();
		} else {
			initLockData();
			initData();
		}
		
		setDateTime();
	}

	/**
	 * 更新店铺信息
	 */
	private void updateStoreInfo() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());
		
		final GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_STORE_INFO, paramMap, this);
		
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retJson) {
				// An empty reply skips the unicode-escape decoding and goes to Gson as is.
				if (!TextUtils.isEmpty(retJson)) {
					retJson = ParamUtil.unicodeToChinese(retJson);
				}

				MessageBO messageBo = HttpUtil.getObjectFromGson(retJson, MessageBO.class);
				
				// On success the fetched store replaces App.storeBo and is persisted before both
				// layouts are filled, and the flag goes back to 0 so later visits use the cache.
				// On failure only a message appears: the progress layout stays visible and the
				// flag stays 1.
				if(messageBo != null && messageBo.getResultId() > 0) {
					App.storeBo = HttpUtil.getObjectFromGson(messageBo.getResultData(), StoreBO.class);
					SharedPreferencesUtils.putStoreBo(StoreInfoActivity.this, App.storeBo);
					
					initLockData();
					initData();
					
					App.saveInfoFlag = 0;
					progressLayout.setVisibility(View.GONE);
				} else {
					UIHelperUtil.showMsg(StoreInfoActivity.this, "加载数据失败,请重试...");
				}
			}
		});
	}
	
	/**
	 * 初始化锁定数据
	 */
	private void initLockData() {
		// A store id of 0 or less counts as no store, and the views keep their layout defaults.
		if(App.storeBo.getStoreId() > 0) {
			if (!TextUtils.isEmpty(App.storeBo.getStorePhoto())) {
				App.imageDownloader.download(App.storeBo.getStorePhoto(), storeLogoIm);
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreName())) {
				storeName.setText(App.storeBo.getStoreName());
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreTel())) {
				phoneNum.setText(App.storeBo.getStoreTel());
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreAddr())) {
				addrTxt.setText(App.storeBo.getStoreAddr());
			}
			// The combined "open--close" text is written only when both times are present.
			if (!TextUtils.isEmpty(App.storeBo.getOpenTime()) && !TextUtils.isEmpty(App.storeBo.getCloseTime())) {
				openTime.setText(App.storeBo.getOpenTime() + "--"
						+ App.storeBo.getCloseTime());
			}
			// Delivery codes are 1 for yes and 2 for no, the same codes the upload sends; any
			// other value shows as unknown.
			if (App.storeBo.getIsDeliver() == 1) {
				isDeliver.setText("是");
			} else if(App.storeBo.getIsDeliver() == 2) {
				isDeliver.setText("否");
			} else {
				isDeliver.setText("未知");
			}
			if (!TextUtils.isEmpty(App.storeBo.getMinDeliverMoney())) {
				minDeliverMoney.setText(App.storeBo.getMinDeliverMoney());
			}
			if (!TextUtils.isEmpty(App.storeBo.getDeliverDesc())) {
				deliverRemark.setText(App.storeBo.getDeliverDesc());
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		if(App.storeBo.getStoreId() > 0) {
			if (!TextUtils.isEmpty(App.storeBo.getStorePhoto())) {
				App.imageDownloader.download(App.storeBo.getStorePhoto(), storeLogoIv);
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreName())) {
				storeNameEt.setText(App.storeBo.getStoreName());
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreTel())) {
				phoneNumEt.setText(App.storeBo.getStoreTel());
			}
			if (!TextUtils.isEmpty(App.storeBo.getStoreAddr())) {
				addrEt.setText(App.storeBo.getStoreAddr());
			}
			if (!TextUtils.isEmpty(App.storeBo.getOpenTime())) {
				openTimeTxt.setText(App.storeBo.getOpenTime());
				// Expects a two-digit hour, one separator character and the minutes from index 3:
				// "08:30" gives 8 and 30, and "09：05" as written by onTimeSet gives 9 and 5. Text
				// that does not fit this layout makes substring or valueOf throw.
				openTimeHour = Integer.valueOf(App.storeBo.getOpenTime().substring(0, 2));
				openTimeMin = Integer.valueOf(App.storeBo.getOpenTime().substring(3, App.storeBo.getOpenTime().length()));
			} else {
				openTimeHour = 0;
				openTimeMin = 0;
			}
			if (!TextUtils.isEmpty(App.storeBo.getCloseTime())) {
				endTimeTxt.setText(App.storeBo.getCloseTime());
				openTimeTxt.setText(App.storeBo.getOpenTime());
				endTimeHour = Integer.valueOf(App.storeBo.getCloseTime().substring(0, 2));
				endTimeMin = Integer.valueOf(App.storeBo.getCloseTime().substring(3, App.storeBo.getCloseTime().length()));
			}	else {
				endTimeHour = 0;
				endTimeMin = 0;
			}
			if (!TextUtils.isEmpty(App.storeBo.getMinDeliverMoney())) {
				minDelMoneyEt.setText(App.storeBo
						.getMinDeliverMoney());
			}

			// Ticking the box here runs the listener from initActivity, which enables the minimum
			// money field.
			if (App.storeBo.getIsDeliver() == 1) {
				isDeliverCb.setChecked(true);
				isDeliverCb.setText("是");
			} else {
				isDeliverCb.isClickable();
			}

			if (!TextUtils.isEmpty(App.storeBo.getMinDeliverMoney())) {
				minDeliverMoney.setText(App.storeBo.getMinDeliverMoney());
			}
			if (!TextUtils.isEmpty(App.storeBo.getDeliverDesc())) {
				deliverRemarkEt.setText(App.storeBo.getDeliverDesc());
			}
		}
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.addRightTitleBtn(this, this, R.drawable.lock_style);
		mTitleBar.setTitle("店铺详情", this);
	}
	
	/**
	 * 初始化时间
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.store_logo_iv: // 更换LOGO
				// The first listener opens the camera and the second the gallery. The camera
				// writes the full photo to temp.jpg in external storage, and onActivityResult
				// reads that same file back under PHOTOHRAPH.
				customDialog = new CustomDialog(this, R.style.CustomDialog, "您确定要更换店铺图标吗？", "", "", "", "手机拍照", "本地相册", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, PHOTOHRAPH);
						customDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The gallery returns the chosen image's URI in the result intent, and
						// that URI is then cropped.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
						customDialog.dismiss();
					}
				});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
				break;
			case R.id.open_time_txt: // 开始时间
				showDialog(OPEN_TIME_DIALOG);
				// Setting isFlag after showDialog is enough, because the listener runs only later,
				// when the user confirms a time.
				isFlag = 1;
				break;
			case R.id.end_time_txt: // 结束时间
				showDialog(END_TIME_DIALOG);
				isFlag = 2;
				break;
			case R.id.map_layout: // 地图
				// Passes the current store so the map screen starts from its stored data.
				Intent intent = new Intent(this, BMapStoreLocation.class);
				intent.putExtra(StoreBO.TAG, App.storeBo);
				UIHelperUtil.startActivity(this, intent);
				break;
			case R.id.save_btn: // 保存
				// Upload starts only when validation passes; validateForm shows its own errors.
				if (validateForm()) {
					new UploadHeadLoadingDialog(this, R.string.loading_data, R.string.loading_fail).execute();
				} 
				break;
				
			case R.id.right_titlebar_layout:
				if(App.isAgainPwd) {
					customDialog = new CustomDialog(this, R.style.CustomDialog, "您已开启二次密码验证功能，请再次输入密码", "", "xxx", "", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Compares the saved login password with the text typed into the
							// dialog; on a match it runs the same unlock steps as the branch
							// without a second check. Removing the title-bar button keeps the
							// unlock dialog from opening again.
							if(SharedPreferencesUtils.getNameAndPwd(StoreInfoActivity.this).getPassword().equals(customDialog.getPwd(StoreInfoActivity.this))) {
								lockLayout.setVisibility(View.GONE);
								editLayout.setVisibility(View.VISIBLE);
								
								mTitleBar.removeRightTitleBtn(StoreInfoActivity.this);
								
								customDialog.dismiss();
							} else {
								UIHelperUtil.showMsg(StoreInfoActivity.this, "您输入的密码不正确，请重输...");
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					customDialog.show();
					customDialog.setCanceledOnTouchOutside(true);
				} else {
					customDialog = new CustomDialog(this, R.style.CustomDialog, "店铺信息已锁定不可修改，确定要解除锁定进行修改吗？", "", "", "", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lockLayout.setVisibility(View.GONE);
							editLayout.setVisibility(View.VISIBLE);
							
							mTitleBar.removeRightTitleBtn(StoreInfoActivity.this);
							
							customDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					customDialog.show();
					customDialog.setCanceledOnTouchOutside(true);
				}
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case OPEN_TIME_DIALOG:
			// showDialog builds a dialog only the first time an id is shown and reuses it after
			// that. The starting time therefore comes from the fields as they were at first use.
			// initData sets the fields only when storeId > 0; else they stay 0.
			dialog = new TimePickerDialog(this,  onTimeSetListener, openTimeHour, openTimeMin, true);
			break;
		case END_TIME_DIALOG:
			dialog = new TimePickerDialog(this, onTimeSetListener, endTimeHour, endTimeMin, true);
			break;
		}
		return dialog;
	}
	
	/**
	 * One listener serves both pickers, and isFlag picks the target view. Text is written as
	 * two-digit fields around a full-width colon: 9 and 5 become "09：05".
	 */
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(isFlag == 1) {
				openTimeTxt.setText(formateTime(hourOfDay) + "：" + formateTime(minute));
			} else if(isFlag == 2) {
				endTimeTxt.setText(formateTime(hourOfDay) + "：" + formateTime(minute));
			}
		}
	};
	
	/**
	 * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12". This keeps the
	 * hour at two characters, as the substring parsing in initData and validateForm needs.
	 */
	private String formateTime(int time) {
		String timeStr;
		if (time < 10)
			timeStr = "0" + String.valueOf(time);
		else
			timeStr = String.valueOf(time);
		
		return timeStr;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if(resultCode != NONE) {
			// The camera branch comes before the null check because, with EXTRA_OUTPUT set, the
			// camera may return no intent; the image is read from the file it wrote instead.
			if(requestCode == PHOTOHRAPH) {
				// 设置文件保存路径
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			
			if(data == null) {
				return;
			}
			
			if(requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			
			// The crop returns a 164 by 164 bitmap under "data" because return-data was requested.
			// The bitmap is shown in the edit logo and kept in App.imageBitMap, and App.imageFile
			// is built from the logo view for the upload's "attach" part.
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				// A crop app that writes its result to a URI returns no bitmap under "data".
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0 -
																					// 100)压缩文件
					storeLogoIv.setImageBitmap(photo);
					storeLogoIv.invalidate();
					App.imageBitMap = photo;
					App.imageFile = ImageViewUtil.getFile(ImageViewUtil.getDefaultIcon(storeLogoIv));
				}
			}
			// super is reached only for results that were not cancelled and that carry an intent.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 调用系统的裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop with a 164 pixel output, returned as a bitmap in the result
		// extras; the result comes back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 164);
		intent.putExtra("outputY", 164);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * 验证表单
	 * @return
	 */
	private boolean validateForm() {
		// Checks name, phone and address in that order; only the first empty one gets an error and
		// a shake, so each press flags at most one field.
		boolean checkResult = false;
		
		if (storeNameEt.getText() == null || storeNameEt.getText().toString().trim().equals("")) {
			storeNameEt.setError("请输入店铺名");

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			storeNameEt.startAnimation(anim);
		} else if(phoneNumEt.getText() == null || phoneNumEt.getText().toString().trim().equals("")) {
			phoneNumEt.setError("请输入联系方式");
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			phoneNumEt.startAnimation(anim);
		} else if(addrEt.getText() == null || addrEt.getText().toString().trim().equals("")) {
			addrEt.setError("请输入联系地址");
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			addrEt.startAnimation(anim);
		} else {
			// Packs hour and minute into one HHMM number: "09：05" becomes "09" + "05", which is
			// 905, and "18：00" is 1800. With two-digit hours and minutes below 60, number order
			// matches time order. Equal times pass, and only a start later than the end is
			// rejected.
			int start = Integer.parseInt((openTimeTxt.getText().toString().trim().substring(0, 2))
					+ openTimeTxt.getText().toString().trim().substring(3, openTimeTxt.getText().toString().trim().length()));
			int end = Integer.parseInt((endTimeTxt.getText().toString().trim().substring(0, 2))
					+ endTimeTxt.getText().toString().trim().substring(3, endTimeTxt.getText().toString().trim().length()));
			
			if(openTimeTxt.getText() != null && endTimeTxt.getText() != null && start > end) {
				UIHelperUtil.showMsg(StoreInfoActivity.this, "起始时间不能大于结束时间");
			} else {
				checkResult = true;
			}
		}
		
		return checkResult;
	}
	
	/**
	 * doInBackground builds and posts the update from the edit form, and the parsed MessageBO it
	 * returns is handed to doStuffWithResult.
	 */
	class UploadHeadLoadingDialog extends LoadingDialog<Object, MessageBO> {
		public UploadHeadLoadingDialog(Context context, int loading, int fail) {
			super(context, loading, fail);
		}

		@Override
		protected MessageBO doInBackground(Object... params) {
			// 封装更新店铺信息的post
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());
			paramMap.put(StoreBO.STORENAME, storeNameEt.getText().toString().trim());
			paramMap.put(StoreBO.STORETEL, phoneNumEt.getText().toString().trim());
			paramMap.put(StoreBO.STOREADDR, addrEt.getText().toString().trim());
			paramMap.put(StoreBO.OPENTIME, openTimeTxt.getText().toString().trim());
			paramMap.put(StoreBO.CLOSETIME, endTimeTxt.getText().toString().trim());
			
			// Uses the same 1 and 2 delivery codes that initLockData and initData read.
			if(isDeliverCb.isChecked()) {
				paramMap.put(StoreBO.ISDELIVER, 1);
			} else {
				paramMap.put(StoreBO.ISDELIVER, 2);
			}
			
			paramMap.put(StoreBO.MINDELIVERMONEY, minDelMoneyEt.getText().toString().trim());
			paramMap.put(StoreBO.DELIVERDESC, deliverRemarkEt.getText().toString().trim());
			
			// A zero App.longPressLat means no new point, so the stored coordinates are sent back
			// unchanged; otherwise the long-press coordinates are sent as strings.
			if(App.longPressLat == 0) {
				paramMap.put(StoreBO.STORELNG, App.storeBo.getStoreLng());
				paramMap.put(StoreBO.STORELAT, App.storeBo.getStoreLat());
			} else {
				paramMap.put(StoreBO.STORELNG, String.valueOf(App.longPressLng));
				paramMap.put(StoreBO.STORELAT, String.valueOf(App.longPressLat));
			}
			
			// The logo goes as the file part "attach". App.imageFile is set by the crop result,
			// and if no logo was picked it keeps whatever value App already held.
			Map<String, File> fileMap = new HashMap<String, File>();
			fileMap.put("attach", App.imageFile);
			
			String retJson = HttpUtil.httpPostWithFile(HttpUtil.POST_DISCOUNT_INFO_URL, ParamUtil.warpParamMapForHttp(ServerInterEnum.DO_UPDATE_STORE_INFO, paramMap), fileMap);
			return HttpUtil.getObjectFromGson(retJson, MessageBO.class);
		}
		
		@Override
		public void doStuffWithResult(MessageBO result) {
			// Only a resultId of 1 counts as success. The activity then closes, and saveInfoFlag 1
			// makes the next visit refetch the saved store.
			if (result != null && result.getResultId() == 1) {
				UIHelperUtil.finishActivity(StoreInfoActivity.this);
				UIHelperUtil.showMsg(StoreInfoActivity.this, "操作成功");
				
				App.saveInfoFlag = 1;
			} else {
				// The failure message appears only when the reply carries a message; a null reply
				// or an empty message shows nothing.
				if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
					UIHelperUtil.showMsg(StoreInfoActivity.this, "修改失败，请检查...");
				}
			}
		}
	}
}
