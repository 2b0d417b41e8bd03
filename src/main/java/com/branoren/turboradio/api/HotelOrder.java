/*
 * A Serializable bean for one hotel booking: dates, amount, status, cancel flag, room choice, and
 * the guest and booker contacts. Every value, including the amount, dates, counts and flags, is
 * kept as a String through plain getters and setters, with no parsing or checks. Callers must
 * convert and validate these values themselves. Every field starts as null, and a getter returns
 * null for any value that was never set.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

/**
 * Setters store values as given, so an empty string, a null or a badly formed date or amount stays
 * in the bean unchanged until a caller reads it.
 */
public class HotelOrder implements Serializable{
	private String serialId = null;
    private String hotelId = null;
    private String hotelName = null;
    private String comeDate = null;
    private String leaveDate = null;
    private String amount = null;
    private String guaranteeFlag = null;
    private String statusDescription = null;
    private String enableCancel = null;
    private String createDate = null;
    private String bookingType = null;
    private String hotelAddress = null;
    private String houseType = null;
    private String houseCount = null;
    private String guestName = null;
    private String guestMobile = null;
    private String bookerName = null;
    private String bookerMobile = null;
    private String specialRequest = null;
    
	public String getSpecialRequest() {
		return specialRequest;
	}
	public void setSpecialRequest(String specialRequest) {
		this.specialRequest = specialRequest;
	}
	public String getHotelAddress() {
		return hotelAddress;
	}
	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}
	public String getHouseType() {
		return houseType;
	}
	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}
	public String getHouseCount() {
		return houseCount;
	}
	public void setHouseCount(String houseCount) {
		this.houseCount = houseCount;
	}
	public String getGuestName() {
		return guestName;
	}
	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}
	public String getGuestMobile() {
		return guestMobile;
	}
	public void setGuestMobile(String guestMobile) {
		this.guestMobile = guestMobile;
	}
	public String getBookerName() {
		return bookerName;
	}
	public void setBookerName(String bookerName) {
		this.bookerName = bookerName;
	}
	public String getBookerMobile() {
		return bookerMobile;
	}
	public void setBookerMobile(String bookerMobile) {
		this.bookerMobile = bookerMobile;
	}
	
	public String getSerialId() {
		return serialId;
	}
	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	public String getHotelId() {
		return hotelId;
	}
	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}
	public String getHotelName() {
		return hotelName;
	}
	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}
	public String getComeDate() {
		return comeDate;
	}
	
	public void setComeDate(String comeDate) {
		this.comeDate = comeDate;
	}
	public String getLeaveDate() {
		return leaveDate;
	}
	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getGuaranteeFlag() {
		return guaranteeFlag;
	}
	public void setGuaranteeFlag(String guaranteeFlag) {
		this.guaranteeFlag = guaranteeFlag;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public String getEnableCancel() {
		return enableCancel;
	}
	public void setEnableCancel(String enableCancel) {
		this.enableCancel = enableCancel;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getBookingType() {
		return bookingType;
	}
	public void setBookingType(String bookingType) {
		this.bookingType = bookingType;
	}

}
