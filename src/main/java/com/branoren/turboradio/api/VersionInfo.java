/*
 * Version record filled from server JSON by SystemApi.init and SystemApi.versionInfo.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class VersionInfo  implements Serializable{
	public String version;
	public String title;
	public String content;
	public String download_url;
}
