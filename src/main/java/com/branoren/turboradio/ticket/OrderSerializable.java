package com.branoren.turboradio.ticket;

import java.io.Serializable;

/**
 * One order type of the orders list: its name and the content view listing its orders.
 */
public class OrderSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private Class clazz;

	public OrderSerializable(String typeName, Class clazz) {
		this.typeName = typeName;
		this.clazz = clazz;
	}

	public String getTypeName() {
		return typeName;
	}

	public Class getClazz() {
		return clazz;
	}
}
