/*
 * Mutable holder for the order, merchant, payer, card and amount details of one payment, plus its
 * PaymentConfig. Setters store each value as given, with no checks or conversion.
 */
package com.unionpay.upomp.bypay.other;

public class PaymentInfo {

	private PaymentConfig config;
	private String orderId;
	private String merchantId;

	private String currency;
	private String phone;
	private String userName;
	private String cardNumber;
	/**
	 * Kept as text; no date format is enforced here.
	 */
	private String expiryDate;

	/**
	 * The amount is text, so its format and units are left to callers.
	 */
	private String amount;

	public String getAmount() {
		return amount;
	}

	public void setConfig(PaymentConfig config) {
		this.config = config;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
