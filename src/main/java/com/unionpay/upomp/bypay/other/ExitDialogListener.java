/*
 * Dismisses the dialog and then kills the app's own process at once, so no further lifecycle
 * callbacks run.
 */
package com.unionpay.upomp.bypay.other;

import android.content.DialogInterface;
import android.os.Process;

public class ExitDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		Process.killProcess(Process.myPid());
	}

}
