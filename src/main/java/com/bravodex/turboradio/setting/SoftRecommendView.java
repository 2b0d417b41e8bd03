/*
 * Loads the recommended-app list on a worker thread and then builds the grid on the main thread
 * once MSG_UPDATE arrives at the handler. A tap on a cell with a download url opens it in a
 * browser. The list field is written by the worker and read by the main thread, and only the
 * success path posts the message.
 */
package com.bravodex.turboradio.setting;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SoftRecommend;
import com.bravodex.turboradio.api.SoftRecommendApi;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.List;

/**
 * 软件推荐
 *
 */
public class SoftRecommendView extends MainContentView {

	/** 当前列表缓存 */
	private List<SoftRecommend> list;

	/**
	 * To execute message，在后台线程中，发送异步消息
	 */
	protected static final int BACKGROUND = 0;
	/**
	 * To execute message，更新主线程UI
	 */
	private static final int MSG_UPDATE = 100;

	private GridView gridview;

	public SoftRecommendView(MainActivity context, Intent intent) {

		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_softrecommend;
	}

	@Override
	public void initContent() {
		final ProgressDialog pd = main
				.doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// doUpdate catches every exception itself, so the dialog is always dismissed here.
				doUpdate();
				pd.dismiss();
			}
		}).start();

	}

	/**
	 * Update
	 */
	public void doUpdate() {

		try {
			// Written on the worker thread; doUpdateUI reads it only after the message below has
			// been handled.
			list = SoftRecommendApi.getList();
			// Sent only when the fetch succeeds, so a failed fetch leaves the grid without an
			// adapter.
			handler.sendEmptyMessage(MSG_UPDATE);
		} catch (Exception e) {
			handleServerError(e);
		}
	}

	/**
	 * Main thread to pass back to the message when the receipt
	 */
	@Override
	protected void onHandleMessage(Message msg) {

		/**
		 * Callback message, update the view
		 */
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();

		}
		super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {
		try {
			// A fresh adapter is built on each update, and the click listener captures it so
			// positions map onto this same list.
			final SoftRecommendAdapter sra = new SoftRecommendAdapter(list);
			gridview = (GridView) findViewById(R.id.gdvSoftRecommend);
			gridview.setAdapter(sra);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					SoftRecommend item = (SoftRecommend) sra.getItem(position);
					// Items with a null or empty url ignore the tap.
					if (item.download_url != null && !"".equals(item.download_url)) {
						try {
							// Prefers the stock browser component. If it is missing, the system
							// chooses a handler for the link; other failures are only logged.
							Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(item.download_url)).setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							try {
								main.startActivity(browser);
							} catch (ActivityNotFoundException e) {
								main.startActivity(browser.setComponent(null));
							}
						} catch (Exception e) {
							try {
								// If logging itself fails, that error is passed to
								// handleServerError instead.
								Log.e("turboradio", e.getMessage(), e);
							} catch (Exception err) {
								handleServerError(err);
							}
						}
					}
				}
			});
		} catch (Exception e) {
		}

	}

}
