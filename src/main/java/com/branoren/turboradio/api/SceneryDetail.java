/*
 * Serializable scenic-spot detail that SceneryApi.getSceneryDetail fills. The nested
 * SceneryDetailImages, ImageCode and SceneryTicket classes each hold one entry of the "image",
 * "sizeCodes" and "ticketType" arrays.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;
import java.util.List;

public class SceneryDetail implements Serializable{
	public static class SceneryDetailImages implements Serializable{
			public String imagePath;
			public String smallImagePath;
	}
	public static class ImageCode implements Serializable{
		public String sizeCode;
	}
	public static class SceneryTicket implements Serializable{
		public String ticketTypeName;
		public String getTicketMode;
		public String payMode;
		public String ticketTypeId;
		public String amount;
		public String adviceAmount;
		public int saveAmount;
		public int commentBonus;
	}
	public String grade;
	public String sceneryId;
	public String sceneryName;
	public String longitude;
	public String latitude;
	public String sceneryAddress;
	public String traffic;
	public String scenerySummary;
	public String imageBaseUrl;
	public String rspCode;
	public String rspDesc;
	public Criticism criticism;
	public List<SceneryTicket> ticketType;
	public List<SceneryDetailImages> image;
	public List<ImageCode> sizeCodes;
	public int commentBonus;
	/**
	 * ext is appended right after the id, so sceneryId "12" with ext "_1" gives
	 * "sceneryDetail/12_1/pic", and each ext yields a distinct path.
	 */
	public String getLocalPath(String ext){
		return "sceneryDetail/"+sceneryId+ext+"/pic";
	}
}
