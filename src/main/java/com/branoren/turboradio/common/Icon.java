/*
 * Describes one function icon and tracks its badge count. setCount records whether the latest
 * value differs from the previous one, and isCountChange reports that. Equality and hashing use
 * only the name.
 */
package com.branoren.turboradio.common;

import java.io.Serializable;

/**
 * UI界面上应用图标的内部逻辑信息
 */
public class Icon implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 应用逻辑名
	 */
	public String name;
	/**
	 * 描述信息的资源ID
	 */
	public int desc;
	/**
	 * 应用图标的资源ID
	 */
	public int icon;

	/**
	 * 按下时应用的资源ID
	 */
	public int icon2;
	/**
	 * 应用分类
	 */
	public String category;
	/**
	 * 应用子分类
	 */
	public String sub_category;
	/**
	 * 是否有主题功能
	 */
	public boolean hasTheme;

	public Class<?> viewClass;

	public Class<?> entityClass;
	
	public int count;

	public String maxId;
	
	/**
	 * -1 before any setCount, 0 when the last setCount repeated the count, and 1 when it changed
	 * the count or was the first call.
	 */
	protected int isCountChange = -1;

	public Icon(String name, int desc, int icon, int icon2, String category,
			String sub_category, boolean hasTheme, Class<?> viewClass,Class<?> entityClass) {
		this.name = name;
		this.desc = desc;
		this.icon = icon;
		this.icon2 = icon2;
		this.category = category;
		this.sub_category = sub_category;
		this.hasTheme = hasTheme;
		this.viewClass = viewClass;
		this.entityClass = entityClass;
		this.count = 0;
		this.maxId = "";
		this.isCountChange = -1;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The first call counts as a change even when it sets 0: setCount(0) gives 1, a second
	 * setCount(0) gives 0, then setCount(3) gives 1.
	 */
	public void setCount(int count) {
		if (isCountChange != -1
				&& this.count == count) {
			isCountChange = 0;
		} else {
			this.count = count;
			isCountChange = 1;
		}
	}

	/**
	 * Also true in the initial -1 state, before any setCount.
	 */
	public boolean isCountChange() {
		return isCountChange != 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Icon other = (Icon) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Icon [name=" + name + "]";
	}

}
