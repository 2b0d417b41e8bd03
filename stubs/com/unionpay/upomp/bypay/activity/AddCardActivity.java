// Stand-in for com.unionpay.upomp.bypay.activity.AddCardActivity of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.unionpay.upomp.bypay.other.CardNumberWatcher;
import com.unionpay.upomp.bypay.other.GlobalState;
import com.unionpay.upomp.bypay.other.ShowKeyboardTouchListener;
import com.unionpay.upomp.bypay.other.YearMenuItemListener;

import java.util.Calendar;

/**
 * The card form of the plug-in, reduced to the fields its helpers use: the card number (grouped
 * by fours as it is typed) and the year, picked from a menu of this year and the nine after it.
 * It binds no card.
 */
public class AddCardActivity extends Activity {

	private static EditText cardNumberEdit;
	private static TextView yearView;
	private boolean cardNumberChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState.currentActivity = this;
		setTitle(R.string.upomp_bypay_addcard);
		cardNumberEdit = new EditText(this);
		cardNumberEdit.setHint(R.string.upomp_bypay_pay_it_cardid);
		cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
		cardNumberEdit.setOnTouchListener(new ShowKeyboardTouchListener(this));
		yearView = new TextView(this);
		yearView.setHint(R.string.upomp_bypay_pay_it_selectyy);
		registerForContextMenu(yearView);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(cardNumberEdit);
		layout.addView(yearView);
		setContentView(layout);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 10; i++)
			menu.add(0, i, i, String.valueOf(year + i)).setOnMenuItemClickListener(new YearMenuItemListener(this));
	}

	public static EditText getCardNumberEdit() {
		return cardNumberEdit;
	}

	public static TextView getYearView() {
		return yearView;
	}

	public static void setCardNumberChanged(AddCardActivity activity, Boolean changed) {
		activity.cardNumberChanged = changed.booleanValue();
	}
}
