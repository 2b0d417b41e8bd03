/*
 * Finishes itself at once, then starts InitActivity only when BaseActivity's stacks holds exactly
 * one entry.
 */
package com.bravodex.turboradio.common;

import android.content.Intent;
import android.os.Bundle;

import com.bravodex.turboradio.init.InitActivity;

public class NotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();

		// finish only marks this activity for closing, so it can still launch the next screen.
		if (stacks.size() == 1) {

			Intent intent = new Intent();
			intent.setClass(NotifyActivity.this, InitActivity.class);

			startActivity(intent);
		}
	}

}
