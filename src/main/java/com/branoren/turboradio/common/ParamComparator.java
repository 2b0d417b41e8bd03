/*
 * Orders name/value pairs by name in natural String order, so sorting a parameter list gives name
 * order; values are not compared.
 */
package com.branoren.turboradio.common;

import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

class ParamComparator implements Comparator<NameValuePair> {
	List<NameValuePair> params;
	public ParamComparator(List<NameValuePair> params) {
		super();
		this.params = params;
	}

	@Override
	public int compare(NameValuePair lhs, NameValuePair rhs) {
		return lhs.getName().compareTo(rhs.getName());		
	}
	
}
