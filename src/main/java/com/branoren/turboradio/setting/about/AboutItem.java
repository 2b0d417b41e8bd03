/*
 * Serializable row data: AboutAdapter uses id as both row id and icon resource, and name as the
 * label.
 */
package com.branoren.turboradio.setting.about;

import java.io.Serializable;

public class AboutItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int detail_id;

	public AboutItem(int id, String name, int detail_id) {
		this.id = id;
		this.name = name;
		this.detail_id = detail_id;
	}
}
