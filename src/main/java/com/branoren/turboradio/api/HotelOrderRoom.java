/*
 * A Serializable bean for one bookable room type, with name, area, floor, prices, bed, bath,
 * breakfast and smoking flags, all held as Strings. getLocalPath derives a relative picture path
 * from roomTypeId, so that field should be set before the path is asked for. All fields start as
 * null, and the setters store values with no checks.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

/**
 * The yes or no options such as isSmoke, isBreakfast, ownBath and isAllowAddBed are Strings, not
 * booleans. Callers compare their text and must handle null themselves.
 */
public class HotelOrderRoom implements Serializable {
	private String roomName = null;
	private String allowAddBedRemark = null;
	private String isAllowAddBed = null;
	private String area = null;
	private String floor = null;
	private String roomAdviceAmount = null;
	private String adviceAmount = null;
	private String photoUrl = null;
	private String roomTypeId = null;
	private String bookingCode = null;
	private String ownBath = null;
	private String bedType = null;
	private String isBreakfast = null;
	private String isSmoke = null;
	
	public String getIsSmoke() {
		return isSmoke;
	}
	public void setIsSmoke(String isSmoke) {
		this.isSmoke = isSmoke;
	}
	public String getIsBreakfast() {
		return isBreakfast;
	}
	public void setIsBreakfast(String isBreakfast) {
		this.isBreakfast = isBreakfast;
	}
	public String getBedType() {
		return bedType;
	}
	public void setBedType(String bedType) {
		this.bedType = bedType;
	}
	public String getOwnBath() {
		return ownBath;
	}
	public void setOwnBath(String ownBath) {
		this.ownBath = ownBath;
	}
	public String getIsAllowAddBed() {
		return isAllowAddBed;
	}
	public void setIsAllowAddBed(String isAllowAddBed) {
		this.isAllowAddBed = isAllowAddBed;
	}
	public String getBookingCode() {
		return bookingCode;
	}
	public void setBookingCode(String bookingCode) {
		this.bookingCode = bookingCode;
	}
	public String getRoomTypeId() {
		return roomTypeId;
	}
	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getAllowAddBedRemark() {
		return allowAddBedRemark;
	}
	public void setAllowAddBedRemark(String allowAddBedRemark) {
		this.allowAddBedRemark = allowAddBedRemark;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getRoomAdviceAmount() {
		return roomAdviceAmount;
	}
	public void setRoomAdviceAmount(String roomAdviceAmount) {
		this.roomAdviceAmount = roomAdviceAmount;
	}
	public String getAdviceAmount() {
		return adviceAmount;
	}
	public void setAdviceAmount(String adviceAmount) {
		this.adviceAmount = adviceAmount;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	/**
	 * Reads roomTypeId at call time. For id "8" the result is "hotel/room/8/pic", and before the
	 * id is set it is "hotel/room/null/pic".
	 */
	public String getLocalPath() {
		return "hotel/room/" + roomTypeId + "/pic";
	}
}
