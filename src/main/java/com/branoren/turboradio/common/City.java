package com.branoren.turboradio.common;

import java.io.Serializable;

/**
 * One city of the picker. Rows of init/city.txt are [name, pinyin, short pinyin, id]; separator
 * rows are ("-" + letter, letter, letter, "0"), hot cities carry no pinyin.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityName;
	private String cityPinyin;
	private String cityShortPinyin;
	private String cityId;

	public City(String cityName, String cityId) {
		this(cityName, null, null, cityId);
	}

	public City(String cityName, String cityPinyin, String cityShortPinyin,
			String cityId) {
		this.cityName = cityName;
		this.cityPinyin = cityPinyin;
		this.cityShortPinyin = cityShortPinyin;
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityPinyin() {
		return cityPinyin;
	}

	public String getCityId() {
		return cityId;
	}
}
