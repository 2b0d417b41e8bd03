/*
 * Standalone image path pair matching SceneryDetail.SceneryDetailImages.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class SceneryDetailImages implements Serializable {
    
    public String imagePath;
    public String smallImagePath;
    
}
