/*
 * Serializable store account and profile in one object. It holds login credentials and session
 * data, the status pair of the last reply, and the profile shown elsewhere: HomeActivity's share
 * text uses the name, and BaiduItemizedOverlay's tap message uses the name and address. The string
 * constants let callers name request parameters without typing the literals.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 店铺; 常量的值就是请求参数名。openTime/closeTime 为 "HH:mm", isDeliver 1 送货 2 不送货
 */
public class StoreBO implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "StoreBO";

	/**
	 * Each constant spells its matching field name exactly, e.g. STORELAT is "storeLat". There are
	 * none for storePhoto, sessionKey, userStatus, resultId or resultMsg.
	 */
	public static final String STOREID = "storeId";
	public static final String LOGINNAME = "loginName";
	public static final String PASSWORD = "password";
	public static final String STORENAME = "storeName";
	public static final String STORETEL = "storeTel";
	public static final String STOREADDR = "storeAddr";
	public static final String OPENTIME = "openTime";
	public static final String CLOSETIME = "closeTime";
	public static final String ISDELIVER = "isDeliver";
	public static final String MINDELIVERMONEY = "minDeliverMoney";
	public static final String DELIVERDESC = "deliverDesc";
	public static final String STORELAT = "storeLat";
	public static final String STORELNG = "storeLng";

	private int storeId;
	private String loginName;
	private String password;
	private String sessionKey;
	private int userStatus;
	/**
	 * Same names and types as MessageBO's resultId and resultMsg.
	 */
	private int resultId;
	private String resultMsg;
	private String storeName;
	private String storeTel;
	private String storeAddr;
	private String storePhoto;
	/**
	 * Times are zero-padded "HH:mm" strings, so comparing two of them as text orders them
	 * correctly, e.g. "08:30" before "21:00".
	 */
	private String openTime;
	private String closeTime;
	private int isDeliver;
	private String minDeliverMoney;
	private String deliverDesc;
	/**
	 * Latitude and longitude are strings and must be parsed before a map point is built from them.
	 */
	private String storeLat;
	private String storeLng;

	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	public int getResultId() {
		return resultId;
	}
	public void setResultId(int resultId) {
		this.resultId = resultId;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreTel() {
		return storeTel;
	}
	public void setStoreTel(String storeTel) {
		this.storeTel = storeTel;
	}
	public String getStoreAddr() {
		return storeAddr;
	}
	public void setStoreAddr(String storeAddr) {
		this.storeAddr = storeAddr;
	}
	public String getStorePhoto() {
		return storePhoto;
	}
	public void setStorePhoto(String storePhoto) {
		this.storePhoto = storePhoto;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}
	public String getCloseTime() {
		return closeTime;
	}
	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}
	public int getIsDeliver() {
		return isDeliver;
	}
	public void setIsDeliver(int isDeliver) {
		this.isDeliver = isDeliver;
	}
	public String getMinDeliverMoney() {
		return minDeliverMoney;
	}
	public void setMinDeliverMoney(String minDeliverMoney) {
		this.minDeliverMoney = minDeliverMoney;
	}
	public String getDeliverDesc() {
		return deliverDesc;
	}
	public void setDeliverDesc(String deliverDesc) {
		this.deliverDesc = deliverDesc;
	}
	public String getStoreLat() {
		return storeLat;
	}
	public void setStoreLat(String storeLat) {
		this.storeLat = storeLat;
	}
	public String getStoreLng() {
		return storeLng;
	}
	public void setStoreLng(String storeLng) {
		this.storeLng = storeLng;
	}
}
