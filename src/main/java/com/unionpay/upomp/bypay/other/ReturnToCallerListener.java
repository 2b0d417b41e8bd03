/*
 * Flags a return request in GlobalState, launches an activity for GlobalState.returnAction with
 * returnXml under the "xml" extra when an action is set, and then finishes the current activity.
 */
package com.unionpay.upomp.bypay.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ReturnToCallerListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		GlobalState.returnRequested = true;
		// A null or empty action skips the launch, but the current activity is still finished.
		if (GlobalState.returnAction != null
				&& !GlobalState.returnAction.equals("")) {
			Intent intent = new Intent(GlobalState.returnAction);
			Bundle bundle = new Bundle();
			bundle.putString("xml", GlobalState.returnXml);
			intent.putExtras(bundle);
			GlobalState.currentActivity.startActivity(intent);
		}
		GlobalState.currentActivity.finish();
	}
}
