/*
 * Serializable holder for a delivery contact, address and phone, all plain strings. OrderBO embeds
 * it, so it must stay Serializable for orders to pass through Intents.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 收货地址: 联系人, 地址, 电话
 */
public class AddrBO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contract;
	private String address;
	private String telphone;

	public String getContract() {
		return contract;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
}
