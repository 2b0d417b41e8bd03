/*
 * Describes one function icon: its name, its label and image resource ids, its category, its
 * target screen and entity class, and a badge count. Equality and hashing use only name, so two
 * icons with the same name match in lists and sets.
 */
package com.bravodex.turboradio.common;

import java.io.Serializable;

public class Icon implements Serializable{
	private static final long serialVersionUID = 1L;
	/** icon名称(英文)*/
	public String name;
	//icon描述
	public int desc;
	//选择图标
	public int icon;
	//灰色图标
	public int icon2;
	//所属目录
	public String category;
	//二级目录
	public String sub_category;
	//是否存在主题
	public boolean hasTheme;
	//跳转页
	public Class viewClass;
	//操作对象类
	public Class entityClass;
	
	//更新信息
	public int count;
	public String maxId;
	/**
	 * -1 until the first setCount, then 1 when the count changed and 0 when it did not.
	 */
	protected int isCountChange;
	
	public Icon(String name, int desc, int icon,int icon2, String category,String sub_category, boolean hasTheme,Class viewClass, Class entityClass){
		this.name = name;
		this.desc = desc;
		this.icon = icon;
		this.icon2 = icon2;
		this.category = category;
		this.sub_category = sub_category;
		this.hasTheme = hasTheme;
		this.viewClass = viewClass;
		this.entityClass = entityClass;
		this.count=0;
		this.maxId="";
		this.isCountChange=-1;
	}
	
	public int getCount(){
		return this.count;
	}
	
	/**
	 * Example: the first setCount(0) still marks a change. A second setCount(0) sets the flag to 0
	 * and keeps count. setCount(3) then sets count to 3 and the flag to 1.
	 */
	public void setCount(int count){
		if(this.isCountChange!=-1&&this.count==count){
			this.isCountChange=0;
			return;
		}
		this.count=count;
		this.isCountChange=1;
	}
	
	/**
	 * True before any setCount and after any call that changed the count.
	 */
	public boolean isCountChange(){
		return this.isCountChange!=0;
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
