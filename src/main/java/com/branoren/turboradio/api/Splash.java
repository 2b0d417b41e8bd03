/*
 * Plain holder for splash-screen values, filled by SystemApi.init from the "splash" object of the
 * init response.
 */
package com.branoren.turboradio.api;

public class Splash {
	public String region_img;
	public String region_img_location;
	public String startup_img_1;
	public String startup_img_2;
	public String startup_img_3;
	public String fm_logo;
	public String fm_logo_location;
	public String slogan;
	public String updated_at;
}
