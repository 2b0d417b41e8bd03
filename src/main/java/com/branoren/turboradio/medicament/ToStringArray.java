/*
 * Joins the id and number of each Shopping item into two comma-separated strings; for example, ids
 * 3 and 7 build ",3,7", and the getter drops the leading comma to return "3,7". An empty list, or
 * the no-argument constructor, makes both getters return null.
 */
package com.branoren.turboradio.medicament;

import java.util.List;

public class ToStringArray {
	public StringBuffer	ids			= new StringBuffer(), numbers = new StringBuffer();

	public ToStringArray(List<Shopping> shopping) {
		for (Shopping each : shopping) {
			this.ids.append("," + each.id);
			this.numbers.append("," + each.number);
		}
	}
	
	public String getIdsStr() {
		return (this.ids.toString().length() > 0) ? this.ids.toString().substring(1)
				: null;
	}
	
	public String getNumbersStr() {
		return (this.numbers.toString().length() > 0) ? this.numbers
				.toString().substring(1) : null;
	}

	public ToStringArray() {
	}
}
