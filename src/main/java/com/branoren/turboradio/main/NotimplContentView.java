/*
 * Placeholder page that only inflates the not-implemented layout and adds no behaviour of its own.
 */
package com.branoren.turboradio.main;

import android.content.Intent;

import com.branoren.turboradio.R;

public class NotimplContentView extends MainContentView {

	public NotimplContentView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.main_content_notimpl;
	}
	
	@Override
	protected void initContent() {
		
	}
}
