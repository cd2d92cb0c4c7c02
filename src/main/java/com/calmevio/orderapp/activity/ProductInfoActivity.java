/*
 * Screen for viewing, adding or editing one store product: it takes an optional ProductBO plus
 * "flag" and "productType" extras, fills the form, and lets the user attach a photo and submit.
 * Tapping the image opens a dialog; both the camera and the gallery results go through
 * startPhotoZoom, and its cropped bitmap lands in the shared App.productImage and
 * App.productImageFile. Confirm runs validateForm first, then UploadProductLoadingDialog reads the
 * same form fields and App.productImageFile to post them. On a successful reply the screen closes
 * and App.isProductInfo is set.
 */
package com.calmevio.orderapp.activity;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ProductBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ImageViewUtil;
import com.calmevio.orderapp.util.ParamUtil;
import com.calmevio.orderapp.widget.CustomDialog;
import com.calmevio.orderapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 商品信息维护
 */
public class ProductInfoActivity extends BaseActivity {

    // Flag
    public static final int NONE = 0;
    // 拍照
    public static final int PHOTOHRAPH = 1;
    // 缩放
    public static final int PHOTOZOOM = 2;
    // 结果
    public static final int PHOTORESOULT = 3;
    /**
     * MIME wildcard used both for the gallery pick and as the data type handed to the crop
     * activity.
     */
    public final static String IMAGE_UNSPECIFIED = "image/*";


    private TitleBar mTitleBar;// 标题栏
    //商品
    private ProductBO productBO;

    private ImageView productIv;// 商品图片
    private ImageView clearNameIv;// 商品名清除图标
    private ImageView clearPriceIv;// 商品价格清除图标
    private ImageView clearUnitIv;// 商品规格清除图标
    private EditText productNameEt;// 商品名称
    private EditText productPriceEt;// 商品价格
    private EditText productUnitEt;// 商品规格
    private EditText productDescEt;// 商品描述信息
    private CheckBox isHotCb;//是否热销
    private Button confirmBtn;// 确认
    private Button cancelBtn;// 取消


    private CustomDialog customDialog;
    /**
     * Only affects the title when no ProductBO was passed; expected values are "modify" or "add".
     */
    private String flag; // 修改还是新增标识
    private Button photoBtn;// 获取图片
    /**
     * Defaults to 0 when the extra is absent, and only positive values are sent to the server.
     */
    private int productType;  //商品类型

    /**
     * The shared image file is reset first so a file cropped on an earlier visit is not attached
     * to this product's upload.
     */
    @Override
    protected void initActivity() {
        //先初始化清空图片file对象
        App.productImageFile = null;
        //添加/修改商品标示
        productBO = (ProductBO) getIntent().getSerializableExtra(ProductBO.TAG);
        flag = getIntent().getStringExtra("flag");
        productType = getIntent().getIntExtra("productType", 0);

        // The layout must be set before any findViewById call, including the one inside
        // initTitleBar.
        setContentView(R.layout.product_info);
        initTitleBar();
        productIv = (ImageView) findViewById(R.id.product_iv);
        clearNameIv = (ImageView) findViewById(R.id.clear_name_iv);
        clearPriceIv = (ImageView) findViewById(R.id.clear_price_iv);
        clearUnitIv = (ImageView) findViewById(R.id.clear_unit_iv);
        productNameEt = (EditText) findViewById(R.id.product_name_et);
        productPriceEt = (EditText) findViewById(R.id.product_price_et);
        productUnitEt = (EditText) findViewById(R.id.product_unit_et);
        productDescEt = (EditText) findViewById(R.id.product_desc_et);
        isHotCb = (CheckBox) findViewById(R.id.is_hot_cb);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        clearNameIv.setOnClickListener(this);
        clearPriceIv.setOnClickListener(this);
        clearUnitIv.setOnClickListener(this);
        productIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Runs after every view is bound, since it writes straight into the fields.
        initViewData();


    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        mTitleBar.addBackTitleBtn(this);

        // A passed product wins over the flag, so the detail title shows even if flag is "modify";
        // with no product and an empty or unknown flag, no title is set.
        if (productBO != null) {
            mTitleBar.setTitle("商品详情", this);
        } else {
            if (!TextUtils.isEmpty(flag) && flag.equals("modify")) {
                mTitleBar.setTitle("修改商品", this);
            } else if (!TextUtils.isEmpty(flag) && flag.equals("add")) {
                mTitleBar.setTitle("添加商品", this);
            }
        }
    }

    /**
     * Each text field is only written when the product value is non-empty, so the layout's
     * defaults stay otherwise; isHot is always applied, with 1 checking the box and any other
     * value unchecking it.
     */
    private void initViewData() {
        if (productBO != null) {
            if (!TextUtils.isEmpty(productBO.getName())) {
                productNameEt.setText(productBO.getName());
                // Puts the cursor after the last character, e.g. a 4-character name gives
                // selection 4.
                productNameEt.setSelection(productBO.getName().length());
            }
            if (!TextUtils.isEmpty(productBO.getPrice())) {
                productPriceEt.setText(productBO.getPrice());
            }
            if (!TextUtils.isEmpty(productBO.getUnit())) {
                productUnitEt.setText(productBO.getUnit());
            }
            if (!TextUtils.isEmpty(productBO.getProductPhoto())) {
                App.imageDownloader.download(productBO.getProductPhoto(),productIv);
            }
            if (!TextUtils.isEmpty(productBO.getProductDesc())) {
                productDescEt.setText(productBO.getProductDesc());
            }
            if(productBO.getIsHot() == 1){
                isHotCb.setChecked(true);
            }else{
                isHotCb.setChecked(false);
            }
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn: {
                if (validateForm()) {
                    // The upload only starts once all required fields pass validation.
                    new UploadProductLoadingDialog(ProductInfoActivity.this, R.string.loading_data, R.string.loading_fail).execute();
                }
                break;
            }
            case R.id.cancel_btn: {
                UIHelperUtil.finishActivity(ProductInfoActivity.this);
                break;
            }
            case R.id.clear_name_iv: {
                productNameEt.setText("");
                break;
            }
            case R.id.clear_price_iv: {
                productPriceEt.setText("");
                break;
            }
            case R.id.clear_unit_iv: {
                productUnitEt.setText("");
                break;
            }
            case R.id.product_iv: {
                //弹出对话框选择商品图片
                customDialog = new CustomDialog(ProductInfoActivity.this,
                        R.style.CustomDialog, "请选择图片上传方式", "", "", "", "手机拍照", "本地相册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to a fixed temp.jpg in external storage;
                        // onActivityResult rebuilds this same path, so the two must stay in sync.
                        Uri uri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg"));
                        // 指定照相保存路径
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(openCameraIntent,
                                PHOTOHRAPH);
                        customDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery pick uses request code PHOTOZOOM, so its chosen image goes
                        // straight to cropping.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_UNSPECIFIED);
                        startActivityForResult(intent,
                                PHOTOZOOM);
                        customDialog.dismiss();
                    }
                }
                );
                customDialog.show();
                // Lets a tap outside the dialog dismiss it without choosing either source.
                customDialog.setCanceledOnTouchOutside(true);

                break;
            }
        }
    }


    /**
     * Checks name, price and unit in that order and stops at the first blank one after trimming,
     * marking it with an error and a shake; e.g. a name of only spaces fails. Returns true only
     * when all three are filled, and the description stays optional.
     */
    private boolean validateForm() {
        boolean flag = false;
        //校验商品名称
        if (productNameEt.getText() == null || productNameEt.getText().toString().trim().equals("")) {
            productNameEt.setError("请输入商品名称");
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
            productNameEt.startAnimation(shake);
        } else {
            //校验商品价格
            if (productPriceEt.getText() == null || productPriceEt.getText().toString().trim().equals("")) {
                productPriceEt.setError("请输入商品价格");
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
                productPriceEt.startAnimation(shake);
            } else {
                //校验商品规格
                if (productUnitEt.getText() == null || productUnitEt.getText().toString().trim().equals("")) {
                    productUnitEt.setError("请输入商品规格");
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
                    productUnitEt.startAnimation(shake);
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // NONE is 0, the same value as Activity.RESULT_CANCELED, so cancelled camera, gallery or
        // crop results are ignored.
        if (resultCode != NONE) {
            // The camera result is read from temp.jpg rather than from the intent, so this branch
            // comes before the null check below.
            if (requestCode == PHOTOHRAPH) {
                // 拍照保存的图片路径
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                startPhotoZoom(Uri.fromFile(picture));

            }

            // Gallery and crop results need the intent; returning here also skips the super call.
            if (data == null)
                return;
            if (requestCode == PHOTOZOOM) {

                startPhotoZoom(data.getData());
            }

            // Crop result: the bitmap comes back inline because startPhotoZoom asks for
            // return-data.
            if (requestCode == PHOTORESOULT) {
                Bundle extras = data.getExtras();
                // A crop app that writes its result to a URI returns no bitmap under "data".
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);//对图片质量进行压缩

                    productIv.setImageBitmap(photo);
                    productIv.invalidate();
                    // The bitmap and a file built from the image view's drawable are kept in App;
                    // the file is what the upload attaches.
                    App.productImage = photo;
                    App.productImageFile = ImageViewUtil.getFile(ImageViewUtil.getDefaultIcon(productIv));

                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Asks the crop activity for a square 1:1 selection scaled to 164x164 and returned as a bitmap
     * under "data"; the result arrives with request code PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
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
     * Posts the form and optional image: doInBackground builds the parameter and file maps and
     * sends them, and doStuffWithResult acts on the parsed MessageBO.
     */
    class UploadProductLoadingDialog extends LoadingDialog<Object, MessageBO> {
        public UploadProductLoadingDialog(Context context, int msgId, int errorMsgId) {
            super(context, msgId, errorMsgId);
        }

        @Override
        protected MessageBO doInBackground(Object... params) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            // Store id comes from the shared App.storeBo; name and price are trimmed and are
            // non-empty after validateForm.
            paramMap.put(StoreBO.STOREID, App.storeBo.getStoreId());
            paramMap.put("name", productNameEt.getText().toString().trim());
            paramMap.put("price", productPriceEt.getText().toString().trim());
            // Only a passed product with a positive id sends productId; new products omit it.
            if (productBO != null && productBO.getProductId() > 0) {
                paramMap.put("productId", productBO.getProductId());
            }
            // The emptiness check uses the untrimmed text, so a description of only spaces is
            // still sent, as an empty string after trimming.
            if (!TextUtils.isEmpty(productDescEt.getText().toString())) {
                paramMap.put("productDesc", productDescEt.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(productUnitEt.getText().toString())) {
                paramMap.put("unit", productUnitEt.getText().toString().trim());
            }
            //设置是否热销
            if(isHotCb.isChecked()){
                paramMap.put("isHot", 1);
            }else{
                paramMap.put("isHot", 0);
            }

            //设置上传类型
            if(productType > 0){
                paramMap.put("productType",productType);
            }

            // 上传文件到服务器
            Map<String, File> fileMap = new HashMap<String, File>();
            // The value is null when no image was cropped on this visit, because initActivity
            // reset it.
            fileMap.put("attach", App.productImageFile);

            // Parameters are wrapped with the DO_PRODUCT_INFO interface id before posting with the
            // file map, and the JSON reply is parsed into a MessageBO.
            String retJson = HttpUtil.httpPostWithFile(HttpUtil.POST_DISCOUNT_INFO_URL,
                    ParamUtil.warpParamMapForHttp(ServerInterEnum.DO_PRODUCT_INFO, paramMap), fileMap);

            return HttpUtil.getObjectFromGson(retJson, MessageBO.class);
        }

        @Override
        public void doStuffWithResult(MessageBO result) {
            // Success needs both a positive resultId and a non-empty message; the message is
            // shown, the screen closes and the shared App.isProductInfo flag is set.
            if (result.getResultId() > 0 && !TextUtils.isEmpty(result.getResultMsg())) {
                UIHelperUtil.showMsg(ProductInfoActivity.this, result.getResultMsg());
                UIHelperUtil.finishActivity(ProductInfoActivity.this);
                App.isProductInfo = true;
            } else {
                // On failure a message is only shown when the server returned one, and the screen
                // stays open for another try.
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    UIHelperUtil.showMsg(ProductInfoActivity.this, result.getResultMsg());
                }
            }
        }
    }
}
