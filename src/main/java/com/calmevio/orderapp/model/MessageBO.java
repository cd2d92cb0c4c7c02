/*
 * Plain Serializable envelope with a status code, a message and a raw payload string. resultData
 * stays text, so turning it into model objects is a separate parsing step.
 */
package com.calmevio.orderapp.model;

import java.io.Serializable;

/**
 * 服务端返回的消息: resultId 1 成功, 0 或以下失败; resultData 是对象或列表的 JSON 文本
 */
public class MessageBO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resultId;
	private String resultMsg;
	private String resultData;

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
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
}
