/*
 * Serializable pair of a verification code and its user id.
 */
package com.bravodex.turboradio.setting.user;

import java.io.Serializable;

public class ResetPWD implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String verifyCode, userid;
}
