/*
 * Holds one settings-menu row: its label, icon resource, count with a format string, and the class
 * the row opens.
 */
package com.branoren.turboradio.setting;

public class SettingMenu {	
	public String name;
	public int icon;
	public int count;
	/**
	 * SettingMenuAdapter hides the row's arrow when this is null.
	 */
	public Class viewClz;	
	public String countFormat;
	
	public SettingMenu(String name, int count, int icon, String countFormat, Class viewClz){
		super();
		this.name = name;
		this.count = count;
		this.icon = icon;
		this.countFormat = countFormat;
		this.viewClz = viewClz;	
	} 
}
