/*
 * Activity on the template base with an empty content setup.
 */
package com.bravodex.turboradio.setting;

import com.bravodex.turboradio.template.TemplateActivity;

public class OrderListActivity extends TemplateActivity{

	@Override
	protected void initContent() {
	}
}
