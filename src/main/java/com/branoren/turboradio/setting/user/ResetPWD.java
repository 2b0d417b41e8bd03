/*
 * Serializable pair of user id and verification code for a password reset.
 */
package com.branoren.turboradio.setting.user;

import java.io.Serializable;

public class ResetPWD implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid;
	public String verifyCode;
}
