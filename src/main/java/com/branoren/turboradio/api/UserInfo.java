/*
 * Serializable user-profile record whose fields all hold strings, including numeric-looking ones
 * such as win_money, so any numeric use needs parsing first.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String username;
	public String mobile;
	public String sex;
	public String birthday;
	public String win_money;
	public String buziness_enroll;
	public String buziness_available;
	public String msn;
	public String qq;
	public String nick_name;
	public String real_name;
	public String email;
	public String id_num;
}
