package com.branoren.turboradio.medicament;

/**
 * 通用的标签类
 *
 */
class CommonsTag {
	/**
	 * 项的ID
	 */
	public String id;
	/**
	 * 是否选中的标记
	 * -1未选中.1选中
	 */
	public int isHot;
}
