/*
 * Serializable order with its delivery address nested as an AddrBO. MyReceiver builds one from a
 * push message's JSON and passes it to OrderDetailActivity.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderBO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the Intent extra key for an order, as MyReceiver does when it opens
	 * OrderDetailActivity.
	 */
	public static final String TAG = "OrderBO";
	/**
	 * Same string as OrderSynBO's field name.
	 */
	public static final String ORDERSYN = "orderSyn";

	private int orderId;
	private String orderNo;
	private String orderTime;
	/**
	 * The price is a string, so any arithmetic on it needs parsing first.
	 */
	private String totalPrice;
	private int orderState;
	private String orderStateDesc;
	private String orderReachTime;
	private String orderDesc;
	/**
	 * Not transient, so serializing an order also serializes this AddrBO, which must therefore
	 * stay Serializable.
	 */
	private AddrBO addrBo;

	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public String getOrderStateDesc() {
		return orderStateDesc;
	}
	public void setOrderStateDesc(String orderStateDesc) {
		this.orderStateDesc = orderStateDesc;
	}
	public String getOrderReachTime() {
		return orderReachTime;
	}
	public void setOrderReachTime(String orderReachTime) {
		this.orderReachTime = orderReachTime;
	}
	public String getOrderDesc() {
		return orderDesc;
	}
	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}
	public AddrBO getAddrBo() {
		return addrBo;
	}
	public void setAddrBo(AddrBO addrBo) {
		this.addrBo = addrBo;
	}
}
