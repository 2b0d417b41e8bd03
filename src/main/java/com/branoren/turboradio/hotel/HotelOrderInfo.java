/*
 * Carries the choices of a hotel booking as plain string fields with getters and setters and no
 * checks or derived values, so each field stays null until some screen sets it and then holds
 * exactly what was passed. Being Serializable lets the whole object travel as one intent extra.
 * Every new non-transient field must itself be serializable, or writing the object out throws
 * NotSerializableException.
 */
package com.branoren.turboradio.hotel;

import java.io.Serializable;

/**
 * Order being put together across the hotel screens and passed on in intents. price and
 * houseCount hold integer strings.
 */
public class HotelOrderInfo implements Serializable {
	/**
	 * Fixed, so an instance written before a compatible change of fields still reads back; change
	 * it only when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Both dates are kept as the text passed in; this class imposes no format and does not check
	 * that outDate follows intoDate.
	 */
	private String intoDate;
	private String outDate;
	private String priceRange;
	private String starRate;
	private String hotelName;
	private String houseType;
	/**
	 * To compute a total, parse the strings first: a price of "300" and a houseCount of "2" give
	 * 600 via Integer.parseInt. A blank or decimal string makes parseInt throw
	 * NumberFormatException.
	 */
	private String price;
	private String bookingCode;
	private String roomTypeId;
	private String hotelId;
	private String hotelType;
	private String scheduleArriveTime;
	private String scheduleMaxLaterArriveTime;
	private String houseCount;
	private String specialRequest;
	private String bookMobile;
	private String bookName;

	public String getIntoDate() {
		return intoDate;
	}

	public void setIntoDate(String intoDate) {
		this.intoDate = intoDate;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public void setStarRate(String starRate) {
		this.starRate = starRate;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getHotelType() {
		return hotelType;
	}

	public void setHotelType(String hotelType) {
		this.hotelType = hotelType;
	}

	public String getScheduleArriveTime() {
		return scheduleArriveTime;
	}

	public void setScheduleArriveTime(String scheduleArriveTime) {
		this.scheduleArriveTime = scheduleArriveTime;
	}

	public String getScheduleMaxLaterArriveTime() {
		return scheduleMaxLaterArriveTime;
	}

	public void setScheduleMaxLaterArriveTime(String scheduleMaxLaterArriveTime) {
		this.scheduleMaxLaterArriveTime = scheduleMaxLaterArriveTime;
	}

	public String getHouseCount() {
		return houseCount;
	}

	public void setHouseCount(String houseCount) {
		this.houseCount = houseCount;
	}

	public String getSpecialRequest() {
		return specialRequest;
	}

	public void setSpecialRequest(String specialRequest) {
		this.specialRequest = specialRequest;
	}

	public String getBookMobile() {
		return bookMobile;
	}

	public void setBookMobile(String bookMobile) {
		this.bookMobile = bookMobile;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
}
