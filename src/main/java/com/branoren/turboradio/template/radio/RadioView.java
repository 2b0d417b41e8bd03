/*
 * A player panel that inflates R.layout.radio and connects the play, stop and program-list buttons
 * to an IMainService. It also shows the current and next program names and the play-state
 * indicators. setCurrent and the OnPlayListener callback onEvent both only post messages to
 * radioHandle, whose dispatchMessage updates the text and button visibility. setMainService must
 * run before doPlay or doStop, which use mainService without a check. updatePlayStatus does
 * nothing until it is set.
 */
package com.branoren.turboradio.template.radio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.service.IMainService;
import com.branoren.turboradio.service.OnPlayListener;

public class RadioView extends LinearLayout implements OnPlayListener {
	public static final int MSG_UPDATE = 1;
	public static final int MSG_STATUS = 2;

	protected ImageView imageViewAd;
	protected View imageViewAdParent;
	protected ProgressBar process;
	protected View processParent;
	protected ImageButton btnPlay;
	protected ImageButton btnStop;
	protected ProgressBar pbStatus;
	protected ProgressBar pbStatus1;
	protected ImageButton btnProgramList;
	protected TextView tvCurrentProgram;
	protected TextView tvNextProgram;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this view.
	 */
	protected Handler radioHandle;

	IMainService mainService;

	protected Program curProgram;

	protected Program nextProgram;

	public RadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public RadioView(Context context) {
		super(context);
		
		initView();
	}

	public void setMainService(IMainService mainService) {
		this.mainService = mainService;
		this.mainService.setOnPlayListener(this);
	}

	public void setImageViewAdFromBitmap(Bitmap bmpAd) {
		imageViewAdParent.setVisibility(View.VISIBLE);
		imageViewAd.setImageDrawable(new BitmapDrawable(bmpAd));
		setProcessBarHide();
	}
	
	public ImageView getImageViewAd() {
		return imageViewAd;
	}
	
	public void setProcessBarHide() {
		if(process != null) {
			processParent.setVisibility(View.GONE);
		}
	}

	protected void initView() {
		// isUpdateProgram has no initializer at its declaration, so this value set during
		// construction is kept.
		this.isUpdateProgram = false;
		ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.radio, this, true);

		// On screens wider than 600 (Global.SIZE.x), the radio frame is fixed at 500 wide with 10
		// of left padding.
		if (Global.SIZE.x > 600){
	        View vParent = v.findViewById(R.id.frame_raido);
		    vParent.setLayoutParams(new LinearLayout.LayoutParams(500, LayoutParams.WRAP_CONTENT));
		    vParent.setPadding(10, 0, 0, 0);
		}
		imageViewAd = (ImageView) v.findViewById(R.id.imageview_advertisment_pic);
		imageViewAdParent = v.findViewById(R.id.imageview_advertisment_pic_parent);
		
		process = (ProgressBar) v.findViewById(R.id.ad_progress);
		processParent = v.findViewById(R.id.ad_progress_parent);
		
		this.btnPlay = (ImageButton) v.findViewById(R.id.play);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doPlay();
			}

		});

		this.btnStop = (ImageButton) v.findViewById(R.id.stop);
		btnStop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doStop();
			}

		});
		
		this.pbStatus = (ProgressBar) v.findViewById(R.id.status);
		this.pbStatus1 = (ProgressBar) v.findViewById(R.id.program_status);
		
		this.btnProgramList = (ImageButton) v.findViewById(R.id.program);
		btnProgramList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doShowProgramList();
			}

		});

		this.tvCurrentProgram = (TextView) v.findViewById(R.id.current);
		this.tvNextProgram = (TextView) v.findViewById(R.id.next);

		// Fills both labels with empty names straight away, because radioHandle is not created
		// yet.
		Message msg = new Message();
		msg.getData().putString("current", "");
		msg.getData().putString("next", "");
		internalSetCurrent(msg);

		radioHandle = new Handler() {
			@Override
            public void dispatchMessage(Message msg) {
	            switch (msg.what) {
	            	case MSG_UPDATE:
	            		internalSetCurrent(msg);
	            		break;
	            	case MSG_STATUS:
	            		updatePlayStatus();
	            		break;
	            }
            }
		};
	}

	public boolean isUpdateProgram;
	/**
	 * Null programs or names become "". curProgram is stored at once for doShowProgramList, while
	 * the text changes only when radioHandle handles the message.
	 */
	public void setCurrent(Program current, Program next) {
		Message msg = new Message();
		msg.what = MSG_UPDATE;

		Bundle data = new Bundle();
		data.putString("current",
		    ((current != null && current.name != null) ? current.name : ""));
		data.putString("next",
		    ((next != null && next.name != null) ? next.name : ""));

		msg.setData(data);
		radioHandle.sendMessage(msg);
		this.curProgram = current;
		this.nextProgram = next;
	}

	protected void internalSetCurrent(Message msg) {
		this.tvCurrentProgram.setText(String.format(getResources().getText(
		    R.string.radio_current).toString(), msg.getData().getString(
		    "current")));
		this.tvNextProgram.setText(String.format(getResources().getText(
		    R.string.radio_next).toString(), msg.getData().getString("next")));
		// Clearing the flag hides pbStatus1 in the updatePlayStatus call that follows.
		this.isUpdateProgram = false;
		updatePlayStatus();
	}

	public void updatePlayStatus() {
		if(mainService != null){
			// Any status above 0 shows stop instead of play, and only status 1 also shows the
			// pbStatus spinner.
			this.btnPlay.setVisibility((mainService.getStatus() > 0) ? View.GONE
				    : View.VISIBLE);
			this.btnStop.setVisibility((mainService.getStatus() > 0) ? View.VISIBLE
				    : View.GONE);
			this.pbStatus.setVisibility((mainService.getStatus() == 1) ? View.VISIBLE : View.GONE);
			this.pbStatus1.setVisibility(isUpdateProgram ? View.VISIBLE : View.GONE);
		}
	}

	protected void internalDoPlay() {

		// playRadio runs on a new thread. AUDIO_RUNING is set true only if the status is 2 just
		// after it returns, and on TRException the error is reported and the flag cleared. No UI
		// update happens here; it comes through onEvent.
		new Thread(new Runnable() {

			public void run() {
				try {
					mainService.playRadio();
					if (mainService.getStatus() == 2) {
						Global.AUDIO_RUNING = true;
					}
				} catch (TRException e) {
					BaseActivity.handleServerError(e);
					Global.AUDIO_RUNING = false;
					return;
				}
			}
		}).start();
	}

	public void doPlay() {
		internalDoPlay();
	}

	/**
	 * Runs on the caller's thread and refreshes the buttons at once instead of waiting for
	 * onEvent.
	 */
	public void doStop() {
		Global.AUDIO_RUNING = false;
		mainService.stopRadio();
		updatePlayStatus();
	}

	public void doShowProgramList() {
		Intent intent = new Intent();
		// ProgramListActivity reads this extra as the row to highlight first.
		intent.putExtra("current", this.curProgram);
		intent.setClass(this.getContext(), ProgramListActivity.class);

		getContext().startActivity(intent);
	}

	/**
	 * The event value is not used. Every event posts MSG_STATUS so updatePlayStatus runs on
	 * radioHandle's thread, whatever thread fires the callback.
	 */
	public void onEvent(IMainService service, int event) {
		radioHandle.sendEmptyMessage(MSG_STATUS);
	}
}
