/*
 * Builds the radio control panel: play and stop buttons, progress spinners, the current and next
 * program names, an advertisement image, and a button that opens ProgramListActivity. Program
 * names and play status reach the views through radioHandle, so setCurrent and service events can
 * come from any thread while the views change on the thread that created this view. setMainService
 * must be called first, because updatePlayStatus does nothing without the service and play and
 * stop call the service directly. Play runs on a new thread and sets Global.AUDIO_RUNING from its
 * outcome.
 */
package com.bravodex.turboradio.template.radio;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.service.IMainService;
import com.bravodex.turboradio.service.OnPlayListener;

public class RadioView extends LinearLayout implements OnPlayListener {

	protected TextView tvCurrentProgram, tvNextProgram;
	protected ImageButton btnProgramList, btnPlay, btnStop;
	/**
	 * These are the last values given to setCurrent; curProgram is passed to the program list
	 * screen.
	 */
	protected Program curProgram, nextProgram;
	protected ProgressBar pbStatus, pbStatus1;
	protected ImageView imageViewAd;
	protected View imageViewAdParent;
	protected ProgressBar process;
	protected View processParent;

	IMainService mainService;
	/**
	 * Created in initView, so it is bound to the looper of the thread that constructs the view.
	 */
	protected Handler radioHandle;
	static final public int MSG_UPDATE = 1;
	static final public int MSG_STATUS = 2;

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
		// Registers this view as the play listener, so mainService must not be null.
		this.mainService.setOnPlayListener(this);
	}

	public void setImageViewAdFromBitmap(Bitmap bmpAd) {
		imageViewAdParent.setVisibility(View.VISIBLE);
		// Showing an ad image also hides the loading spinner.
		imageViewAd.setImageDrawable(new BitmapDrawable(bmpAd));
		setProcessBarHide();
	}

	public ImageView getImageViewAd() {
		return imageViewAd;
	}

	public void setProcessBarHide() {
		// The check is on process, but the call hides its parent container.
		if (process != null) {
			processParent.setVisibility(View.GONE);
		}
	}

	protected void initView() {
		isUpdateProgram = false;
		// Inflated with attachToRoot set to true, so v is this layout and the radio layout's views
		// become its children.
		ViewGroup v = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.radio, this, true);

		// When Global.SIZE.x is above 600, the radio frame gets a fixed width of 500 and 10 of
		// left padding.
		if (Global.SIZE.x > 600) {
			View vParent = v.findViewById(R.id.frame_raido);
			vParent.setLayoutParams(new LayoutParams(500,
					LayoutParams.WRAP_CONTENT));
			vParent.setPadding(10, 0, 0, 0);
		}
		imageViewAd = (ImageView) v.findViewById(R.id.imageview_advertisment_pic);
		imageViewAdParent = v.findViewById(R.id.imageview_advertisment_pic_parent);
		process = (ProgressBar) v.findViewById(R.id.ad_progress);
		processParent = v.findViewById(R.id.ad_progress_parent);

		btnPlay = (ImageButton) v.findViewById(R.id.play);
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPlay();
			}
		});
		btnStop = (ImageButton) v.findViewById(R.id.stop);
		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doStop();
			}
		});
		pbStatus = (ProgressBar) v.findViewById(R.id.status);
		pbStatus1 = (ProgressBar) v.findViewById(R.id.program_status);

		btnProgramList = (ImageButton) v.findViewById(R.id.program);
		btnProgramList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShowProgramList();
			}
		});

		tvCurrentProgram = (TextView) v.findViewById(R.id.current);
		tvNextProgram = (TextView) v.findViewById(R.id.next);

		// Fills both labels with empty names so they show their format text before any program is
		// known. mainService is still null here, so the status update inside does nothing.
		Message msg = new Message();
		msg.getData().putString("current", "");
		msg.getData().putString("next", "");
		internalSetCurrent(msg);

		// Overrides dispatchMessage, so only MSG_UPDATE and MSG_STATUS are acted on and any other
		// message is dropped.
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

	public void setCurrent(Program current, Program next) {

		Message msg = new Message();
		msg.what = MSG_UPDATE;

		Bundle data = new Bundle();
		// A null program or null name becomes an empty string, so the format always receives a
		// value.
		data.putString("current", (current != null && current.name != null) ? current.name
				: "");
		data.putString("next", (next != null && next.name != null) ? next.name
				: "");
		msg.setData(data);

		radioHandle.sendMessage(msg);

		// Stored right after posting; the labels change later, when radioHandle runs the message.
		curProgram = current;
		nextProgram = next;
	}

	protected void internalSetCurrent(Message msg) {
		tvCurrentProgram.setText(String.format(getResources().getText(
				R.string.radio_current).toString(), msg.getData().getString(
				"current")));
		tvNextProgram.setText(String.format(getResources().getText(
				R.string.radio_next).toString(), msg.getData()
				.getString("next")));

		// Clears the program-update flag so that updatePlayStatus hides its spinner.
		isUpdateProgram = false;
		updatePlayStatus();
	}

	public boolean isUpdateProgram;

	public void updatePlayStatus() {
		if (mainService != null) {
			// Any status above 0 swaps the play button for the stop button.
			btnPlay.setVisibility(mainService.getStatus() > 0 ? View.GONE
					: View.VISIBLE);
			btnStop.setVisibility(mainService.getStatus() > 0 ? View.VISIBLE
					: View.GONE);
			// status 1: the service is still connecting
			pbStatus.setVisibility(mainService.getStatus() == 1 ? View.VISIBLE
					: View.GONE);
			pbStatus1.setVisibility(isUpdateProgram ? View.VISIBLE
					: View.GONE);
		}
	}

	protected void internalDoPlay() {
		// playRadio runs on a new thread so the click returns at once. The flag is set only if the
		// status is 2 right after playRadio returns; on a TRException the error is reported and
		// the flag is cleared.
		new Thread(new Runnable() {
			public void run() {
				try {
					mainService.playRadio();
					// status 2: the radio is playing
					if (mainService.getStatus() == 2) {
						Global.AUDIO_RUNING = true;
					}
				} catch (TRException e) {
					BaseActivity.handleServerError(e);
					Global.AUDIO_RUNING = false;
				}
			}
		}).start();
	}

	public void doPlay() {
		internalDoPlay();
	}

	public void doStop() {
		// The flag is cleared before stopping, and the buttons are updated at once on the caller's
		// thread.
		Global.AUDIO_RUNING = false;
		mainService.stopRadio();
		updatePlayStatus();
	}

	public void doShowProgramList() {
		Intent intent = new Intent();
		// ProgramListActivity reads this extra to highlight the current program; it is null until
		// setCurrent has been called.
		intent.putExtra("current", curProgram);
		intent.setClass(getContext(), ProgramListActivity.class);
		getContext().startActivity(intent);
	}

	@Override
	public void onEvent(IMainService service, int event) {
		// Every event, whatever its code, only posts a status refresh through radioHandle.
		radioHandle.sendEmptyMessage(RadioView.MSG_STATUS);
	}

}
