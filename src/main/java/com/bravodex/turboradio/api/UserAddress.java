package com.bravodex.turboradio.api;

import java.io.Serializable;

public class UserAddress  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 非默认地址
	 */
	public static final String NOT_DEFUALT="false";
	/**
	 * 默认地址
	 */
	public static final String DEFUALT="true";
	
	/**
	 * 用户地址ID
	 */
	public String id;
	
	/**
	 * 收货人姓名
	 */
	public String name;
	
	/**
	 * 省份
	 */
	public String state="";
	
	/**
	 * 城市
	 */
	public String city="";
	
	/**
	 * 地区
	 */
	public String district="";
	
	/**
	 * 详细地址
	 */
	public String address="";
	
	/**
	 * 邮编
	 */
	public String zip;
	
	/**
	 * 电话号码
	 */
	public String phone;
	
	/**
	 * 手机号码
	 */
	public String mobile;
	
	/**
	 * 是否为默认地址. 如果为 true, 就是默认地址
	 */
	public String is_default;

}
