/*
 * Dismisses the dialog and, if GlobalState holds a pending confirmation, shows its title and
 * message once and clears the flag.
 */
package com.unionpay.upomp.bypay.other;

import android.content.DialogInterface;

import com.unionpay.upomp.bypay.util.Utils;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		if (GlobalState.confirmPending) {
			Utils.showMessage(GlobalState.confirmTitle, GlobalState.confirmMessage);
			GlobalState.confirmPending = false;
		}
	}
}
