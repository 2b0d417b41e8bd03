/*
 * Mutable holder for the details of one bank card entry: identifying bank data, card data, the
 * holder's contact and identity details, and a remark, plus raw lists of cards and card types. No
 * validation or formatting happens here; every setter stores its argument as given, null included.
 */
package com.unionpay.upomp.bypay.other;

import java.util.List;

public class BankCardInfo {

	private String bankName;
	private List bankCards;
	private String bankCode;
	/**
	 * A raw List, so callers must cast each element they read through getCardTypes.
	 */
	private List cardTypes;
	private String cardNumber;
	/**
	 * Kept as a plain String; no date format is enforced here.
	 */
	private String validThru;
	/**
	 * Stored as given; this class neither masks nor clears it.
	 */
	private String cvv2;
	private String phone;
	private String idNumber;
	private String userName;
	private String remark;

	public String getBankName() {
		return bankName;
	}

	public List getCardTypes() {
		return cardTypes;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankCards(List bankCards) {
		this.bankCards = bankCards;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setCardTypes(List cardTypes) {
		this.cardTypes = cardTypes;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getValidThru() {
		return validThru;
	}

	public void setValidThru(String validThru) {
		this.validThru = validThru;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
