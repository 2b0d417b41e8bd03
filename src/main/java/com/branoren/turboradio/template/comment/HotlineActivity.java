/*
 * Lists the hotline numbers from the current channel's comma-separated hotline string, without a
 * title bar. Tapping a row places a call to that number and closes the screen.
 */
package com.branoren.turboradio.template.comment;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;

import java.util.Arrays;
import java.util.List;

public class HotlineActivity extends ListActivity {
	protected List<String> hotlines;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotline);
		init();
	}
	
	protected void init(){
		// "12-3,45" gives two rows. With no channel, splitting the empty string gives one empty
		// entry, so the list shows a single blank row.
		hotlines = Arrays.asList((Global.channel == null ? "" :  Global.channel.hotline).split(","));
		setListAdapter(new HotlineAdapter(hotlines));
		
		findViewById(R.id.hotline_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		doCallHotline(hotlines.get(position));
	}
	
	protected void doCallHotline(String no) {
		// The CALL action dials directly rather than opening the dialer. Dashes are stripped, so
		// "010-1234" becomes "tel:0101234", and the activity finishes once the call starts.
		Intent intent = new Intent("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + no.replace("-",
				"")));
		startActivity(intent);
		finish();
	}
}
