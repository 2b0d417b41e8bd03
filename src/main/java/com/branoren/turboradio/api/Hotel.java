/*
 * Hotel record for the map layer. It feeds MapLoadData its latitude, longitude, name and address
 * through the four overrides. Alongside the hotel's own details it carries list-query fields:
 * hotelList, sortType matched against the SORTY_BY constants 1 to 5, PAGE_SIZE, and filters by
 * theme, star range, price range, chain and city.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.map.MapLoadData;

import java.util.ArrayList;

public class Hotel extends MapLoadData{

	
	public int hotelId;
	public String latitude;
	public String longitude;
	public String hotelName;
	public String address;
	public String street;
	public int sectionId;
	public String sectionName;
	public String leaveDate;
	public String comeDate;
	public String roomType;
	public String createDate;
	/**
	 * 评分级别
	 */
	public String starRatedClass;
	/**
	 * 评分名称
	 */
	public String starRatedName;
	/**
	 * 评分标识
	 */
	public int starRatedId;
	/**
	 * 图片
	 */
	public String img;
	/**
	 * 直线距离（米）
	 */
	public int distance;
	/**
	 * 评论总数
	 */
	public int commentTotal;
	/**
	 * 差评
	 */
	public int commentBad;
	/**
	 * 中评
	 */
	public int commentMid;
	/**
	 * 好评数
	 */
	public int commentGood;
	/**
	 * 红包分享比率
	 */
	public String bonusRate;
	/**
	 * 区
	 */
	public String bizSectionName;
	public int bizSectionid;
	/**
	 * 最高价格
	 */
	public String highestPrice;
	
	/**
	 * 最低价格
	 */
	public String lowestPrice;
	
	/**
	 * 人气值
	 */
	public int viewCount;
	
	/**
	 * 一句话/推荐
	 */
	public String oneWord;
	/**
	 * 房型
	 */
	public String intro;
	/**
	 * 团购
	 */
	public int groupBuy;
	
	/**
	 * Builds a relative path from the id; for example, hotelId 42 gives "hotel/42/pic".
	 */
	public String getLocalPath(){
		return "hotel/"+hotelId+"/pic";
	}
	@Override
	public String getLatitude() {
		return latitude;
	}
	@Override
	public String getLongitude() {
		return longitude;
	}
	@Override
	public String getLocationName() {
		return hotelName;
	}
	@Override
	public String getLocationAddress() {
		return address;
	}
	/**
	 * 酒店列表
	 */
	public ArrayList<Hotel>  hotelList;

	public int sortType;
	public String nearBy;
	
	/**
	 * Number of hotels requested per page of a list query.
	 */
	public static final int PAGE_SIZE = 10;

	public static final int SORTY_BY_PRICE_ASC = 1;
	public static final int SORTY_BY_PRICE_DESC = 2;
	public static final int SORTY_BY_RENQI_DESC = 3;
	public static final int SORTY_BY_HOT = 4;
	public static final int SORTY_BY_DISTANCE = 5;

	public String theme;
	public String streetAddr;
	public String starRangle;
	public String priceRangle;
	public int chainId;
	public String chainName;
	public int cityId;
	public String cityName;
	
	public int recommendLevel;
	
}
