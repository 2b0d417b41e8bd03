/*
 * Wraps the hotel booking endpoints. Each static method sends a request through
 * ApiUtil.Api.execute, passing parameter names and values as parallel arrays paired by position.
 * It parses the JSON reply with org.json and maps it into Hotel, HotelDetail, HotelOrder or
 * HotelGuest objects, or into plain string maps. Most methods copy any rspDesc in the reply into
 * the shared static errorInfo, so a caller reads that field after a call to get the server's
 * message. Parse failures, including a missing key, reach the caller as a TRException wrapping the
 * original exception.
 */
package com.bravodex.turboradio.api;

import android.content.Context;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelApi {

	/**
	 * Holds the latest rspDesc from a reply or, in checkHotel and postOrder, the localized generic
	 * error string. It is shared by all methods here and is only ever overwritten, never reset. A
	 * message from an earlier call therefore stays in place when a later reply carries no rspDesc.
	 */
	public static String errorInfo = null;

	public static final String TEST_PRE = "";

	/**
	 * checkHotel declares parameters with these same names, which shadow these fields, so that
	 * method reads its arguments and not these arrays.
	 */
	public static String[] keyArr = null;

	public static String[] valueArr = null;

	// 搜索酒店
	public static final String URL_CHECK_HOTEL_LIST = "hotel/list.json";

	// 查询酒店商圈
	public static final String URL_GET_BIZ_SECTION = "biz_section/list.json";

	// 查询区县
	public static final String URL_UPDATE_DISTRICT = "district/list.json";

	// 查看酒店详情
	public static final String URL_HOTEL_DETAIL = "hotel/detail.json";

	// 查询订单列表
	public static final String URL_ORDER_LIST = "hotel/order_list.json";

	// 查询订单详细
	public static final String URL_ORDER_DETAIL = "hotel/order_detail.json";

	// 提交订单
	public static final String URL_POST_ORDER = "hotel/order_submit.json";

	// 取消订单
	public static final String URL_CANCEL_ORDER = "hotel/order_cancel.json";

	// 修改注册用户
	public static final String URL_UPDATE_SELF_INFO = "enduser/update.json";

	// 查看常用联系人
	public static final String URL_CHECK_CONTACTS = "hotel/guest_list.json";

	// 修改常用联系人
	public static final String URL_UPDATE_CONTACTS = "hotel/guest_update.json";

	// 删除常用联系人
	public static final String URL_DELETE_CONTACTS = "hotel/guest_delete.json";

	// 添加常用联系人
	public static final String URL_ADD_CONTACTS = "hotel/guest_add.json";

	// 酒店评论
	public static final String URL_HOTEL_COMMENT = "tongcheng/comment_list.json";

	/**
	 * Sends the contact fields, with credentials passed through as one string, and returns the new
	 * contact's id from the reply. rspDesc is recorded before id is read. So when an error reply
	 * has no id, errorInfo already holds the message when getString throws and the TRException is
	 * raised.
	 */
	public static String addContact(String name, String mobile, String birthday, String email,
			String type, String credentials) throws TRException {
		String content = ApiUtil.Api.execute(URL_ADD_CONTACTS,
				new String[] { "name", "mobile", "birthday", "email", "type", "credentials" },
				new String[] { name, mobile, birthday, email, type, credentials });
		/*
		 * example: { "id":"11106" }
		 */
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");
			return jsonObj.getString("id");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Fetches the saved guests with no request parameters and builds one HotelGuest per entry of
	 * the "guests" array.
	 */
	public static ArrayList<HotelGuest> checkContact() throws TRException {
		String content = ApiUtil.Api.execute(URL_CHECK_CONTACTS, null, null);
		ArrayList<HotelGuest> listHotelGuest = new ArrayList<HotelGuest>();
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			// getJSONArray throws when "guests" is absent, so an error reply yields a TRException
			// rather than an empty list.
			JSONArray jsonArray = jsonObj.getJSONArray("guests");

			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns the raw element; a non-object entry fails the cast and is wrapped in
				// TRException like any parse error.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				HotelGuest hotelGuest = new HotelGuest();
				// id and type are read as JSON ints and turned into strings, so a non-numeric
				// value fails the whole list, not just one guest.
				hotelGuest.setId("" + jsonObject.getInt("id"));
				hotelGuest.setName(jsonObject.getString("name"));
				hotelGuest.setMobile(jsonObject.getString("mobile"));
				hotelGuest.setBirthDay(jsonObject.getString("birthday"));
				hotelGuest.setEmail(jsonObject.getString("email"));
				hotelGuest.setType("" + jsonObject.getInt("type"));

				// Each credential entry overwrites the same two setters, so only the last entry's
				// type and number remain on the guest. An empty array leaves both unset.
				JSONArray credentialArray = jsonObject.getJSONArray("credentials");
				for (int k = 0; k < credentialArray.length(); k++) {
					JSONObject credentialObj = (JSONObject) credentialArray.opt(k);
					hotelGuest.setCredential_type("" + credentialObj.getInt("credential_type"));
					hotelGuest.setCredential_number(credentialObj.getString("credential_number"));
				}

				listHotelGuest.add(hotelGuest);
			}
			return listHotelGuest;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends the full contact record keyed by id and returns the server's boolean "result". A reply
	 * without "result" throws TRException after rspDesc has been recorded.
	 */
	public static boolean updateContact(String id, String name, String mobile, String birthday,
			String email, String type, String credentials) throws TRException {
		HotelDetail detail = new HotelDetail();
		String content = ApiUtil.Api.execute(URL_UPDATE_CONTACTS,
				new String[] { "id", "name", "mobile", "birthday", "email", "type", "credentials" },
				new String[] { id, name, mobile, birthday, email, type, credentials });
		/*
		 * example: { "result" = true }
		 */
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			return jsonObj.getBoolean("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes the contact with the given id. It returns "result" from the reply, recording rspDesc
	 * first in the same way as updateContact.
	 */
	public static boolean deleteContact(String id) throws TRException {
		HotelDetail detail = new HotelDetail();
		String content = ApiUtil.Api.execute(URL_DELETE_CONTACTS, new String[] { "id" },
				new String[] { id });

		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			return jsonObj.getBoolean("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * 查询酒店商圈
	 */
	public static ArrayList<HashMap<String, String>> getBusinessSectionList(String cityId)
			throws TRException {
		// Each business section is reduced to a map with exactly two keys, "name" and "id", both
		// read as strings, in reply order.
		String content = ApiUtil.Api.execute(URL_GET_BIZ_SECTION, new String[] { "cityId" },
				new String[] { cityId });

		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			JSONArray jsonArray = jsonObj.getJSONArray("biz_sections");

			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject sectionObj = (JSONObject) jsonArray.opt(i);

				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("name", sectionObj.getString("name"));
				hashMap.put("id", sectionObj.getString("id"));
				arrayList.add(hashMap);
			}
			return arrayList;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * 查询区县商圈
	 */
	public static ArrayList<HashMap<String, String>> getDistrictSectionList(String cityId)
			throws TRException {
		// Same map shape as getBusinessSectionList, read from "counties". This method does not
		// look at rspDesc, so errorInfo keeps whatever an earlier call left there.
		String content = ApiUtil.Api.execute(URL_UPDATE_DISTRICT, new String[] { "cityId" },
				new String[] { cityId });

		try {
			JSONObject jsonObj = new JSONObject(content);
			JSONArray jsonArray = jsonObj.getJSONArray("counties");

			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject districtObj = (JSONObject) jsonArray.opt(i);

				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("name", districtObj.getString("name"));
				hashMap.put("id", districtObj.getString("id"));
				arrayList.add(hashMap);
			}
			return arrayList;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	public static ArrayList<Hotel> checkHotel(Context ctx, String[] keyArr, String[] valueArr)
			throws TRException {
		// The caller's keyArr and valueArr go to the request unchanged, so the caller must keep
		// them the same length and aligned by position.
		String content = ApiUtil.Api.execute(URL_CHECK_HOTEL_LIST, keyArr, valueArr);
		ArrayList<Hotel> listHotel = new ArrayList<Hotel>();
		// Records whether this reply supplied its own message, so the catch block below does not
		// replace it with the generic one.
		boolean hasRspDesc = false;
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc")) {
				errorInfo = jsonObj.getString("rspDesc");
				hasRspDesc = true;
			}

			JSONArray jsonArray = jsonObj.getJSONArray("hotels");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

				Hotel hotel = new Hotel();
				hotel.hotelName = jsonObject.getString("hotelName");
				String strDistance = jsonObject.getString("distance");
				// Distance arrives as a decimal string and is truncated toward zero, e.g. "1234.7"
				// becomes 1234. An empty string leaves the Hotel's default distance in place.
				if (strDistance != null && !"".equals(strDistance))
					hotel.distance = (int) Double.parseDouble(strDistance);
				hotel.address = jsonObject.getString("address");
				// hotelId and starRatedId come as strings and are parsed to int. A non-numeric
				// value throws NumberFormatException, which the catch below wraps like a JSON
				// error.
				hotel.hotelId = Integer.parseInt(jsonObject.getString("hotelId"));
				hotel.lowestPrice = jsonObject.getString("lowestPrice");
				hotel.img = jsonObject.getString("img");
				hotel.longitude = jsonObject.getString("longitude");
				hotel.latitude = jsonObject.getString("latitude");
				hotel.starRatedId = Integer.parseInt(jsonObject.getString("starRatedId"));
				listHotel.add(hotel);
			}
			return listHotel;
		} catch (Exception ex) {
			// The generic message is used whenever this call's reply carried no rspDesc.
			if (!hasRspDesc)
				errorInfo = ctx.getResources().getString(R.string.hotel_unkown_error);
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Fetches one hotel for the given stay dates. It fills the basic fields, then three lists:
	 * traffic info, rooms and images. Any missing key in any section aborts the whole detail with
	 * TRException.
	 */
	public static HotelDetail getHotelDetail(String hotelId, String comeDate, String leaveDate)
			throws TRException {
		String content = ApiUtil.Api.execute(URL_HOTEL_DETAIL,
				new String[] { "hotelId", "comeDate", "leaveDate" },
				new String[] { hotelId, comeDate, leaveDate });
		// Prints the raw reply to standard output before parsing.
		System.out.println("getHotelDetail.content:" + content);
		HotelDetail hotelDetail = new HotelDetail();
		try {
			JSONObject jsonObj = new JSONObject(content);
			hotelDetail.hotelName = jsonObj.getString("hotelName");
			hotelDetail.streetAddr = jsonObj.getString("streetAddr");
			hotelDetail.street = jsonObj.getString("street");
			hotelDetail.starRatedId = jsonObj.getString("starRatedId");
			hotelDetail.intro = jsonObj.getString("intro");
			hotelDetail.hotelId = Integer.parseInt(jsonObj.getString("hotelId"));
			hotelDetail.hotelType = jsonObj.getString("hotelType");

			List<HotelOrderTrafficInfo> listTrafficInfo = new ArrayList<HotelOrderTrafficInfo>();
			JSONArray jsonArray = jsonObj.getJSONArray("trafficInfo");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				HotelOrderTrafficInfo hotelOrderTrafficInfo = new HotelOrderTrafficInfo();
				hotelOrderTrafficInfo.setStartLocation(jsonObject.getString("startLocation"));
				hotelOrderTrafficInfo.setLocationName(jsonObject.getString("locationName"));
				hotelOrderTrafficInfo.setArrivalWay(jsonObject.getString("arrivalWay"));
				hotelOrderTrafficInfo.setDistance(jsonObject.getString("distance"));
				listTrafficInfo.add(hotelOrderTrafficInfo);
			}
			// The cast holds because listTrafficInfo was created as an ArrayList; the same applies
			// to listRoom and listImage below.
			hotelDetail.listTrafficInfo = (ArrayList<HotelOrderTrafficInfo>) listTrafficInfo;

			List<HotelOrderRoom> listRoom = new ArrayList<HotelOrderRoom>();
			JSONArray roomArray = jsonObj.getJSONArray("hotelRoomList");
			for (int i = 0; i < roomArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) roomArray.opt(i);
				HotelOrderRoom hotelOrderRoom = new HotelOrderRoom();
				String adviceAmount = jsonObject.getString("adviceAmount");
				// Keeps only the integer part of the price: "268.00" becomes "268" and "268" stays
				// as is. A value starting with "." such as ".5" becomes an empty string because
				// indexPoint is 0.
				int indexPoint = adviceAmount.indexOf(".");
				if (indexPoint >= 0) {
					hotelOrderRoom.setAdviceAmount(adviceAmount.substring(0, indexPoint));
				} else {
					hotelOrderRoom.setAdviceAmount(adviceAmount);
				}
				hotelOrderRoom.setArea(jsonObject.getString("area"));
				hotelOrderRoom.setFloor(jsonObject.getString("floor"));
				hotelOrderRoom.setAllowAddBedRemark(jsonObject.getString("allowAddBedRemark"));
				hotelOrderRoom.setIsAllowAddBed(jsonObject.getString("allowAddBed"));
				hotelOrderRoom.setOwnBath(jsonObject.getString("ownBath"));
				hotelOrderRoom.setBedType(jsonObject.getString("bed"));
				hotelOrderRoom.setIsBreakfast(jsonObject.getString("breakfast"));
				// Codes "0" to "3" map to four display labels. Any other value, including a
				// missing-but-empty string, leaves isSmoke unset. A missing key throws instead.
				if (jsonObject.getString("noSmoking").equals("0")) {
					hotelOrderRoom.setIsSmoke("有");
				} else if (jsonObject.getString("noSmoking").equals("1")) {
					hotelOrderRoom.setIsSmoke("可无烟处理");
				} else if (jsonObject.getString("noSmoking").equals("2")) {
					hotelOrderRoom.setIsSmoke("无烟房");
				} else if (jsonObject.getString("noSmoking").equals("3")) {
					hotelOrderRoom.setIsSmoke("无烟楼层");
				}

				hotelOrderRoom.setRoomTypeId(jsonObject.getString("roomTypeId"));

				// Every price policy writes the same two room fields, so only the last policy's
				// amount and booking code survive. With no policies, both stay unset.
				JSONArray policyArray = jsonObject.getJSONArray("pricePolicyList");
				for (int j = 0; j < policyArray.length(); j++) {
					JSONObject policyObj = (JSONObject) policyArray.opt(j);
					String roomAdviceAmount = policyObj.getString("roomAdviceAmount");
					// Keeps the text before the first ";": "300;320" becomes "300". The test is >
					// 0, so a string beginning with ";" such as ";300" is stored whole.
					int amontIndex = roomAdviceAmount.indexOf(";");
					if (amontIndex > 0) {
						hotelOrderRoom.setRoomAdviceAmount(roomAdviceAmount
								.substring(0, amontIndex));
					} else {
						hotelOrderRoom.setRoomAdviceAmount(roomAdviceAmount);
					}
					hotelOrderRoom.setBookingCode(policyObj.getString("bookingCode"));
				}
				hotelOrderRoom.setPhotoUrl(jsonObject.getString("photoUrl"));

				hotelOrderRoom.setRoomName(jsonObject.getString("roomName"));
				listRoom.add(hotelOrderRoom);
			}
			hotelDetail.listRoom = (ArrayList<HotelOrderRoom>) listRoom;

			List<HotelOrderImage> listImage = new ArrayList<HotelOrderImage>();
			JSONObject jsonObject = jsonObj.getJSONObject("imagesInfo");
			// The three comma-separated lists are matched by position, and the id list sets the
			// count. For example, ids "1,2", images "a.jpg,b.jpg" and names "x,y" give two
			// HotelOrderImage objects. If images or names has fewer entries than ids, indexing
			// past the end throws and is wrapped in TRException.
			String[] strIdArr = jsonObject.getString("imageIds").split(",");
			String[] strImageUrlArr = jsonObject.getString("images").split(",");
			String[] strImageNameArr = jsonObject.getString("imageNames").split(",");

			for (int i = 0; i < strIdArr.length; i++) {
				HotelOrderImage hotelOrderImage = new HotelOrderImage(strImageUrlArr[i],
						strImageNameArr[i], strIdArr[i]);

				listImage.add(hotelOrderImage);
			}
			hotelDetail.listImage = (ArrayList<HotelOrderImage>) listImage;

			return hotelDetail;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	public static ArrayList<HashMap<String, String>> getHotelComment(String hotelId)
			throws TRException {
		// Always requests comment type "1" for the given hotel id.
		String content = ApiUtil.Api.execute(URL_HOTEL_COMMENT, new String[] { "id", "type" },
				new String[] { hotelId, "1" });

		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObj = new JSONObject(content);
			// When the reply carries rspDesc together with rspCode equal to noData, the method
			// returns null, not an empty list, so callers must check for null. If rspDesc is
			// present but rspCode is missing, getString throws and TRException results.
			if (jsonObj.has("rspDesc")) {
				String errorCode = jsonObj.getString("rspCode");
				String noData = "0001";
				if (noData.equals(errorCode)) {
					return null;
				}
			}

			JSONArray jsonArray = jsonObj.getJSONArray("comments");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Ratings 1, 2 and 3 are stored as drawable resource ids turned into strings, for
				// direct use as image resources. Any other rating leaves the "overall_rating" key
				// out of that comment's map.
				int overall_rating = jsonObject.getInt("overall_rating");
				if (overall_rating == 1) {
					hashMap.put("overall_rating", R.drawable.smile + "");
				} else if (overall_rating == 2) {
					hashMap.put("overall_rating", R.drawable.hehe + "");
				} else if (overall_rating == 3) {
					hashMap.put("overall_rating", R.drawable.cry + "");
				}
				hashMap.put("content", jsonObject.getString("content"));
				arrayList.add(hashMap);
			}
			return arrayList;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	public static ArrayList<HotelOrder> getOrderList(String orderMobile, String orderType,
			String page) throws TRException {
		ArrayList<HotelOrder> hotelOrders = new ArrayList<HotelOrder>();
		// page is sent as a string, so the caller formats the page number.
		String content = ApiUtil.Api.execute(URL_ORDER_LIST,
				new String[] { "mobile", "orderType", "page" },
				new String[] { orderMobile, orderType, page });
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			JSONArray jsonArray = jsonObj.getJSONArray("orders");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				HotelOrder hotelOrder = new HotelOrder();
				hotelOrder.setAmount(jsonObject.getString("amount"));
				hotelOrder.setBookingType(jsonObject.getString("bookingType"));
				hotelOrder.setComeDate(jsonObject.getString("comeDate"));
				hotelOrder.setCreateDate(jsonObject.getString("createDate"));
				hotelOrder.setEnableCancel(jsonObject.getString("enableCancel"));
				hotelOrder.setHotelName(jsonObject.getString("hotelName"));
				hotelOrder.setSerialId(jsonObject.getString("serialId"));
				hotelOrders.add(hotelOrder);
			}
			return hotelOrders;
		} catch (JSONException e) {
			throw new TRException(e.getMessage(), e);
		}

	}

	public static HotelOrder getOrderDetail(String serilNumber) throws TRException {
		HotelOrder hotelOrder = new HotelOrder();
		// Several reply keys land on setters with different names: roomName goes to houseType,
		// roomNum to houseCount, and remarks to specialRequest.
		String content = ApiUtil.Api.execute(URL_ORDER_DETAIL, new String[] { "orderSerialId" },
				new String[] { serilNumber });
		try {
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.has("rspDesc"))
				errorInfo = jsonObj.getString("rspDesc");

			hotelOrder.setBookerMobile(jsonObj.getString("contactMobile"));
			hotelOrder.setBookerName(jsonObj.getString("contactName"));
			hotelOrder.setStatusDescription(jsonObj.getString("statusDescription"));
			hotelOrder.setHotelName(jsonObj.getString("hotelName"));
			hotelOrder.setHotelAddress(jsonObj.getString("hotelAddress"));
			hotelOrder.setHouseType(jsonObj.getString("roomName"));
			hotelOrder.setSerialId(jsonObj.getString("serialId"));
			hotelOrder.setHouseCount(jsonObj.getString("roomNum"));
			hotelOrder.setComeDate(jsonObj.getString("comeDate"));
			hotelOrder.setLeaveDate(jsonObj.getString("leaveDate"));
			hotelOrder.setGuestName(jsonObj.getString("guestName"));
			hotelOrder.setGuestMobile(jsonObj.getString("guestMobile"));
			hotelOrder.setSpecialRequest(jsonObj.getString("remarks"));

			return hotelOrder;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	public static String cancelOrder(String serilNumber, String telephone, String cancelReason)
			throws TRException {
		String content = ApiUtil.Api.execute(URL_CANCEL_ORDER,
				new String[] { "serialId", "mobile", "cancelReasonCode" },
				new String[] { serilNumber, telephone, cancelReason });
		try {
			JSONObject jsonObj = new JSONObject(content);
			// Any reply with rspDesc counts as failure, and the method returns null with the
			// message in errorInfo. Otherwise it returns orderSerialId, and a missing key throws
			// TRException.
			if (jsonObj.has("rspDesc")) {
				errorInfo = jsonObj.getString("rspDesc");
				return null;
			} else {
				return jsonObj.getString("orderSerialId");
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	public static String postOrder(Context ctx, String hotelId, String roomTypeId, String hotelType,
			String bookingCode, String comeDate, String leaveDate, String roomNum,
			String guestNum, String contactName, String contactMobile, String guestName,
			String guestMobile, String guestCredentialType, String comeTimeZ, String comeTimeW,
			String remarks, String[] otherGuest, String amount, String hotelName)
			throws TRException {
		// Joins the extra guest names with commas, e.g. {"A","B"} becomes "A,B". A null or empty
		// array leaves strOtherGuest null, and that null is what goes into the request as
		// otherGuests.
		String strOtherGuest = null;
		if (otherGuest != null) {
			for (int i = 0; i < otherGuest.length; i++) {
				if (i != 0) {
					strOtherGuest += "," + otherGuest[i];
				} else {
					strOtherGuest = otherGuest[i];
				}
			}
		}

		// The last parameter names pair with values fixed in this call ("HotelBook", "0", "2222")
		// rather than taken from arguments. Order matters, because names and values are matched by
		// position.
		String content = ApiUtil.Api.execute(URL_POST_ORDER,
				new String[] { "hotelId", "roomTypeId", "hotelType", "bookingCode", "comeDate",
						"leaveDate", "roomNum", "guestNum", "contactName", "contactMobile",
						"guestName", "guestMobile", "guestCredentialType", "comeTimeZ",
						"comeTimeW", "remarks", "otherGuests", "comeType", "guaranteeFlag",
						"comeTime", "amount", "hotelName" },
				new String[] { hotelId, roomTypeId, hotelType, bookingCode, comeDate, leaveDate,
						roomNum, guestNum, contactName, contactMobile, guestName, guestMobile,
						guestCredentialType, comeTimeZ, comeTimeW, remarks, strOtherGuest,
						"HotelBook", "0", "2222", amount, hotelName });
		try {
			JSONObject jsonObj = new JSONObject(content);
			// errorInfo is always assigned here, to the generic localized error when the reply has
			// no rspDesc, even when the order then succeeds. Callers should rely on the returned
			// serial id, not on errorInfo, to judge success.
			if (jsonObj.has("rspDesc")) {
				errorInfo = jsonObj.getString("rspDesc");
			} else {
				errorInfo = ctx.getResources().getString(R.string.hotel_unkown_error);
			}
			String str = "";
			// A missing serialId is wrapped once here and again by the outer catch. The caller
			// therefore receives a TRException whose cause is another TRException.
			try {
				 str = jsonObj.getString("serialId");
			} catch (Exception ex) {
				throw new TRException(ex.getMessage(), ex);
			}
			return str;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Updates the real name of the user in Global.session, sending that session's username and
	 * mobile. Global.session must be populated before this call, because it is read outside the
	 * try block. The method returns the reply's boolean "result" and does not record rspDesc.
	 */
	public static boolean updateSelfInfo(String realyName) throws TRException {
		String content = ApiUtil.Api.execute(URL_UPDATE_SELF_INFO,
				new String[] { "username", "mobile", "real_name" },
				new String[] { Global.session.username, Global.session.mobile, realyName });
		Boolean result = false;
		try {
			JSONObject jsonObj = new JSONObject(content);
			result = jsonObj.getBoolean("result");

		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return result;
	}
}
