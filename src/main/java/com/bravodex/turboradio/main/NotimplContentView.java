/*
 * Placeholder content view that only shows the main_content_notimpl layout and needs no further
 * setup.
 */
package com.bravodex.turboradio.main;

import android.content.Intent;

import com.bravodex.turboradio.R;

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
