/*
 * Holds a recommended app's name, icon and download link.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class SoftRecommend implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String icon;
	public String download_url;
	/**
	 * name must be non-null. Its hash may be negative, giving a path such as "software/-42".
	 */
	public String getLocalPath(){
		return "software/"+name.hashCode();
	}
}
