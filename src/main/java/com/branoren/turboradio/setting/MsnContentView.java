/*
 * Shows one system message, putting the title from the Msn passed in the intent on screen straight
 * away. A background thread then fetches the full message by id from MsnApi and posts MSG_UPDATE
 * to the handler. The handler, on the UI thread, fills in the detail text from the fetched
 * message. A progress dialog covers the fetch and is dismissed once the thread finishes, whether
 * the fetch worked or not.
 */
package com.branoren.turboradio.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Msn;
import com.branoren.turboradio.api.MsnApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

/*
 * 系统消息 MSN 的具体内容
 * */
public class MsnContentView extends MainContentView{
	//背景图标和标题
	protected Icon icon;
	public static String NEEDSESSION = "1";
	
	public MsnContentView(MainActivity context, Intent intent) {
		super(context, intent);
	}	

	//数据对象
	protected Msn msn;
	
	@Override
	protected int getContentView() {
		return R.layout.aboutinfo;
	}

	@Override
	protected void initContent() {
		//增加导航
		icon = FuncIcons.getIcon("USER");
		
		// The intent must carry a Msn under the "data" key, because the next lines read it without
		// a null check.
		msn = (Msn) getIntent().getSerializableExtra("data");
		//系统消息
		isNew = !msn.isRead();
		
		TextView name = (TextView)findViewById(R.id.aboutinfoname);
		name.setText(msn.title);
		
        final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
        //后台刷新
        Thread thread = new Thread(new Runnable(){
			public void run() {
				try{
					// This runs on the worker thread, so it only swaps the field and leaves all
					// view changes to the handler.
					msn = MsnApi.getMessage(msn.id);
					// The OK result is set only after a successful fetch; a failed fetch leaves
					// the result untouched.
					setResult(Activity.RESULT_OK,null);
					//刷新页面
					handler.sendEmptyMessage(MSG_UPDATE);
				}catch(TRException e){
					msn = null;
					handleServerError(e);
				}
				
				// Sits after the try/catch, so the dialog is dismissed on both the success and the
				// error path.
				pd.dismiss();
			}			
        });
        thread.start();
	}
	
	static protected final int MSG_UPDATE = 1;
	
	@Override
	protected void onHandleMessage(Message msg) {
		// Only MSG_UPDATE is handled here, and every message, this one included, still reaches the
		// superclass handler.
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}
		
		super.onHandleMessage(msg);
	}
	
	protected boolean isNew = false;
	
	protected void doUpdateUI() {
		// A null message means nothing can be shown, so the view is closed rather than left with
		// an empty body.
		if (msn == null) {
			finish();
			return;
		}
		
		TextView tvMsg = (TextView)findViewById(R.id.aboutinfodetail);
		tvMsg.setText(msn.msg);
	}
	
	protected static final int BACKGROUND = 0;
}
