/*
 * Defines names only, with no codes or fields linking them to discountStatus.
 */
package com.calmevio.orderapp.model;

/**
 * 优惠状态: 有效, 已过期, 待审核
 */
public enum DiscountStateEnum {
	inuse, overdue, stay
}
