package com.bravodex.turboradio.setting;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.about.AboutItem;

import java.io.InputStream;

public class AboutInfoView extends MainContentView {
	public static String FUNCNAME = "SET";
	
	protected static final int BACKGROUND = 0;
	
	public AboutInfoView(MainActivity context, Intent intent) 
	{
		super(context, intent);
	}

	@Override
	protected void initContent() 
	{
		// Requires an AboutItem under "data"; item is used without a null check.
		AboutItem item = (AboutItem)getIntent().getSerializableExtra("data");
		
		TextView tvName = (TextView)findViewById(R.id.aboutinfoname);
		tvName.setText(item.name);
		
		try
		{
			TextView tvDetail = (TextView)findViewById(R.id.aboutinfodetail);
			InputStream is = getResources().openRawResource(item.detail_id);
	        final int len = is.available();
	        byte[] data = new byte[len];
	        is.read(data);
	        String detail = new String(data);
	        
	        if( item.detail_id == R.raw.copyrightinfo || item.detail_id == R.raw.softwaresupport ){
	        	//加入软件版本号
	        	detail = detail + "v2.4.2";	
	        }
	        Log.e("TAG",detail);
	        tvDetail.setText(detail);
	        is.close();
		}
		catch (Exception ex)
		{
		}
		View vBtn = findViewById(R.id.btnUserAgreement);
		if( item.detail_id == R.raw.copyrightinfo || item.detail_id == R.raw.softwaresupport)
		{
			vBtn.setOnClickListener(this);
			vBtn.setVisibility(View.VISIBLE);
		}
		else if( item.detail_id == R.raw.privacystatement )
		{
			vBtn.setOnClickListener(this);
			vBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			vBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentView() 
	{
		return R.layout.aboutinfo;
	}
	
	protected void doUserAgreement(View v)
	{		
		Intent intent = new Intent();
		// Icon id 0 and the user-agreement raw text; the title comes from the fifth about-menu
		// string.
		intent.putExtra("data",new AboutItem(0, getResources().getText(R.string.about_menu_5).toString(), R.raw.useragreement));
		main.startContentView(AboutInfoView.class,intent);		
	}
}
