/*
 * Holds the full details of one hotel in public fields: its identity, location, amenities, images,
 * traffic info, a room type and a booking policy. It also holds three lists of image, traffic and
 * room records, which start as null. The only logic is getLocalPath, which builds a relative path
 * for an image from the type and id it is given. The class is Serializable, so the object,
 * including whichever lists are assigned, can be passed whole between components.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelDetail implements Serializable {
	public String id;
	public String hotelCode;
	public String hotelChainId;
	public String chainName;
	public int hotelId;
	public String hotelName;
	public String hotelType;
	public int chainId;
	public int cityId;
	public String cityName;
	public String intro;
	public String decoDate;
	public String openingDate;
	public String starRatedId;
	public String starRatedName;
	public double adviceAmount;
	public double avgAmount;
	public String latitude;
	public String longitude;
	public String street;
	public String streetAddr;
	public String area;
	public String bizSectionId;
	public String bizSectionName;
	public int sectionId;
	public String sectionName;

	public String item;
	public String breakfast;
	public String catering;
	public String nearby;
	public String service;
	public String facility;
	public String recreation;
	public String additionalService;
	public String description;
	public String creditCard;
	public String certificateType;
	public String imageId;
	public String imageName;
	public String imageUrl;
	/**
	 * This is the only field with a preset value; every other String field starts as null and each
	 * numeric field starts at zero.
	 */
	public String imageBaseUrl = "http://upload.17u.cn/hotel";
	public String photoUrl;

	public String startLocation;
	public String locationName;
	public String arrivalWay;
	public String distance;

	public int roomTypeId;
	public String roomName;
	public String roomTypeRemark;
	public String roomAdviceAmount;
	public String roomBreakfast;
	public String roomCount;
	public String roomPrize;
	public String roomStatus;
	public int roomStatusTotal;
	public String roomUndetermined;
	public int roomuUndeterminedTotal;
	public String bookingCode;
	public String bed;
	public String bedWidth;
	public String floor;
	public int adsl;
	public String adslRemark;
	public int allowAddBed;
	public String allowAddBedRemark;
	public int noSmoking;
	public int ownBath;

	public int policyId;
	public String policyName;
	public String policyRemark;
	public int presentFlag;
	public int guaranteeFlag;
	public String guaranteeInfo;
	public int guaranteeType;
	public int continuousDays;
	public int continuousFreeDays;
	public int continuousType;
	public String startTime;
	public String endTime;

	/**
	 * These stay null, not empty, until something assigns them, so code that reads them must check
	 * for null before iterating.
	 */
	public ArrayList<HotelOrderImage> listImage = null;
	public ArrayList<HotelOrderTrafficInfo> listTrafficInfo = null;
	public ArrayList<HotelOrderRoom> listRoom = null;
	
	/**
	 * Uses only its arguments, not this object's imageId field, so getLocalPath("big", "42") gives
	 * "hotelDetail/42/big/pic". A null argument is written into the path as the text "null".
	 */
	public String getLocalPath(String type, String imageId) {
		return "hotelDetail/" + imageId + "/" + type + "/pic";
	}
}
