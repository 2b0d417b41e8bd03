/*
 * Serializable scenery detail with nested ticket, image and size-code types.
 * SceneryApi.getSceneryDetail fills the three lists and then the top-level fields.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;
import java.util.List;

/** 景点详情 */
public class SceneryDetail implements Serializable {
    public List<SceneryTicket> ticketType;
    public String traffic;
    public String rspDesc;
    public List<SceneryDetailImages> image;
    public List<ImageCode> sizeCodes;
    public String imageBaseUrl;
    public String sceneryAddress;
    public String scenerySummary;
    public String grade;
    public String rspCode;
    public String sceneryId;
    public String longitude;
    public String latitude;
    public String sceneryName;
    public int commentBonus;

    /**
     * Not assigned by SceneryApi.getSceneryDetail.
     */
    public Criticism criticism;

    /**
     * type is appended directly after the id with no separator: sceneryId "42" and type "_big"
     * give "sceneryDetail/42_big/pic".
     */
    public String getLocalPath(String type) {
        return "sceneryDetail/" + sceneryId + type + "/pic";
    }

    /** 门票 */
    public static class SceneryTicket implements Serializable {
        public int saveAmount;
        public String ticketTypeName;
        public String ticketTypeId;
        public String adviceAmount;
        public String amount;
        public String getTicketMode;
        public String payMode;
        public int commentBonus;
    }

    public static class SceneryDetailImages implements Serializable {
        public String imagePath;
        public String smallImagePath;

    }

    public static class ImageCode implements Serializable {
        public String sizeCode;
    }

}
