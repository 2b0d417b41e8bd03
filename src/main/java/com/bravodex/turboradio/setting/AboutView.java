/*
 * Lists four about entries and opens the one tapped. Each AboutItem pairs an icon, a title string
 * and a raw text resource id. A click highlights the row and redraws the list, then
 * doshowAboutInfo either pushes AboutInfoView with that item or, for the entry with detail id 0,
 * hands a web page to an external viewer.
 */
package com.bravodex.turboradio.setting;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.about.AboutAdapter;
import com.bravodex.turboradio.setting.about.AboutItem;

import java.util.ArrayList;

public class AboutView extends MainContentView {
	public static String FUNCNAME = "SET";
	
	protected static final int BACKGROUND = 0;
	
	protected ListView lvAbout;
	protected AboutAdapter adapter;	
	
	public AboutView(MainActivity context, Intent intent) 
	{
		super(context, intent);
	}

	@Override
	protected int getContentView() 
	{
		return R.layout.about;
	}

	@Override
	protected void initContent() 
	{		
		
		lvAbout = (ListView)findViewById(R.id.list_about);	
		adapter = new AboutAdapter();
		adapter.datas = new ArrayList<AboutItem>();
		// The first three entries carry raw text ids. The fourth carries 0, which doshowAboutInfo
		// treats as having no local text and sends to the browser instead.
		adapter.datas.add(new AboutItem(R.drawable.setting_about_1, 
				getResources().getText(R.string.about_menu_1).toString(), 
				R.raw.privacystatement));
		adapter.datas.add(new AboutItem(R.drawable.setting_about_2, 
				getResources().getText(R.string.about_menu_2).toString(), 
				R.raw.softwaresupport));
		adapter.datas.add(new AboutItem(R.drawable.setting_about_3, 
				getResources().getText(R.string.about_menu_3).toString(), 
				R.raw.copyrightinfo));
		adapter.datas.add(new AboutItem(R.drawable.setting_about_4, 
				getResources().getText(R.string.about_menu_4).toString(), 
				0));

		lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				adapter.setHotIndex(position);
				adapter.notifyDataSetChanged();
				// getItem is taken from the adapter by the same position, so the list order built
				// above decides which entry opens.
				doshowAboutInfo(adapter.getItem(position));
			}
		});
		lvAbout.setAdapter(adapter);
	}
	
	protected void doshowAboutInfo(Object item)
	{
		AboutItem data = (AboutItem)item;
		// Any positive resource id opens the local text screen; 0 (the fourth entry) takes the
		// else branch.
		if( data.detail_id > 0 )
		{
			Intent intent = new Intent();
			intent.putExtra("data", data);
			main.startContentView(AboutInfoView.class, intent);
		}
		else
		{
			try
			{
				// ACTION_VIEW with an http URI goes to whatever app handles web links; if none
				// does, startActivity throws and the exception is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apk.gfan.com/Product/App260706.html"));
				main.startActivity(intent);
			} 
			catch (Exception ex)
			{
		        Log.e("turboradio", ex.getMessage(), ex);
		    }
			
		}
	}
}
