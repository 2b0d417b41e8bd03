/*
 * Builds on TemplateActivity with an empty initContent, so it adds no content of its own.
 */
package com.branoren.turboradio.setting;

import com.branoren.turboradio.template.TemplateActivity;

public class OrderListActivity extends TemplateActivity{
	@Override
	protected void initContent() 
	{
	}
}
