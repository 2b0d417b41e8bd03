/*
 * Keeps the card-number field of AddCardActivity grouped into blocks of four digits separated by
 * spaces while the user types. beforeTextChanged records the old length, onTextChanged records the
 * new text and arms a one-shot formatPending flag, and afterTextChanged rebuilds the grouped
 * string, writes it back and repositions the cursor. Writing the text back fires these callbacks
 * again, and enabled together with lastFormattedLength stops that nested round from formatting a
 * second time. Each reformat also marks the activity's card number as changed.
 */
package com.unionpay.upomp.bypay.other;

import android.text.Editable;
import android.text.TextWatcher;

import com.unionpay.upomp.bypay.activity.AddCardActivity;

public class CardNumberWatcher implements TextWatcher {
	final AddCardActivity activity;
	private int previousLength;
	private int spare;
	/**
	 * Starts at -1 so that no real length can equal it, and the first change past three characters
	 * always arms formatting.
	 */
	private int lastFormattedLength;
	private int currentLength;
	/**
	 * False from arming until the reformat ends, so the setText inside afterTextChanged cannot
	 * re-arm the watcher.
	 */
	private boolean enabled;
	private boolean formatPending;
	private String currentText;

	public CardNumberWatcher(AddCardActivity activity) {
		previousLength = 0;
		spare = 0;
		lastFormattedLength = -1;
		currentLength = 0;
		enabled = true;
		formatPending = false;
		currentText = "";
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable spareEdit) {
		int flag;
		boolean isAdd;
		String s = "";

		if (formatPending) {
			flag = 0;
			isAdd = currentLength > previousLength;
			formatPending = false;

			// strip spaces, then regroup the digits in blocks of four
			for (int k = 0; k < currentText.length(); k++) {
				if (currentText.toCharArray()[k] != ' ') {
					s = (new StringBuilder()).append(s)
							.append(currentText.toCharArray()[k]).toString();
				}
			}

			String s1 = "";

			for (int i = 0; i < s.length(); i++) {
				s1 = (new StringBuilder()).append(s1).append(s.toCharArray()[i])
						.toString();
				// A space follows the 4th, 8th, 12th and 16th digit unless that digit is last, so
				// "12345" becomes "1234 5" while "1234" stays "1234".
				if ((i == 3 || i == 7 || i == 11 || i == 15)
						&& i != s.length() - 1) {
					s1 = (new StringBuilder()).append(s1).append(" ").toString();
				}
			}

			int j = AddCardActivity.getCardNumberEdit()
					.getSelectionEnd();
			// flag is taken from the edited length before setText; lengths 5, 10, 15 and 20 push
			// the cursor one extra place.
			if (spareEdit.length() == 5 || spareEdit.length() == 10
					|| spareEdit.length() == 15 || spareEdit.length() == 20) {
				flag = 1;
			}

			AddCardActivity.getCardNumberEdit().setText(s1);
			// With the cursor at the end, an insert moves it past any added space and a delete
			// steps it back one, clamped at zero.
			if (j == spareEdit.length()) {
				if (currentLength > previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(
							j + (flag == 0 ? 0 : 1));
				} else if (currentLength < previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(
							j - 1 < 0 ? 0 : j - 1);
				} else if (currentLength == previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(
							j + (flag == 0 ? 0 : 1));
				}
			} else if (j == 5 || j == 10 || j == 15 || j == 20) {
				if (isAdd) {
					AddCardActivity.getCardNumberEdit().setSelection(j + 1);
				} else {
					AddCardActivity.getCardNumberEdit().setSelection(j - 1);
				}
			} else {
				if (currentLength > previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(
							j + (flag == 0 ? 0 : 1));
				} else if (currentLength < previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(
							j - 1 < 0 ? 0 : j - 1);
				} else if (currentLength == previousLength) {
					AddCardActivity.getCardNumberEdit().setSelection(j);
				}
			}

			enabled = true;
			// Recording the formatted length means a later event of that same length does not
			// re-arm formatting.
			lastFormattedLength = s1.length();
			AddCardActivity.setCardNumberChanged(activity, Boolean.valueOf(true));
			return;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
		previousLength = charsequence.length();
		
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		// Input type 2 is the numeric class, reapplied on every change.
		AddCardActivity.getCardNumberEdit().setInputType(2);
		currentText = charsequence.toString();
		currentLength = charsequence.length();
		// Formatting arms only past three characters, because a shorter number gets no space.
		if (currentLength != lastFormattedLength&& currentLength > 3 && !formatPending && enabled) {
			lastFormattedLength = currentLength;
			formatPending = true;
			enabled = false;
		}
	}
}
