/*
 * Lets a store create or edit a discount: a title, content, begin and end dates picked in a date
 * dialog, and an optional photo that is taken by camera or picked from the gallery and then
 * cropped. A DiscountBO passed in the "discountBO" extra pre-fills the form; otherwise a new one
 * is made on the first preview or post. The photo is chosen through a chain of activity results
 * (capture or pick, then crop, then read the bitmap), which sets imageFile and imageBitmap.
 * Preview and post both run generateDiscountBOAndCheckIsCanPost first, which checks the form and
 * writes it into the shared discountBO that PostDiscountInfo then uploads.
 */
package com.calmevio.orderapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.loadImage.ImageDownloader;
import com.calmevio.orderapp.model.DiscountBO;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ServerInterEnum;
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
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditDiscountInfoActivity extends BaseActivity {
	/**
	 * Request codes for the photo chain: PHOTOHRAPH for camera capture, PHOTOZOOM for a gallery
	 * pick and PHOTORESOULT for the crop step. onActivityResult branches on them.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with resultCode. It equals Activity.RESULT_CANCELED (0), so cancelling the camera,
	 * gallery or crop step ends the chain.
	 */
	public static final int NONE = 0;
	public static final int PHOTORESOULT = 3;
	private TitleBar titleBar;
	private EditText discountTitle;
	private ImageView clearImg;
	private EditText discountContentEditText;
	private TextView beginTimeEditText;
	private TextView endTimeEditText;
	private ImageView discountPhotoImageView;
	private Button previewBtn;
	private Button postBtn;
	/**
	 * The shared form model: filled from the intent, rewritten on each validation pass, and handed
	 * to the preview and to PostDiscountInfo.
	 */
	private DiscountBO discountBO;
	private CustomDialog customDialog;
	/**
	 * Both are set only after a successful crop. imageFile is copied into discountBO for upload,
	 * and imageBitmap is sent to the preview screen.
	 */
	private Bitmap imageBitmap;
	private File imageFile;
	private ImageDownloader imageDownloader;
	/**
	 * Set by whichever date field was tapped; it tells onDateSet which field gets the picked date.
	 */
	private boolean isBeginDate = true;

	@Override
	protected void initActivity() {
		setContentView(R.layout.edit_discount_info_layout);
		initTitleBar();
		Intent intent = getIntent();
		// discountBO must be set before initWidget runs, because initWidget reads it to pre-fill
		// the form.
		Serializable discountObject = intent.getSerializableExtra("discountBO");
		if (discountObject != null) {
			discountBO = (DiscountBO) intent.getSerializableExtra("discountBO");
		}
		initWidget();
	}

	private void initWidget() {
		discountTitle = (EditText) findViewById(R.id.discount_title);
		clearImg = (ImageView) findViewById(R.id.clear_iv);
		discountContentEditText = (EditText) findViewById(R.id.discount_content);
		beginTimeEditText = (TextView) findViewById(R.id.discount_time_begin);
		endTimeEditText = (TextView) findViewById(R.id.discount_time_end);
		discountPhotoImageView = (ImageView) findViewById(R.id.discount_img);
		previewBtn = (Button) findViewById(R.id.preview_btn);
		postBtn = (Button) findViewById(R.id.post_btn);
		clearImg.setOnClickListener(this);
		beginTimeEditText.setOnClickListener(this);
		endTimeEditText.setOnClickListener(this);
		discountPhotoImageView.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);
		if (discountBO != null) {
			discountTitle.setText(discountBO.getDiscountTitle());
			discountContentEditText.setText(discountBO.getDiscountContent());
			beginTimeEditText.setText(discountBO.getDiscountBeginDate());
			endTimeEditText.setText(discountBO.getDiscountEndDate());
			// A bitmap held on the model takes priority over the stored photo reference. The photo
			// is downloaded into the view only when no bitmap is present.
			if (discountBO.getImageBitmap() != null) {
				discountPhotoImageView.setImageBitmap(discountBO
						.getImageBitmap());
			} else if (discountBO.getDiscountPhoto() != null) {
				imageDownloader = new ImageDownloader(this);
				imageDownloader.download(discountBO.getDiscountPhoto(),
						discountPhotoImageView);
			}
		}
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("优惠管理", this);
		titleBar.addBackTitleBtn(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_iv:
			discountTitle.setText("");
			break;
		// Both date fields open the same dialog id 1. isBeginDate is set first so the shared
		// listener knows which field to update.
		case R.id.discount_time_begin:
			isBeginDate = true;
			showDialog(1);
			break;
		case R.id.discount_time_end:
			isBeginDate = false;
			showDialog(1);
			break;
		case R.id.discount_img:
			customDialog = new CustomDialog(
					EditDiscountInfoActivity.this,
					R.style.CustomDialog,
					"请选择上传图片来源",
					"",
					"",
					"",
					"手机拍照",
					"本地相册",
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full photo to temp.jpg on external storage.
							// onActivityResult reopens that same path, so the two names must
							// match.
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"temp.jpg")));
							startActivityForResult(intent, PHOTOHRAPH);
							customDialog.dismiss();
						}
					}, new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(
									Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							startActivityForResult(intent, PHOTOZOOM);
							customDialog.dismiss();
						}
					});
			customDialog.show();
			customDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.preview_btn:
			// Validation also writes the form into discountBO, so the preview shows exactly what a
			// post would send.
			if (generateDiscountBOAndCheckIsCanPost()) {
				Intent intent = new Intent(EditDiscountInfoActivity.this,
						ViewDiscountInfoActivity.class);
				intent.putExtra("discountBO", discountBO);
				intent.putExtra("bitMap", imageBitmap);
				intent.putExtra("isPreview", true);
				UIHelperUtil.startActivity(EditDiscountInfoActivity.this,
						intent);
			}
			break;
		case R.id.post_btn:
			if (generateDiscountBOAndCheckIsCanPost()) {
				// When the second-password option is on, posting waits until the user re-enters
				// the saved password; otherwise it posts at once.
				if (App.isAgainPwd) {
					customDialog = new CustomDialog(
							EditDiscountInfoActivity.this,
							R.style.CustomDialog,
							"您已开启二次密码验证功能，请再次输入密码",
							"",
							"xxx",
							"",
							"确定",
							"取消",
							new android.view.View.OnClickListener() {
								public void onClick(View v) {
									String realPwd = SharedPreferencesUtils
											.getNameAndPwd(
													EditDiscountInfoActivity.this)
											.getPassword();
									String inputPwd = customDialog
											.getPwd(EditDiscountInfoActivity.this);
									// On a match the upload starts and the dialog closes. On a
									// mismatch the dialog stays open so the user can try again.
									if (realPwd.equals(inputPwd)) {
										new PostDiscountInfo(
												EditDiscountInfoActivity.this,
												R.string.posting_data,
												R.string.posting_data_fail,
												discountBO).execute();
										customDialog.dismiss();
									} else {
										UIHelperUtil
												.showMsg(
														EditDiscountInfoActivity.this,
														"请输入的密码不正确，请重输...");
									}
								}
							}, new android.view.View.OnClickListener() {
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
					customDialog.show();
					customDialog.setCanceledOnTouchOutside(true);
				} else {
					new PostDiscountInfo(EditDiscountInfoActivity.this,
							R.string.posting_data, R.string.posting_data_fail,
							discountBO).execute();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order (title, begin date, end date, then date order) and shows
	 * a message only for the first failure. Each field that passes is copied into discountBO
	 * before the next check, so a later failure leaves the earlier fields already updated. Returns
	 * true only when every check passes.
	 */
	private boolean generateDiscountBOAndCheckIsCanPost() {
		boolean flag = false;
		if (discountBO == null) {
			discountBO = new DiscountBO();
		}
		if (discountTitle.getText() != null
				&& !discountTitle.getText().toString().equals("")) {
			discountBO.setDiscountTitle(discountTitle.getText().toString()
					.trim());
			discountBO.setDiscountContent(discountContentEditText.getText()
					.toString().trim());

			if (beginTimeEditText.getText() != null
					&& !beginTimeEditText.getText().toString().equals("")) {
				discountBO.setDiscountBeginDate(beginTimeEditText.getText()
						.toString().trim());
				if (endTimeEditText.getText() != null
						&& !endTimeEditText.getText().toString().equals("")) {
					discountBO.setDiscountEndDate(endTimeEditText.getText()
							.toString().trim());

					// Both dates are parsed as yyyy-MM-dd. Equal dates pass, because only a begin
					// date strictly after the end date is rejected. Text that fails to parse goes
					// to the catch and is treated as no date chosen.
					SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");

					try {
						Date beginDate = sp.parse(discountBO
								.getDiscountBeginDate());
						Date endDate = sp.parse(discountBO.getDiscountEndDate());
						if (beginDate.getTime() > endDate.getTime()) {
							UIHelperUtil.showMsg(this, "开始时间不能大于结束时间！");
							return flag;
						}
					} catch (Exception e) {
						UIHelperUtil.showMsg(this, "请选择优惠时间！");
						return flag;
					}
					// If no photo was cropped, the model keeps whatever image file it already had.
					if (imageFile != null) {
						discountBO.setImageFile(imageFile);
					}
					flag = true;
				} else {
					UIHelperUtil.showMsg(this, "请选择优惠结束时间");
				}

			} else {
				UIHelperUtil.showMsg(this, "请选择优惠起始时间");
			}

		} else {
			UIHelperUtil.showMsg(this, "请输入优惠标题！");
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		switch (id) {
		case 1:
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			dialog = new DatePickerDialog(this, onDateSetListener, year, month,
					day);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Shared by both date fields; isBeginDate picks the target. Dates are written as yyyy-MM-dd
	 * with month and day zero-padded. monthOfYear is zero-based, so monthOfYear 2 and dayOfMonth 5
	 * become "-03-05".
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			if (isBeginDate) {
				if (endTimeEditText.getText() != null
						&& !"".equals(endTimeEditText.getText())) {
					try {
						Date endDate = simpleDateFormat.parse(""
								+ endTimeEditText.getText());
						// The deprecated Date constructor takes years since 1900, hence year -
						// 1900. The begin date falls at midnight, the same as the end text when
						// parsed.
						Date beginDate = new Date(year - 1900, monthOfYear,
								dayOfMonth);
						if (beginDate.getTime() > endDate.getTime()) {
							UIHelperUtil.showMsg(EditDiscountInfoActivity.this,
									"开始时间不能大于结束时间！");
						} else {
							beginTimeEditText.setText(new StringBuilder()
									.append(year)
									.append("-")
									.append(
											(monthOfYear + 1) < 10 ? "0"
													+ (monthOfYear + 1)
													: (monthOfYear + 1))
									.append("-")
									.append(
											(dayOfMonth < 10) ? "0" + dayOfMonth
													: dayOfMonth).toString());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					beginTimeEditText.setText(new StringBuilder()
							.append(year)
							.append("-")
							.append(
									(monthOfYear + 1) < 10 ? "0"
											+ (monthOfYear + 1)
											: (monthOfYear + 1))
							.append("-")
							.append(
									(dayOfMonth < 10) ? "0" + dayOfMonth
											: dayOfMonth).toString());
				}

			} else {
				// The end date is set to 23:59:59 so that choosing today still passes the "not
				// before now" check below. At midnight, an end date of today would already be in
				// the past.
				Date endDate = new Date(year - 1900, monthOfYear, dayOfMonth, 23,
						59, 59);
				Date todayDate = new Date();
				if (beginTimeEditText.getText() != null
						&& !"".equals(beginTimeEditText.getText())) {
					try {
						Date beginDate = simpleDateFormat.parse(""
								+ beginTimeEditText.getText());
						if (beginDate.getTime() > endDate.getTime()) {
							UIHelperUtil.showMsg(EditDiscountInfoActivity.this,
									"开始时间不能大于结束时间！");
						} else if (endDate.getTime() < todayDate.getTime()) {
							UIHelperUtil.showMsg(EditDiscountInfoActivity.this,
									"结束时间不能小于今天！");
						} else {
							endTimeEditText.setText(new StringBuilder()
									.append(year)
									.append("-")
									.append(
											(monthOfYear + 1) < 10 ? "0"
													+ (monthOfYear + 1)
													: (monthOfYear + 1))
									.append("-")
									.append(
											(dayOfMonth < 10) ? "0" + dayOfMonth
													: dayOfMonth).toString());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (endDate.getTime() < todayDate.getTime()) {
					UIHelperUtil.showMsg(EditDiscountInfoActivity.this,
							"结束时间不能小于今天！");
				} else {
					endTimeEditText.setText(new StringBuilder()
							.append(year)
							.append("-")
							.append(
									(monthOfYear + 1) < 10 ? "0"
											+ (monthOfYear + 1)
											: (monthOfYear + 1))
							.append("-")
							.append(
									(dayOfMonth < 10) ? "0" + dayOfMonth
											: dayOfMonth).toString());
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		}
		// This check comes before the null-data test because a camera writing to EXTRA_OUTPUT may
		// return no intent data. The photo is read back from temp.jpg instead and sent to
		// cropping.
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null) {
			return;
		}
		// A gallery pick returns the URI of the chosen image, which goes straight to cropping.
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			// A crop app that writes its result to a URI returns no bitmap under "data".
			if (extras != null && extras.getParcelable("data") != null) {
				Bitmap photo = extras.getParcelable("data");
				// The cropped bitmap is JPEG-encoded at quality 100 and the bytes are passed to
				// ImageViewUtil.getFile. The returned File is kept for upload, and the bitmap is
				// shown and kept for the preview.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				discountPhotoImageView.setImageBitmap(photo);
				imageFile = ImageViewUtil.getFile(stream.toByteArray());
				imageBitmap = photo;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 150 by 150 pixels. The return-data
	 * extra requests the bitmap in the result extras, which onActivityResult reads under "data"
	 * for PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Uploads the checked discount with its photo file and reports the server's answer, closing
	 * the screen on success.
	 */
	class PostDiscountInfo extends LoadingDialog<Object, MessageBO> {
		private DiscountBO discountBO;

		public PostDiscountInfo(Context context, int loadingMsgId,
				int failMsgId, DiscountBO discountBO) {
			super(context, loadingMsgId, failMsgId);
			this.discountBO = discountBO;
		}

		@Override
		protected MessageBO doInBackground(Object... params) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("storeId", App.storeBo.getStoreId());
			// A discountId is sent only when the model already has one, as a discount passed in
			// for editing does.
			if (discountBO.getDiscountId() != null) {
				paramMap.put("discountId", discountBO.getDiscountId());
			}
			paramMap.put("discountTitle", discountBO.getDiscountTitle());
			paramMap.put("discountContent", discountBO.getDiscountContent());
			paramMap.put("discountBenginDate", discountBO.getDiscountBeginDate());
			paramMap.put("discountEndDate", discountBO.getDiscountEndDate());

			Map<String, File> fileMap = new HashMap<String, File>();
			// The attachment is whatever file the model holds; this screen sets it only after a
			// crop.
			fileMap.put("attach", discountBO.getImageFile());
			String retJson = HttpUtil.httpPostWithFile(
					HttpUtil.POST_DISCOUNT_INFO_URL,
					ParamUtil.warpParamMapForHttp(
							ServerInterEnum.EDIT_DISCOUNT_LIST, paramMap),
					fileMap);
			return HttpUtil.getObjectFromGson(retJson,
					MessageBO.class);
		}

		@Override
		public void doStuffWithResult(MessageBO result) {
			// A positive resultId counts as success. Any other id shows the server's own message,
			// and no reply at all shows a generic failure message.
			if (result != null) {
				if (result.getResultId() > 0) {
					UIHelperUtil.showMsg(EditDiscountInfoActivity.this, "优惠信息发布成功！");
					UIHelperUtil.finishActivity(EditDiscountInfoActivity.this);
				} else {
					UIHelperUtil.showMsg(EditDiscountInfoActivity.this,
							result.getResultMsg());
				}
			} else {
				UIHelperUtil.showMsg(EditDiscountInfoActivity.this, "优惠信息发布失败！");
			}

		}
	}
}
