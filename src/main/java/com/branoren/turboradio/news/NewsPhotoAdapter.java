package com.branoren.turboradio.news;

import java.util.Arrays;

/**
 * Full-screen photo pages of NewsPhotoActivity; the pages have no click owner.
 */
public class NewsPhotoAdapter extends NewsContentPictureAdapter {

	public NewsPhotoAdapter(String[] urls) {
		super(Arrays.asList(urls), null);
	}
}
