/*
 * Wraps the hotel endpoints behind static methods. Each method builds parallel key and value
 * arrays and passes them with an endpoint path to ApiUtil.Api.execute. It then parses the returned
 * string as a JSON object and copies chosen fields into model objects, maps or primitives. Any
 * parse or field failure is rethrown as TRException, carrying the original message and cause.
 * Several methods also record the server's rspDesc text in the shared static errorInfo, which
 * callers read after a call returns or throws.
 */
package com.branoren.turboradio.api;

import android.content.Context;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no per-instance state; the only mutable state it
 * writes is errorInfo.
 */
public class HotelApi {

    public static String[] keyArr = null;
    public static String[] valueArr = null;
    /**
     * Prefixed to every endpoint path below, so changing it moves all hotel requests together.
     */
    public static final String TEST_PRE = "";
    //获取订单列表api
    public static final String URL_ORDER_LIST = TEST_PRE + "hotel/order_list.json";
    //获取订单详情api
    public static final String URL_ORDER_DETAIL = TEST_PRE + "hotel/order_detail.json";
    //取消订单api
    public static final String URL_CANCEL_ORDER = TEST_PRE + "hotel/order_cancel.json";
    //获取商务区域列表
    public static final String URL_GET_BIZ_SECTION = TEST_PRE + "biz_section/list.json";
    //获取酒店评论
    public static final String URL_HOTEL_COMMENT = TEST_PRE + "tongcheng/comment_list.json";
    //提交酒店订单
    public static final String URL_POST_ORDER = TEST_PRE + "hotel/order_submit.json";
    //检查酒店列表api
    public static final String URL_CHECK_HOTEL_LIST = TEST_PRE + "hotel/list.json";
    //获取酒店详情api
    public static final String URL_HOTEL_DETAIL = TEST_PRE + "hotel/detail.json";
    //获取行政区域列表
    public static final String URL_UPDATE_DISTRICT = TEST_PRE + "district/list.json";
    //检查常用旅客
    public static final String URL_CHECK_CONTACTS = TEST_PRE + "hotel/guest_list.json";
    //删除常用旅客
    public static final String URL_DELETE_CONTACTS = TEST_PRE + "hotel/guest_delete.json";
    //添加常用旅客
    public static final String URL_ADD_CONTACTS = TEST_PRE + "hotel/guest_add.json";
    //更改常用旅客
    public static final String URL_UPDATE_CONTACTS = TEST_PRE + "hotel/guest_update.json";
    //修改个人信息
    public static final String URL_UPDATE_SELF_INFO = TEST_PRE + "enduser/update.json";
    /**
     * Shared by every method and every thread that calls them. It is written only when a reply
     * carries rspDesc or a fallback message is chosen, and nothing here resets it, so a caller may
     * see text left by an earlier call.
     */
    public static String errorInfo = null;

    /**
     * 添加常用旅客
     *
     * @param name        名字
     * @param mobile      手机号码
     * @param birthday    生日
     * @param email       邮箱
     * @param type        旅客类型
     * @param credentials 证件号码
     * @return
     * @throws TRException
     */
    public static String addContact(String name, String mobile, String birthday, String email,
            String type, String credentials) throws TRException {
        // Key and value arrays must stay in the same order and length, because the nth key names
        // the nth value.
        String content = ApiUtil.Api.execute(URL_ADD_CONTACTS,
                new String[] {"name", "mobile", "birthday", "email", "type", "credentials"},
                new String[] {name, mobile, birthday, email, type, credentials});
        try {
            JSONObject jsonObj = new JSONObject(content);

            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }
            // When the reply has rspDesc but no id, getString throws, so the caller gets a
            // TRException while errorInfo still holds the server text.
            return jsonObj.getString("id");

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }

    }

    /**
     * 获取常用旅客列表
     *
     * @return
     * @throws TRException
     */
    public static ArrayList<HotelGuest> checkContact() throws TRException {
        // Null key and value arrays are passed because the guest list takes no parameters of its
        // own.
        String content = ApiUtil.Api.execute(URL_CHECK_CONTACTS, null, null);
        ArrayList<HotelGuest> listHotelGuest = new ArrayList<HotelGuest>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }
            JSONArray jsonArray = jsonObj.getJSONArray("guests");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                HotelGuest hotelGuest = new HotelGuest();
                // Numeric JSON ids and types are turned into strings by appending an empty string,
                // so HotelGuest keeps them as text.
                hotelGuest.setId(jsonObject.getInt("id") + "");
                hotelGuest.setName(jsonObject.getString("name"));
                hotelGuest.setMobile(jsonObject.getString("mobile"));
                hotelGuest.setBirthDay(jsonObject.getString("birthday"));
                hotelGuest.setEmail(jsonObject.getString("email"));
                hotelGuest.setType(jsonObject.getInt("type") + "");
                JSONArray credentialArray = jsonObject.getJSONArray("credentials");
                // A guest holds only one credential pair, so each pass overwrites the one before;
                // with two credentials only the second is kept.
                for (int k = 0; k < credentialArray.length(); k++) {
                    JSONObject credentialObj = (JSONObject) credentialArray.opt(k);
                    hotelGuest.setCredential_type(credentialObj.getInt("credential_type") + "");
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
     * 更改常用旅客
     *
     * @param id          旅客id
     * @param name        旅客姓名
     * @param mobile      旅客手机号码
     * @param birthday    旅客生日
     * @param email       旅客邮箱
     * @param type        旅客类型
     * @param credentials 旅客证件号码
     * @return
     * @throws TRException
     */
    public static boolean updateContact(String id, String name, String mobile, String birthday,
            String email, String type, String credentials) throws TRException {
        HotelDetail hotelDetail = new HotelDetail();
        // Has the same request shape as addContact plus a leading id that selects the guest to
        // change.
        String content = ApiUtil.Api.execute(URL_UPDATE_CONTACTS,
                new String[] {"id", "name", "mobile", "birthday", "email", "type", "credentials"},
                new String[] {id, name, mobile, birthday, email, type, credentials});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }
            // The boolean comes straight from the reply's result field; a missing or non-boolean
            // result throws and is wrapped in TRException.
            return jsonObj.getBoolean("result");

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }

    }

    /**
     * 删除常用旅客
     *
     * @param id 旅客id
     * @return
     * @throws TRException
     */
    public static boolean deleteContact(String id) throws TRException {
        HotelDetail hotelDetail = new HotelDetail();

        // Sends only the guest id; the reply is read the same way as in updateContact.
        String content = ApiUtil.Api.execute(URL_DELETE_CONTACTS, new String[] {"id"},
                new String[] {id});
        try {
            JSONObject jsonObj = new JSONObject(content);

            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }

            return jsonObj.getBoolean("result");

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }

    }

    /**
     * 根据城市id获取商务区域列表.
     *
     * @param hashCityId 城市id标识值.
     */
    public static ArrayList<HashMap<String, String>> getBusinessSectionList(String hashCityId)
            throws TRException {
        // The city id is sent under the key cityId, the same key getDistrictSectionList uses.
        String content = ApiUtil.Api.execute(URL_GET_BIZ_SECTION, new String[] {"cityId"},
                new String[] {hashCityId});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }
            // Each section becomes a map with exactly the keys name and id. Both keys are read as
            // strings, so a numeric id such as 12 comes out as "12".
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
     * 根据城市id获取行政区域列表.
     *
     * @param hashCityId 城市id标识值.
     */
    public static ArrayList<HashMap<String, String>> getDistrictSectionList(String hashCityId)
            throws TRException {
        // Unlike the sibling methods, this one never looks at rspDesc, so errorInfo is left
        // unchanged whatever the reply says.
        String content = ApiUtil.Api.execute(URL_UPDATE_DISTRICT, new String[] {"cityId"},
                new String[] {hashCityId});
        try {
            JSONObject jsonObj = new JSONObject(content);
            // The district list is read from the counties array; if that array is absent, the call
            // fails with TRException.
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

    /**
     * 根据城市id，商务区域id，行政区域id等，获取酒店列表.
     *
     * @param key   参数key值
     * @param value 参数在key值下对应的value值
     * @return   返回Hotel类型, 包含具体信息.
     */
    public static ArrayList<Hotel> checkHotel(Context context, String[] key, String[] value)
            throws TRException {
        // The caller supplies the whole filter as parallel key and value arrays, which are
        // forwarded unchanged.
        String content = ApiUtil.Api.execute(URL_CHECK_HOTEL_LIST, key, value);

        ArrayList<Hotel> listHotel = new ArrayList<Hotel>();
        // Records whether this reply supplied its own error text, so the catch block can decide
        // whether to substitute the localized message.
        boolean hasRspDesc = false;
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
                hasRspDesc = true;
            }
            JSONArray jsonArray = jsonObj.getJSONArray("hotels");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                Hotel hotel = new Hotel();
                hotel.hotelName = jsonObject.getString("hotelName");
                // An empty distance string is skipped and hotel.distance is left unset. Otherwise
                // the decimal text is truncated toward zero, so "1234.7" becomes 1234.
                String strDistance = jsonObject.getString("distance");
                if (strDistance != null && !"".equals(strDistance)) {
                    hotel.distance = (int) Double.parseDouble(strDistance);
                }
                hotel.address = jsonObject.getString("address");
                // Ids and star ratings arrive as strings and are parsed as integers; non-numeric
                // text throws NumberFormatException, which the catch turns into TRException.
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
            // errorInfo is static and keeps whatever an earlier call stored. The localized
            // fallback is applied whenever this call's reply carried no rspDesc.
            if (!hasRspDesc) {//若出错信息还是空，说明是未知错误，则重新赋值
                errorInfo = context.getResources().getString(R.string.hotel_unkown_error);
            }
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 根据酒店id，获取酒店详情.
     *
     * @param hotelId   酒店id
     * @param comeDate  入住时间
     * @param leaveDate 离店时间
     * @return HotelDetail  酒店详情，包含具体信息
     */
    public static HotelDetail getHotelDetail(String hotelId, String comeDate, String leaveDate)
            throws TRException {
        // Check-in and check-out dates go with the hotel id, so the room list in the reply depends
        // on the stay dates.
        String content = ApiUtil.Api.execute(URL_HOTEL_DETAIL,
                new String[] {"hotelId", "comeDate", "leaveDate"},
                new String[] {hotelId, comeDate, leaveDate});
        // Writes the whole raw reply to standard output before parsing.
        System.out.println("getHotelDetail.content:" + content);
        HotelDetail hotelDetail = new HotelDetail();
        try {
            JSONObject jsonObj = new JSONObject(content);
            // This method never inspects rspDesc, so an error reply fails on the first missing
            // field, and errorInfo is not updated.
            hotelDetail.hotelName = jsonObj.getString("hotelName");
            hotelDetail.streetAddr = jsonObj.getString("streetAddr");
            hotelDetail.street = jsonObj.getString("street");
            hotelDetail.starRatedId = jsonObj.getString("starRatedId");
            hotelDetail.intro = jsonObj.getString("intro");
            // hotelId is parsed to int here, while starRatedId is kept as text, unlike in
            // checkHotel.
            hotelDetail.hotelId = Integer.parseInt(jsonObj.getString("hotelId"));
            hotelDetail.hotelType = jsonObj.getString("hotelType");

            //把交通信息转化为hotelDetail对应的参数
            ArrayList<HotelOrderTrafficInfo> listTrafficInfo = new ArrayList<HotelOrderTrafficInfo>();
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
            hotelDetail.listTrafficInfo = listTrafficInfo;

            //把房间信息转化为hotelDetail对应的参数
            ArrayList<HotelOrderRoom> listRoom = new ArrayList<HotelOrderRoom>();
            // Each entry of hotelRoomList becomes one HotelOrderRoom, in the order the reply lists
            // them.
            JSONArray roomArray = jsonObj.getJSONArray("hotelRoomList");
            for (int i = 0; i < roomArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) roomArray.opt(i);
                HotelOrderRoom hotelOrderRoom = new HotelOrderRoom();
                // Drops everything from the first dot onward: "299.00" becomes "299", "299" stays
                // "299", and ".5" becomes an empty string because the dot is at index 0.
                String strAmount = jsonObject.getString("adviceAmount");
                int amontIndex = strAmount.indexOf(".");
                if (amontIndex >= 0) {
                    strAmount = strAmount.substring(0, amontIndex);
                }
                hotelOrderRoom.setAdviceAmount(strAmount);
                hotelOrderRoom.setArea(jsonObject.getString("area"));
                hotelOrderRoom.setFloor(jsonObject.getString("floor"));
                hotelOrderRoom.setAllowAddBedRemark(jsonObject.getString("allowAddBedRemark"));
                hotelOrderRoom.setIsAllowAddBed(jsonObject.getString("allowAddBed"));
                hotelOrderRoom.setOwnBath(jsonObject.getString("ownBath"));
                hotelOrderRoom.setBedType(jsonObject.getString("bed"));
                hotelOrderRoom.setIsBreakfast(jsonObject.getString("breakfast"));
                // Only the codes "0" to "3" are mapped to display text; any other value leaves the
                // smoking field unset on the room.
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
                //房间价格政策处理(价格取第一个分号之前的部分，后面的政策会覆盖前面的)
                JSONArray policyArray = jsonObject.getJSONArray("pricePolicyList");
                // Each policy overwrites both the price and the booking code, so the room ends up
                // with the last policy's pair; an empty policy array leaves both unset.
                for (int j = 0; j < policyArray.length(); j++) {
                    JSONObject policyObj = (JSONObject) policyArray.opt(j);
                    String strRoomAdviceAmount = policyObj.getString("roomAdviceAmount");
                    int intIndex = strRoomAdviceAmount.indexOf(";");
                    // The test is greater than zero, so a leading semicolon is not cut: "188;198"
                    // becomes "188", but ";188" is stored whole.
                    if (intIndex > 0) {
                        strRoomAdviceAmount = strRoomAdviceAmount.substring(0, intIndex);
                        hotelOrderRoom.setRoomAdviceAmount(strRoomAdviceAmount);
                    } else {
                        hotelOrderRoom.setRoomAdviceAmount(strRoomAdviceAmount);
                    }
                    // The booking code is set on every pass together with the price, keeping the
                    // two from the same policy.
                    hotelOrderRoom.setBookingCode(policyObj.getString("bookingCode"));
                }
                hotelOrderRoom.setPhotoUrl(jsonObject.getString("photoUrl"));
                hotelOrderRoom.setRoomName(jsonObject.getString("roomName"));
                listRoom.add(hotelOrderRoom);
            }
            hotelDetail.listRoom = listRoom;

            //把酒店图片信息加入hotelDetail对应的参数
            ArrayList<HotelOrderImage> listImage = new ArrayList<HotelOrderImage>();
            JSONObject jsonObject = jsonObj.getJSONObject("imagesInfo");
            // Ids, URLs and names come as three comma-separated strings that are matched by
            // position, so "1,2" and "a.jpg,b.jpg" give images 1 and 2.
            String[] strIdArr = jsonObject.getString("imageIds").split(",");
            String[] strImageUrlArr = jsonObject.getString("images").split(",");
            String[] strImageNameArr = jsonObject.getString("imageNames").split(",");
            // The id list sets the loop count. If the URL or name list has fewer entries, indexing
            // throws and the whole detail call fails with TRException.
            for (int i = 0; i < strIdArr.length; i++) {
                HotelOrderImage hotelOrderImage =
                        new HotelOrderImage(strImageUrlArr[i], strImageNameArr[i], strIdArr[i]);
                listImage.add(hotelOrderImage);
            }
            hotelDetail.listImage = listImage;

            return hotelDetail;

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }

    }

    /**
     * 根据酒店id，获取酒店评论.
     *
     * @param hotelId 酒店id
     * @return ArrayList<HashMap<String,String>> 评论信息
     */
    public static ArrayList<HashMap<String, String>> getHotelComment(String hotelId)
            throws TRException {
        // The second parameter is always sent as the fixed value "1".
        String content = ApiUtil.Api.execute(URL_HOTEL_COMMENT, new String[] {"id", "type"},
                new String[] {hotelId, "1"});
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            // Returns null, not an empty list, only when rspDesc is present and rspCode equals
            // "0001". If rspDesc is present but rspCode is absent, reading rspCode throws and the
            // call ends in TRException.
            if (jsonObj.has("rspDesc") && "0001".equals(jsonObj.getString("rspCode"))) {
                return null;
            }
            JSONArray jsonArray = jsonObj.getJSONArray("comments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                //根据整体评价选择对应的表情图片资源id.
                int intEva = jsonObject.getInt("overall_rating");
                // Ratings 1, 2 and 3 map to drawable ids in reverse order (1 to img3, 3 to img1),
                // stored as decimal strings. Any other rating leaves the overall_rating key out of
                // that map.
                if (intEva == 1) {
                    hashMap.put("overall_rating", R.drawable.hotel_comment_img3 + "");
                } else if (intEva == 2) {
                    hashMap.put("overall_rating", R.drawable.hotel_comment_img2 + "");
                } else if (intEva == 3) {
                    hashMap.put("overall_rating", R.drawable.hotel_comment_img1 + "");
                }
                hashMap.put("content", jsonObject.getString("content"));
                arrayList.add(hashMap);
            }

            return arrayList;

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 根据手机号码，获取订单列表.
     *
     * @param orderMobile 手机号码
     * @param orderType   订单列表种类
     * @param page        页码
     * @return ArrayList<HotelOrder>  返回订单列表的具体信息
     */
    public static ArrayList<HotelOrder> getOrderList(String orderMobile, String orderType,
            String page) throws TRException {

        ArrayList<HotelOrder> hotelOrders = new ArrayList<HotelOrder>();
        // Results are selected by mobile number and order type and fetched one page at a time; the
        // page number is passed through as text.
        String content = ApiUtil.Api.execute(URL_ORDER_LIST,
                new String[] {"mobile", "orderType", "page"},
                new String[] {orderMobile, orderType, page});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }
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
            // Only JSONException is caught here, so any other runtime exception raised while
            // building orders reaches the caller unwrapped.
            throw new TRException(e.getMessage(), e);
        }
    }

    /**
     * 根据订单号，获取订单详情.
     *
     * @param serilNumber 订单号
     * @return HotelOrder 订单列表的详情信息
     */
    public static HotelOrder getOrderDetail(String serilNumber) throws TRException {
        HotelOrder hotelOrder = new HotelOrder();
        // The order number is sent under the key orderSerialId, while the reply reports it back
        // under serialId.
        String content = ApiUtil.Api.execute(URL_ORDER_DETAIL, new String[] {"orderSerialId"},
                new String[] {serilNumber});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
            }

            // Reply fields are renamed on the way in: contact fields fill the booker, roomName
            // fills house type, roomNum fills house count and remarks fills the special request.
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

    /**
     * 根据订单号，取消订单.
     *
     * @param serilNumber      订单号
     * @param telephone        手机号
     * @param mCancelResonCode 取消原因代码
     * @return 返回订单号
     */
    public static String cancelOrder(String serilNumber, String telephone, String mCancelResonCode)
            throws TRException {
        // The order number, mobile and reason code are sent in that fixed order under serialId,
        // mobile and cancelReasonCode.
        String content = ApiUtil.Api.execute(URL_CANCEL_ORDER,
                new String[] {"serialId", "mobile", "cancelReasonCode"},
                new String[] {serilNumber, telephone, mCancelResonCode});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                errorInfo = jsonObj.getString("rspDesc");
                // Here an error reply gives null with errorInfo set, rather than an exception, so
                // callers must check for null.
                return null;
            }
            return jsonObj.getString("orderSerialId");

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 提交酒店订单.
     * <p> 若订单提交成功，则获取订单号并返回，否则记录错误信息并抛出异常
     *
     * @param context            上下文
     * @param hotelId            酒店id
     * @param roomTypeId         房型id
     * @param hotelType          酒店类型
     * @param bookingCode        价格政策
     * @param comeDate           到店时间
     * @param leaveDate          离店时间
     * @param roomNum            预订房间数
     * @param guestNum           住客总数
     * @param contactName        联系人姓名
     * @param contactMobile      联系人手机号
     * @param guestName          住客姓名
     * @param guestMobile        住客手机
     * @param guestCredentialType 证件类型
     * @param comeTimeZ          入住时间
     * @param comeTimeW          上下午
     * @param remarks            备注
     * @param otherGuest         其他住客
     * @param amount             结算金额
     * @param hotelName          酒店名称
     * @return 返回订单号
     * @throws TRException
     */
    public static String postOrder(Context context, String hotelId, String roomTypeId,
            String hotelType, String bookingCode, String comeDate, String leaveDate, String roomNum,
            String guestNum, String contactName, String contactMobile, String guestName,
            String guestMobile, String guestCredentialType, String comeTimeZ, String comeTimeW,
            String remarks, String[] otherGuest, String amount, String hotelName)
            throws TRException {
        // Joins the extra guests with commas: {"A","B","C"} gives "A,B,C". A null or empty array
        // leaves the value null, and that null is what gets sent as otherGuests.
        String strOtherGuest = null;
        if (otherGuest != null) {
            for (int i = 0; i < otherGuest.length; i++) {
                if (i != 0)
                    strOtherGuest = strOtherGuest + "," + otherGuest[i];
                else
                    strOtherGuest = otherGuest[i];
            }
        }
        // Beyond the caller's arguments, comeType, guaranteeFlag and comeTime are always sent with
        // the fixed values shown, in matching positions of the two arrays.
        String content = ApiUtil.Api.execute(URL_POST_ORDER,
                new String[] {"hotelId", "roomTypeId", "hotelType", "bookingCode", "comeDate",
                "leaveDate", "roomNum", "guestNum", "contactName", "contactMobile", "guestName",
                "guestMobile", "guestCredentialType", "comeTimeZ", "comeTimeW", "remarks",
                "otherGuests", "comeType", "guaranteeFlag", "comeTime", "amount", "hotelName"},
                new String[] {hotelId, roomTypeId, hotelType, bookingCode, comeDate, leaveDate,
                roomNum, guestNum, contactName, contactMobile, guestName, guestMobile,
                guestCredentialType, comeTimeZ, comeTimeW, remarks, strOtherGuest, "HotelBook", "0",
                "2222", amount, hotelName});
        try {
            JSONObject jsonObj = new JSONObject(content);
            //若API返回rspDesc，说明出现错误，获取错误信息并返回给Activity
            if (jsonObj.has("rspDesc")) {
                // errorInfo is set before the result is read. A reply without rspDesc still stores
                // the localized unknown-error text, even when the order succeeds.
                errorInfo = jsonObj.getString("rspDesc");
            } else {
                errorInfo = context.getResources().getString(R.string.hotel_unkown_error);
            }
            try {
                // The order number is read from serialId; if that field is missing, the call
                // throws TRException and errorInfo holds the message chosen just above.
                return jsonObj.getString("serialId");//获取serialId

            } catch (Exception e) {
                throw new TRException(e.getMessage(), e);
            }

        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 修改个人信息
     *
     * @param realName
     * @return
     * @throws TRException
     */
    public static boolean updateSelfInfo(String realName) throws TRException {
        // The username and mobile come from Global.session, so a session must be set up before
        // this call; only the real name comes from the caller.
        String content = ApiUtil.Api.execute(URL_UPDATE_SELF_INFO, 
                new String[] {"username", "mobile", "real_name"}, new String[] {
                        Global.session.username, Global.session.mobile, realName});
        Boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The false default is never returned on failure, because a parse or field error
            // throws first; the result is whatever the reply's result field says.
            result = jsonObject.getBoolean("result");
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return result;
    }
}
