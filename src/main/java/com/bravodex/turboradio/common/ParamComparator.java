/*
 * Orders NameValuePair entries by name with case-sensitive String.compareTo; the stored list plays
 * no part in compare.
 */
package com.bravodex.turboradio.common;

import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

class ParamComparator implements Comparator<NameValuePair>{
	List<NameValuePair> params;

	public ParamComparator(List<NameValuePair> params){
		this.params = params;
	}

	@Override
	public int compare(NameValuePair param1, NameValuePair param2) {
		return param1.getName().compareTo(param2.getName());
	}
}
