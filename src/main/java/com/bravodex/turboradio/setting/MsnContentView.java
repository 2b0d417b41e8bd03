/*
 * Shows one message in detail: the title from the Msn passed as the "data" extra appears at once,
 * and a background thread then fetches the full message by id. On success it posts MSG_UPDATE to
 * the handler, so the body text is filled in on the main thread by doUpdateUI. The progress dialog
 * opened before the thread starts is closed by that thread whether the fetch succeeds or fails.
 */
package com.bravodex.turboradio.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Msn;
import com.bravodex.turboradio.api.MsnApi;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

/**
 * MSN消息详细显示界面
 *
 */
public class MsnContentView extends MainContentView {
	public static String NEEDSESSION = "1";
	protected Icon icon;

	protected Msn msn;
	protected boolean isNew = false;
	/**To execute message，更新主线程UI*/
	protected static final int MSG_UPDATE = 1;
	/**To execute message，在后台线程中，发送异步消息*/
	protected static final int BACKGROUND = 0;
	
	public MsnContentView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.aboutinfo;
	}

	@Override
	protected void initContent() {
		icon = FuncIcons.getIcon("USER");

		// The intent must carry a Msn under "data"; without it msn is null and the next line
		// throws.
		msn = (Msn) getIntent().getSerializableExtra("data");
		isNew=!msn.isRead();
		
		TextView name=(TextView) findViewById(R.id.aboutinfoname);
		name.setText(msn.title);
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Replaces the partial message from the intent with the server copy; on
					// TRException msn becomes null and no MSG_UPDATE is posted.
					msn = MsnApi.getMessage(msn.id);
					
					setResult(-1, null);
					handler.sendEmptyMessage(MSG_UPDATE);
				} catch (TRException e) {
					msn = null;
					handleServerError(e);
				}
				// Reached after both the success and the error path, so the dialog never stays
				// open.
				pd.dismiss();
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Main thread to pass back to the message when the receipt
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		
		/**Callback message, update the view*/
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}
		super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {
		// A null message closes the view instead of showing an empty body.
		if (msn == null) {
			finish();
		} else {
			TextView tvMsg = (TextView) findViewById(R.id.aboutinfodetail);
			tvMsg.setText(msn.msg);
		}
	}
}
