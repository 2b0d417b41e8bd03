/*
 * Serializable data for one cart item: id, name, unit price, quantity, specification, picture
 * address and happy_price, all kept as strings.
 */
package com.branoren.turboradio.medicament;

import java.io.Serializable;

public class Shopping implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;				//商品id
	public String name;				//商品名称
	public String price;			//商品单价
	public String number;			//购买数量
	public String specification;	//商品规格
	public String pic;				//商品图片地址
	public String happy_price;
	
}
