/*
 * Closes itself at once and, when the shared stacks list holds a single entry, starts InitActivity
 * so that the app opens again.
 */
package com.branoren.turboradio.common;

import android.content.Intent;
import android.os.Bundle;

import com.branoren.turboradio.init.InitActivity;

public class NotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
        if (stacks.size() == 1) {//没有开启的activity                 
			Intent intent = new Intent();
			intent.setClass(NotifyActivity.this, InitActivity.class);
			startActivity(intent);     	        	
        }		
	}
}
