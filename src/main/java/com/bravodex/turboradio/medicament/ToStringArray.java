/*
 * Turns a Shopping list into two parallel comma-joined strings of ids and quantities, for a single
 * update call.
 */
package com.bravodex.turboradio.medicament;

import java.util.List;

	public class ToStringArray{
		public StringBuffer ids = new StringBuffer();
		public StringBuffer numbers = new StringBuffer();
		public ToStringArray(List<Shopping> list){

			for (Shopping shopping : list) {
				// Each value gets a leading comma, which the getters drop with substring(1). Ids 3
				// and 7 build ",3,7" and return "3,7". An empty list or the no-argument
				// constructor returns null.
				ids.append("," + shopping.id);
				numbers.append("," + shopping.number);
			}
		}
		public String getIdsStr(){
			return ids.toString().length() > 0 ? ids.toString().substring(1) : null;
		}
		public String getNumbersStr(){
			return numbers.toString().length() > 0 ? numbers.toString().substring(1) : null;
		}
		public ToStringArray(){
		}
	}
