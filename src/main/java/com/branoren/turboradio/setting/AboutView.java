/*
 * Builds the about menu: four AboutItem rows in an AboutAdapter list, each pairing an icon, a
 * title and a raw text resource id. Tapping a row highlights it and passes it to doshowAboutInfo.
 * Rows that have a text resource open AboutInfoView. The last row, whose id is BACKGROUND (0),
 * opens an external store page instead.
 */
package com.branoren.turboradio.setting;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.about.AboutAdapter;
import com.branoren.turboradio.setting.about.AboutItem;

import java.util.ArrayList;

/**
 * about view
 */
public class AboutView extends MainContentView {
	//function name
	public static String FUNCNAME = "SET";
	protected static final int BACKGROUND = 0;
	protected ListView lvAbout;
	protected AboutAdapter adapter;
	public AboutView(MainActivity main, Intent intent) {
		super(main, intent);
	}
	@Override
	protected int getContentView() {
		return R.layout.about;
	}
	@Override
	protected void initContent() {
		lvAbout = (ListView)this.findViewById(R.id.list_about);
		adapter = new AboutAdapter();
		adapter.datas = new ArrayList<AboutItem>();
		adapter.datas.add(new AboutItem(R.drawable.setting_about_1,this.getResources().getText(R.string.about_menu_1).toString(),R.raw.privacystatement));
		adapter.datas.add(new AboutItem(R.drawable.setting_about_2,this.getResources().getText(R.string.about_menu_2).toString(),R.raw.softwaresupport));
		adapter.datas.add(new AboutItem(R.drawable.setting_about_3,this.getResources().getText(R.string.about_menu_3).toString(),R.raw.copyrightinfo));
		// A detail id of zero marks this row as the store link rather than a text page.
		adapter.datas.add(new AboutItem(R.drawable.setting_about_4,this.getResources().getText(R.string.about_menu_4).toString(),BACKGROUND));
		lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				adapter.setHotIndex(position);
				adapter.notifyDataSetChanged();
				doshowAboutInfo(adapter.getItem(position));
			}
		});
		lvAbout.setAdapter(adapter);
	}
	
	protected void doshowAboutInfo(Object item){
		AboutItem data = (AboutItem)item;
		// Raw resource ids are positive ints, so the three text rows take this branch and only the
		// zero row falls through to the view intent.
		if(data.detail_id>BACKGROUND){
			Intent intent = new Intent();
			intent.putExtra("data", data);
			this.main.startContentView(AboutInfoView.class, intent);
		}else{
			// startActivity throws when no app can handle the intent, and here that failure is
			// only logged.
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store"));
				main.startActivity(intent);
			}catch(Exception ex){
				Log.e("turboradio", ex.getMessage(), ex);
			}
		}
	}
}
