package com.branoren.turboradio.api;

import java.io.Serializable;

/**
 * One picture of a hotel; the url is relative to HotelSearchView.imageBaseUrl.
 */
public class HotelOrderImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private String imageName;
	private String imageId;

	public HotelOrderImage(String imageUrl, String imageName, String imageId) {
		this.imageUrl = imageUrl;
		this.imageName = imageName;
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
