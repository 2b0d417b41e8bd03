/*
 * Serializable scenic-spot record that SceneryApi.getList fills from each "sceneries" entry. It
 * holds names, ids, grade, address, summary and an image path or loaded Bitmap. The *_K constants
 * name query parameters, and the nested lists let one instance carry further Scenery lists.
 */
package com.branoren.turboradio.api;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class Scenery implements Serializable{
	private static final long serialVersionUID = 1L;
	public String cityName;
	public String provinceName;
	public String sceneryName;
	public String sceneryId;
	public String rspCode;
	public String rspDesc;
	public ArrayList<Scenery> arrays;
	public ArrayList<Scenery> newList;
	public ArrayList<Scenery> moreList;
	public int cityId;
	public int provinceId;
	public Bitmap bitmap;
	public String imgPath;
	public int gradeId;
	public String  sceneryAddress;
	public String scenerySummary;
	
	public final static String LAT_K="lat";
	public final static String LON_K="lon";
	public final static String RADIUS_K="radius";
	public final static String CITY_ID_K="cityId";
	public final static String SORT_TYPE_K="sortType";
	public final static String PAGE_K="page";
	public final static String PAGE_SIZE_K="pageSize";
	public final static String KEYWORD_K="keyword";
	public final static String SEARCH_FIELDS_K="searchFields";
	public final static String comma="&";
	public StringBuffer params_v_sb;
	public String[] params_v;
	public StringBuffer params_k_sb;
	public String[] params_k;
	/**
	 * Builds a relative cache path: sceneryId "12" gives "scenery/12/pic", and a null id gives
	 * "scenery/null/pic".
	 */
	public String getLocalPath(){
		return "scenery/"+sceneryId+"/pic";
	}
}
