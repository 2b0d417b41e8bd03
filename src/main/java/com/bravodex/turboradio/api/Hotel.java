/*
 * Data holder for a hotel as listed or shown on the map. By extending MapLoadData it gives the map
 * layer its coordinates, name and address through the overridden getters. getLocalPath builds a
 * per-hotel storage path, for example hotel/42/pic for hotelId 42. The sort constants are the
 * codes kept in sortType.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.map.MapLoadData;

import java.util.ArrayList;

public class Hotel extends MapLoadData{public String getLocalPath() {
	return "hotel/" + this.hotelId + "/pic";
}
/**
 * Number of hotels per page.
 */
public static final int PAGE_SIZE = 10;
/**
 * Sort codes 1 to 5, stored in sortType.
 */
public static final int SORTY_BY_PRICE_ASC = 1;
public static final int SORTY_BY_PRICE_DESC = 2;
public static final int SORTY_BY_RENQI_DESC = 3;
public static final int SORTY_BY_HOT = 4;
public static final int SORTY_BY_DISTANCE = 5;
public int hotelId;
public String theme;
public int commentGood; // "这里要点赞",
public int commentMid; // "这里要点平",
public int commentBad; // "这里要点差评",
public int commentTotal; // "这里要点综合",
public int starRatedId; // "这里要星级酒店对应分类id",
public String starRatedName; // "这里要星级名字",
public String starRatedClass; // "这里要明星级别名",
public String hotelName; // "这里表示酒店名字",
public String priceRangle; // : "这里要表示价格区间",
public String street; // "这里表示街道",
public String streetAddr; //
public String address;
public String nearBy; // : "这里表示附件信息",
public String img; // : "这里表示酒店首图"
public String starRangle; // 这里表示星级的范围
public String bonusRate; // 这里表示奖励金比例
public String intro;
public String highestPrice; // 酒店最高价
public String lowestPrice; // 酒店最低价
public String latitude; // 纬度
public String longitude; // 经度
public String leaveDate; // 离开时间
public String comeDate; // 来的时间
public int groupBuy; // 0 - 不是团购需要动态计算, 1- 这个酒店现在是团购
public int distance; // 距离定位的点的大约距离
public int sectionId; // 大区
public int chainId; // 连锁店
public int bizSectionid; // 商圈
public int cityId; // 城市
public int viewCount; // 查看计数器
public String createDate; // 创建时间
public String cityName;
public String bizSectionName; // 商圈名称
public String chainName; // 连锁店名称
public String sectionName; // 大区名称
public String oneWord; // 一句话介绍，用于展示在地图的列表上
public int recommendLevel; // 0表示没有推荐，1-3推荐等级
public String roomType;
/**
 * Nested hotels in the same format.
 */
public ArrayList<Hotel> hotelList;
public int sortType; // 客户端附加字段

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



}
