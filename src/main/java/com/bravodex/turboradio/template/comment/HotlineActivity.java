/*
 * A title-less list screen of the channel's hotline numbers. Tapping a row places a call to that
 * number and closes the screen, and the close button closes it without calling.
 */
package com.bravodex.turboradio.template.comment;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;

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

	/**
	 * The hotline string is split on commas, so "12-34,56-78" gives two rows; with no channel, ""
	 * splits to a single empty string and one blank row is shown.
	 */
	protected void init() {
		// 热线号码以逗号分隔
		hotlines = Arrays.asList((Global.channel == null ? "" : Global.channel.hotline).split(","));
		setListAdapter(new HotlineAdapter(hotlines));

		findViewById(R.id.hotline_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		doCallHotline(hotlines.get(position));
	}

	// 打电话
	protected void doCallHotline(String no) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// Dashes are stripped before the tel URI is built, so "12-34" dials 1234; ACTION_CALL
		// places the call directly instead of opening the dialer.
		intent.setData(Uri.parse("tel:" + no.replace("-", "")));
		startActivity(intent);
		finish();
	}

}
