/*
 * Serializable scenery record whose fields are filled from list JSON, plus the request parameter
 * names used for scenery queries. The constants cover sorting, search fields, city and radius
 * search, keyword and paging. getLocalPath builds a relative path keyed by sceneryId.
 */
package com.bravodex.turboradio.api;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/** * 景点 */
public class Scenery implements Serializable {
    private static final long serialVersionUID = 1L;
    public int gradeId;
    public int cityId;
    public int provinceId;
    public String sceneryName;
    public String sceneryId;
    public String sceneryAddress;
    public String scenerySummary;
    public String provinceName;
    public String imgPath;
    public String cityName;

    public StringBuffer params_k_sb;

    public StringBuffer params_v_sb;
    public String[] params_k;
    public String[] params_v;

    public ArrayList<Scenery> moreList;

    public ArrayList<Scenery> arrays;
    public Bitmap bitmap;
    public ArrayList<Scenery> newList;

    public String rspDesc;
    public String rspCode;

    public static final String SORT_TYPE_K = "sortType";

    // 查询参数用“&”隔开
    public static final String SEARCH_FIELDS_K = "searchFields";

    public static final String CITY_ID_K = "cityId";
    public static final String RADIUS_K = "radius";
    public static final String LON_K = "lon";
    public static final String LAT_K = "lat";

    public static final String KEYWORD_K = "keyword";

    // 分页
    public static final String PAGE_K = "page";
    public static final String PAGE_SIZE_K = "pageSize";
    public static final String comma = "&";

    /**
     * For sceneryId "42" this returns "scenery/42/pic"; a null id gives "scenery/null/pic".
     */
    public String getLocalPath() {
        return "scenery/" + sceneryId + "/pic";
    }

}
