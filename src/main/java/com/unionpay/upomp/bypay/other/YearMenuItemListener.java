/*
 * Stores the chosen expiry year when a year menu item is clicked: item id i maps to the current
 * year plus i.
 */
package com.unionpay.upomp.bypay.other;

import android.view.MenuItem;

import com.unionpay.upomp.bypay.activity.AddCardActivity;

import java.util.Date;

public class YearMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AddCardActivity activity;

	public YearMenuItemListener(AddCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuitem) {
		GlobalState.selectedYearItem = menuitem.getItemId();
		// Only ids 0 to 9 set a year, and any other id leaves selectedYear unchanged; getYear
		// counts from 1900, so id 2 gives the current year plus two.
		for (int i = 0; i < 10; i++) {
			if (i != GlobalState.selectedYearItem)
				continue;
			GlobalState.selectedYear = (new StringBuilder())
					.append(i + (1900 + (new Date()).getYear())).toString();
			break;
		}

		// The year field shows "**" rather than the chosen digits.
		AddCardActivity.getYearView().setText("**");
		return false;
	}
}
