/*
 * Holds one saved traveller's details as plain strings with no validation, so each field is null
 * until set and keeps whatever text it is given. Being Serializable lets a guest be stored or
 * passed along as one object.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

/**
 * 常用旅客. type "1" is an adult, anything else a child; only the last credential is kept.
 */
public class HotelGuest implements Serializable {
	/**
	 * Fixed, so serialized guests stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String mobile;
	private String birthDay;
	private String email;
	private String type;
	private String credential_type;
	/**
	 * Paired with credential_type, but the setters are independent: setting one leaves the other
	 * as it was, so a caller replacing a credential must set both.
	 */
	private String credential_number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCredential_type() {
		return credential_type;
	}

	public void setCredential_type(String credential_type) {
		this.credential_type = credential_type;
	}

	public String getCredential_number() {
		return credential_number;
	}

	public void setCredential_number(String credential_number) {
		this.credential_number = credential_number;
	}
}
