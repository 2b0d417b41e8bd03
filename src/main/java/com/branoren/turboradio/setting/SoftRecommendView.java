/*
 * Recommended-apps screen. initContent starts a thread that fetches the list, and MSG_UPDATE
 * builds the grid adapter on the UI thread. Tapping a cell opens its download URL in the stock
 * browser and falls back to any app that can view the URL.
 */
package com.branoren.turboradio.setting;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SoftRecommend;
import com.branoren.turboradio.api.SoftRecommendApi;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.List;

/*
 * 软件推荐
 * */
public class SoftRecommendView extends MainContentView {
	protected static final int BACKGROUND = 0;
	private GridView gridview;
	private List<SoftRecommend> list;

	private static final int MSG_UPDATE = 100;

	public SoftRecommendView(MainActivity main, Intent intent) {
		super(main, intent);
	}
	

	@Override
	protected int getContentView() {
		return R.layout.setting_softrecommend;
	}

	@Override
	public void initContent() {
		/* 开始加载数据 */
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		Thread thread = new Thread(new Runnable(){
			public void run() {
				doUpdate();
				// doUpdate catches every exception, so the progress dialog is dismissed whether
				// the fetch succeeds or fails.
				pd.dismiss();			
			}
		});
		thread.start();		
	}
	
	  public void doUpdate() {
		    try
		    {
		    	// The list is written on the worker thread and read by doUpdateUI only after the
		    	// handler message arrives.
		    	list = SoftRecommendApi.getList();
		        handler.sendEmptyMessage(MSG_UPDATE);
		    }catch (Exception e) {
		    	handleServerError(e);
			}
	  }
	  
	  
	  @Override
		protected void onHandleMessage(Message msg) {
			if (MSG_UPDATE == msg.what) {
				doUpdateUI();
			}
			
			super.onHandleMessage(msg);
		}
	  
	  protected void doUpdateUI() {
		  try {
			// A new adapter is built on each update, and it is final so the click listener can
			// read items from it.
			final SoftRecommendAdapter sra = new SoftRecommendAdapter(list);
			gridview = (GridView)this.findViewById(R.id.gdvSoftRecommend);
			gridview.setAdapter(sra);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SoftRecommend data = (SoftRecommend) sra.getItem(position);			
					// 为空
					if (data.download_url == null || "".equals(data.download_url)) {
						return;
					}
				try {
					// Targets the stock browser activity by class name. If that is not installed,
					// ActivityNotFoundException leads to a plain VIEW intent that any app can
					// handle.
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(data.download_url)).setClassName("com.android.browser",
									"com.android.browser.BrowserActivity");
					main.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						main.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse(data.download_url)));
					} catch (Exception e1) {
						Log.e("turboradio", "open download url failed", e1);
					}
				} catch (Exception e) {
					try {
						Log.e("turboradio", e.getMessage(), e);
					} catch (Exception e1) {
						handleServerError(e1);
					}
				}
				}
			});
		} catch (Exception e) {
		}
	  }
}
