/*
 * Builds the preview from the Intent alone. When the "discountBO" extra is missing, only the title
 * bar is set up and the text and image views keep their layout defaults. When it is present, the
 * texts come from the object and one image source is chosen for the image view.
 */
package com.calmevio.orderapp.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.base.BaseActivity;
import com.calmevio.orderapp.model.DiscountBO;
import com.calmevio.orderapp.widget.TitleBar;

/**
 * 优惠预览: 标题, 内容, 有效期和图片 (有 "bitMap" 时用它, 否则用优惠的图片地址)
 */
public class ViewDiscountInfoActivity extends BaseActivity {

	@Override
	protected void initActivity() {
		setContentView(R.layout.view_discount_info_layout);
		DiscountBO discountBO = (DiscountBO) getIntent().getSerializableExtra("discountBO");
		Bitmap bitmap = getIntent().getParcelableExtra("bitMap");
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.addBackTitleBtn(this);
		titleBar.setTitle("优惠预览", this);
		if (discountBO == null) {
			return;
		}
		((TextView) findViewById(R.id.discount_title_tv)).setText(discountBO.getDiscountTitle());
		((TextView) findViewById(R.id.discount_desc_tv)).setText(discountBO.getDiscountContent());
		((TextView) findViewById(R.id.validate_tv)).setText(discountBO.getDiscountBeginDate() + " 至 "
				+ discountBO.getDiscountEndDate());
		ImageView discountIv = (ImageView) findViewById(R.id.discount_iv);
		if (bitmap != null) {
			discountIv.setImageBitmap(bitmap);
		} else if (!TextUtils.isEmpty(discountBO.getDiscountPhoto())) {
			App.imageDownloader.download(discountBO.getDiscountPhoto(), discountIv);
		} else {
			discountIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty: initActivity registers no view on this screen with this listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
