package com.branoren.turboradio.setting;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.about.AboutItem;

import java.io.InputStream;

public class AboutInfoView extends MainContentView{
    protected static final int BACKGROUND = 0;
	//function name
	public static String FUNCNAME = "SET";
    public AboutInfoView(MainActivity main,Intent intent) {
		super(main, intent);
	}
	@Override
	protected void initContent() {
		AboutItem item = (AboutItem)this.getIntent().getSerializableExtra("data");
		TextView text = (TextView)findViewById(R.id.aboutinfoname);
		text.setText(item.name);
		try{
			TextView textdetail = (TextView)findViewById(R.id.aboutinfodetail);
			// The whole raw resource is read in one call into a buffer sized by available(). new
			// String(byte[]) then decodes it with the platform default charset.
			InputStream is = this.getResources().openRawResource(item.detail_id);
			int len = is.available();
			byte[] buf = new byte[len];
			is.read(buf);
			String content = new String(buf);
			if(item.detail_id==R.raw.copyrightinfo || item.detail_id==R.raw.softwaresupport){
				content += "v"+"2.4.2";
			}
			Log.e("TAG", content);
			textdetail.setText(content);
			is.close();
		}catch(Exception ex){}

		View vBtn = this.findViewById(R.id.btnUserAgreement);
		if(item.detail_id==R.raw.copyrightinfo ||
				item.detail_id==R.raw.softwaresupport){
			vBtn.setOnClickListener(this);
			vBtn.setVisibility(View.VISIBLE);
		}else if(item.detail_id==R.raw.privacystatement){
			vBtn.setOnClickListener(this);
			vBtn.setVisibility(View.VISIBLE);
		}else{
			vBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.aboutinfo;
	}
	
	/**
	 * show user agreement
	 * @param v
	 */
	protected void doUserAgreement(View v){
		Intent intent = new Intent();
		intent.putExtra("data", new AboutItem(BACKGROUND,this.getResources().getText(R.string.about_menu_5).toString(),R.raw.useragreement));
		this.main.startContentView(AboutInfoView.class, intent);
	}
}
