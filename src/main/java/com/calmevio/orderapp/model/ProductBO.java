/*
 * Serializable product with price, unit, description, photo URL, hot flag and type.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 商品; isArrowFlag 和 isFlag 是列表行的展开状态, 不来自服务端
 */
public class ProductBO implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "ProductBO";

	private int productId;
	private String name;
	/**
	 * The price is a string, so any arithmetic on it needs parsing first.
	 */
	private String price;
	private String unit;
	private String productDesc;
	private String productPhoto;
	private int isHot;
	private int productType;
	/**
	 * Neither row flag is transient, so a copy sent through an Intent keeps its expanded state.
	 */
	private int isArrowFlag;
	private boolean isFlag;

	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public String getProductPhoto() {
		return productPhoto;
	}
	public void setProductPhoto(String productPhoto) {
		this.productPhoto = productPhoto;
	}
	public int getIsHot() {
		return isHot;
	}
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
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
