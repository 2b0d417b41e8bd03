/*
 * Plain serializable holder of four public string fields with no accessors, each null until
 * filled.
 */
package com.branoren.turboradio.common.weibo.basicModel;

import java.io.Serializable;

/**
 * 微博用户，由JSONUtil按字段名填充
 */
public class User implements Serializable {

	private static final long serialVersionUID = -6345893237975349030L;

	public String id;					//用户UID
	public String name;					//用户名
	public String screen_name;			//用户昵称
	public String profile_image_url;	//头像地址
}
