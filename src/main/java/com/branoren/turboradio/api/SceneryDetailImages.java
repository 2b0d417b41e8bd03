/*
 * Top-level holder for a large and small image path, separate from the nested
 * SceneryDetail.SceneryDetailImages.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class SceneryDetailImages implements Serializable {
	public String smallImagePath;
	public String imagePath;	
}
