/*
 * User profile record in which every field, including flags such as buziness_available and counts
 * such as win_money, is a String.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class UserInfo  implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户昵称
	 */
	public String nick_name;
	/**
	 * 用户名
	 */
	public String username;
	
	/**
	 * 用户身份ID
	 */
	public String id_num;
	
	/**
	 * 用户真实姓名
	 */
	public String real_name;
	
	/**
	 * 用户手机号码
	 */
	public String mobile;
	
	/**
	 * 业务类型
	 */
	public String buziness_enroll;
	
	/**
	 * 是否可以发布优惠券. 
	 */
	public String buziness_available;
	
	/**
	 * 用户性别
	 */
	public String sex;
	
	/**
	 * 电子邮箱
	 */
	public String email;
	
	/**
	 * 用户qq号码
	 */
	public String qq;
	
	/**
	 * 用户MSN
	 */
	public String msn;
	
	/**
	 * 用户生日
	 */
	public String birthday;
	
	/**
	 * 大转盘获取经验值
	 */
	public String win_money;

}
