/*
 * Wraps the single sync flag; its field name matches OrderBO.ORDERSYN, "orderSyn".
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 订单同步设置: 1 同步, 0 不同步
 */
public class OrderSynBO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int orderSyn;

	public int getOrderSyn() {
		return orderSyn;
	}
	public void setOrderSyn(int orderSyn) {
		this.orderSyn = orderSyn;
	}
}
