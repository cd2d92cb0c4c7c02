/*
 * Serializable discount record passed between screens as an Intent extra. ViewDiscountInfoActivity
 * reads its title, content, dates and photo URL.
 */
package com.calmevio.orderapp.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

/**
 * 优惠信息; 日期为 "yyyy-MM-dd", discountStatus 1 待审核, 3 有效, 4 已过期
 */
public class DiscountBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String discountId;
	private String discountTitle;
	private String discountContent;
	private String discountBeginDate;
	private String discountEndDate;
	/**
	 * Kept as a raw int; this class has no link to DiscountStateEnum.
	 */
	private int discountStatus;
	/**
	 * A URL string; ViewDiscountInfoActivity loads it with App.imageDownloader.
	 */
	private String discountPhoto;
	/**
	 * File is Serializable, so this path reference travels with the object.
	 */
	private File imageFile;
	/**
	 * Transient, so serialization skips it and a copy read back from an Intent has imageBitmap
	 * null; ViewDiscountInfoActivity gets a bitmap only from its separate "bitMap" extra.
	 */
	private transient Bitmap imageBitmap;

	public String getDiscountId() {
		return discountId;
	}
	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}
	public String getDiscountTitle() {
		return discountTitle;
	}
	public void setDiscountTitle(String discountTitle) {
		this.discountTitle = discountTitle;
	}
	public String getDiscountContent() {
		return discountContent;
	}
	public void setDiscountContent(String discountContent) {
		this.discountContent = discountContent;
	}
	public String getDiscountBeginDate() {
		return discountBeginDate;
	}
	public void setDiscountBeginDate(String discountBeginDate) {
		this.discountBeginDate = discountBeginDate;
	}
	public String getDiscountEndDate() {
		return discountEndDate;
	}
	public void setDiscountEndDate(String discountEndDate) {
		this.discountEndDate = discountEndDate;
	}
	public int getDiscountStatus() {
		return discountStatus;
	}
	public void setDiscountStatus(int discountStatus) {
		this.discountStatus = discountStatus;
	}
	public String getDiscountPhoto() {
		return discountPhoto;
	}
	public void setDiscountPhoto(String discountPhoto) {
		this.discountPhoto = discountPhoto;
	}
	public File getImageFile() {
		return imageFile;
	}
	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
