/*
 * Category row carrying the same two row-state flags as ProductBO, both serialized with the
 * object.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 商品分类: productType 是分类 ID, productNum 是在售商品数
 */
public class ProductCategoryBO implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "ProductCategoryBO";

	private int productType;
	private String productName;
	private int productNum;
	/**
	 * An int form and a boolean form of row state are kept side by side, each with its own getter
	 * and setter.
	 */
	private int isArrowFlag;
	private boolean isFlag;

	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public int getProductNum() {
		return productNum;
	}
	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}
	public int getIsArrowFlag() {
		return isArrowFlag;
	}
	public void setIsArrowFlag(int isArrowFlag) {
		this.isArrowFlag = isArrowFlag;
	}
	public boolean getIsFlag() {
		return isFlag;
	}
	public void setIsFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}
}
