/*
 * One order line as OrderDetailAdapter shows it: the name and price strings go straight into
 * TextViews, and buyCount is converted with String.valueOf.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 订单中的一项商品
 */
public class OrderDetailBO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String price;
	private int buyCount;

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
	public int getBuyCount() {
		return buyCount;
	}
	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}
}
