package com.bravodex.turboradio.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hotel data holder. getHotelDetail fills only hotelName, streetAddr, street, starRatedId, intro,
 * hotelId, hotelType and the three lists. The other fields keep their defaults there.
 */
public class HotelDetail implements Serializable {
	/**
	 * 图片基础URL：需要拼接到图片名字前面
	 */
	public String imageBaseUrl = "http://upload.17u.cn/hotel";

	public String chainName;

	public int chainId;

	public int hotelId;

	// 住宿类型：星级、经济、连锁
	public String hotelType;

	public String hotelName;

	// 地址
	public String streetAddr;

	// 街道
	public String street;

	// 距离
	public String distance;

	// 城市ID
	public int cityId;

	// 城市名称
	public String cityName;

	// 商区ID
	public String bizSectionId;

	// 商区名
	public String bizSectionName;

	// 开业日期
	public String openingDate;

	// 附加服务
	public String additionalService;

	// 经度
	public String longitude;

	// 纬度
	public String latitude;

	// 星级
	public String starRatedId;

	// 均价(房间)
	public double avgAmount;

	// 房间总数
	public int roomStatusTotal;

	// 待定房数量
	public int roomuUndeterminedTotal;

	// 酒店介绍
	public String intro;

	public String bookingCode;

	// 宽带
	public int adsl;

	public String item;

	// 房间条件
	public String roomStatus;

	// 是否有可定房间
	public int presentFlag;

	public double adviceAmount;

	// 是否允许加床
	public int allowAddBed;

	// 加床说明
	public String allowAddBedRemark;

	// 房间是否有早餐
	public String roomBreakfast;

	// 房间名称
	public String roomName;

	/**
	 * These lists stay null until getHotelDetail assigns them, so a detail built elsewhere may
	 * have none.
	 */
	public ArrayList<HotelOrderImage> listImage = null;

	public ArrayList<HotelOrderTrafficInfo> listTrafficInfo = null;

	public ArrayList<HotelOrderRoom> listRoom = null;

	public String catering; // 餐厅

	public String description; // 描述

	public String service; // 服务

	public String nearby;// 附近环境

	public String starRatedName; // 星级名称
	public String roomPrize;
	public String hotelChainId; // 酒店连锁ID
	public String decoDate; // 装修时间

	public String facility; // 设施

	// 床宽
	public String bedWidth;

	public int roomTypeId;

	public String area; // 房间面积

	public int guaranteeFlag;

	public String guaranteeInfo;

	public int guaranteeType;

	public String hotelCode; // 酒店编号

	public int continuousFreeDays;

	public int continuousDays;

	public int continuousType;

	public String arrivalWay;

	public String locationName;

	public String startLocation;

	public String startTime;// 入住日期
	public String endTime;// 离店日期
	public String certificateType; // 证件类型
	public String policyRemark; // 政策备注
	public int policyId; // 政策编号
	public String policyName; // 政策名称
	public int sectionId;// 商圈编号
	public String sectionName;// 商圈名称
	public int ownBath;// 是否独立卫生间
	public int noSmoking;// 是否禁烟
	public String bed;// 床铺
	public String floor;// 楼层
	public String roomAdviceAmount;// 指定房间的门市价
	public String roomTypeRemark;// 房间描述
	public String recreation;// 娱乐设施
	public String roomCount;// 房间数量
	public String id; // 酒店编号
	public String adslRemark;// 网络描述
	public String imageName;// 图片名称组
	public String imageId;// 图片ID组
	public String imageUrl;
	public String photoUrl;// 图片链接
	public String roomUndetermined;// 待定房
	public String breakfast;// 早餐
	public String creditCard;// 信用卡

	/**
	 * Builds a relative path with the image id before the type. For example, type "big" and id
	 * "42" give "hotelDetail/42/big/pic".
	 */
	public String getLocalPath(String type, String imageId) {
		return "hotelDetail/" + imageId + "/" + type + "/pic";
	}

}
