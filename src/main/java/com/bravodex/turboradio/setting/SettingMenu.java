/*
 * Plain data holder for one settings menu row: label, count, icon resource, count format and an
 * optional view class, which the adapter shows as an arrow.
 */
package com.bravodex.turboradio.setting;

/**
 * 设置菜单项MODEL
 *
 */
public class SettingMenu {
	/**
	 * 菜单名字
	 */
	public String name;
	/**
	 * 数量显示
	 */
	public int count;
	/**
	 * 该项图标
	 */
	public int icon;
	/**
	 * 数量显示格式化字符串
	 */
	public String countFormat;
	/**
	 * 视图类名
	 */
	public Class viewClz;
	
	public SettingMenu(String name,int count,int icon,String countFormat,Class viewClz){
		this.name=name;
		this.count=count;
		this.icon=icon;
		this.countFormat=countFormat;
		this.viewClz=viewClz;
	}
}
