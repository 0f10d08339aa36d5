/*
 * Carries a set of SDK settings: service URLs, with two backup entries each for login and payment,
 * several plain string settings, a token, and five lists of name/value pairs held in the nested
 * Config type. Each getter returns exactly what its setter last stored, or null before any set. No
 * method reads one field to compute another. Choosing between a primary and a backup URL, or
 * looking up a pair by name, is not done in this class.
 */
package com.pritatix.sdk.bean;

public class SdkConfig {

	/**
	 * This is stored as a String rather than a boolean, so callers decide how to interpret its
	 * text.
	 */
	private String checkSim;

	private String payUrl;
	private String loginUrl;

	/**
	 * These are alternates to loginUrl. This class only stores them and applies no order or
	 * fallback between them.
	 */
	private String backupLoginUrl1;
	private String backupLoginUrl2;

	private String backupPayUrl1;
	private String backupPayUrl2;

	private String accountUrl;
	private String kernelUrl;
	private String logUrl;
	private String helpUrl;
	private String bbsUrl;

	/**
	 * Arrays are stored and returned by reference, not copied, so changing an element obtained
	 * from a getter changes this configuration itself. An array may be null or empty, or may hold
	 * entries with the same name.
	 */
	private Config[] urlApis;
	private Config[] channels;
	private Config[] plugs;
	private Config[] payWays;
	private Config[] resValues;
	/**
	 * The token is held as plain text and returned unchanged by getToken.
	 */
	private  String token;
	private String recordBattery;
	private String languageUrl;

	public String getCheckSim() {
		return checkSim;
	}

	public void setCheckSim(String checkSim) {
		this.checkSim = checkSim;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getBackupLoginUrl1() {
		return backupLoginUrl1;
	}

	public void setBackupLoginUrl1(String backupLoginUrl1) {
		this.backupLoginUrl1 = backupLoginUrl1;
	}

	public String getBackupLoginUrl2() {
		return backupLoginUrl2;
	}

	public void setBackupLoginUrl2(String backupLoginUrl2) {
		this.backupLoginUrl2 = backupLoginUrl2;
	}

	public String getBackupPayUrl1() {
		return backupPayUrl1;
	}

	public void setBackupPayUrl1(String backupPayUrl1) {
		this.backupPayUrl1 = backupPayUrl1;
	}

	public String getBackupPayUrl2() {
		return backupPayUrl2;
	}

	public void setBackupPayUrl2(String backupPayUrl2) {
		this.backupPayUrl2 = backupPayUrl2;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}

	public String getKernelUrl() {
		return kernelUrl;
	}

	public void setKernelUrl(String kernelUrl) {
		this.kernelUrl = kernelUrl;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}

	public Config[] getUrlApis() {
		return urlApis;
	}

	public void setUrlApis(Config[] urlApis) {
		this.urlApis = urlApis;
	}

	public Config[] getChannels() {
		return channels;
	}

	public void setChannels(Config[] channels) {
		this.channels = channels;
	}

	public Config[] getPlugs() {
		return plugs;
	}

	public void setPlugs(Config[] plugs) {
		this.plugs = plugs;
	}

	public Config[] getPayWays() {
		return payWays;
	}

	public void setPayWays(Config[] payWays) {
		this.payWays = payWays;
	}

	public Config[] getResValues() {
		return resValues;
	}

	public void setResValues(Config[] resValues) {
		this.resValues = resValues;
	}


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRecordBattery() {
		return recordBattery;
	}

	public void setRecordBattery(String recordBattery) {
		this.recordBattery = recordBattery;
	}

	public String getLanguageUrl() {
		return languageUrl;
	}

	public void setLanguageUrl(String languageUrl) {
		this.languageUrl = languageUrl;
	}

	/**
	 * Each Config is one name/value pair. Both parts are free text that may be null, and nothing
	 * ties a name to a single value within an array.
	 */
	public static class Config {

		private String name;

		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
