/*
 * Holds the fields of one payment callback as plain strings, each with a getter and setter that
 * store and return the value unchanged, with no parsing, checks or defaults beyond null. objToStr
 * passes the whole object to ObjectUtil.getObjectToJsonString and returns the string that utility
 * builds.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.ObjectUtil;

/**
 * 支付回调实体类
 */
public class PayBackBean {

	/**
	 * Every field starts as null and stays null until its setter runs, so code reading any getter
	 * must allow for a null result.
	 */
	private String provideState;

	/**
	 * The amount is kept as text rather than a number. Any arithmetic or comparison needs parsing
	 * by the caller, and a malformed value is accepted here without complaint.
	 */
	private String money;
	private String resultCode;
	private String resultMsg;
	private String extendInfo;
	private String gameOrder;
	private String pritatixNo;
	private String payNo;
	private String payChannel;
	private String payChannelName;
	private String channelType;
	/**
	 * Like money, this is a string that nothing here checks or converts.
	 */
	private String ratio;
	private String currency;
	private String productId;
	private String status;

	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getProvideState() {
		return provideState;
	}
	public void setProvideState(String provideState) {
		this.provideState = provideState;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getExtendInfo() {
		return extendInfo;
	}
	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
	public String getPritatixNo() {
		return pritatixNo;
	}
	public void setPritatixNo(String pritatixNo) {
		this.pritatixNo = pritatixNo;
	}
	public String getPayNo() {
		return payNo;
	}
	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}
	public String getPayChannelName() {
		return payChannelName;
	}
	public void setPayChannelName(String payChannelName) {
		this.payChannelName = payChannelName;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getGameOrder() {
		return gameOrder;
	}
	public void setGameOrder(String gameOrder) {
		this.gameOrder = gameOrder;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * The result reflects the field values at the moment of the call, so set every field you need
	 * before calling it.
	 */
	public String objToStr(){

		return ObjectUtil.getObjectToJsonString(this);
	}
}
