/*
 * Serializable record of a row's default image resource ID, display name and detail view ID;
 * AboutAdapter draws id as the icon and also returns it as the row ID.
 */
package com.bravodex.turboradio.setting.about;

import java.io.Serializable;

public class AboutItem implements Serializable {

	private static final long serialVersionUID = 1L;
	//默认图片的ID
	public int id;
	//名称
	public String name;
	//详细界面的ID
	public int detail_id;
	
	public AboutItem(int id, String name,int detail_id) {
		this.id = id;
		this.name = name;
		this.detail_id = detail_id;
	}
	
}
