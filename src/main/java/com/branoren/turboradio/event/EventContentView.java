/*
 * Shows one event's details and lets the user sign in to it. initContent reads only the id from
 * the intent's Event, loads the full record on a background task into data, sets the activity
 * result, then posts MSG_SHOW so showContent fills the views on the handler thread. showContent
 * formats the times, hides empty place or award rows, and sets the sign-in panel from the event's
 * status. For a started event the user has not signed in to, a one-minute Timer posts MSG_UPDATE
 * so doUpdateTime redraws four countdown digits, and the page reloads once they all reach zero.
 * doSignin sends the sign-in with the distance from the last known location and reloads.
 */
package com.branoren.turboradio.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Event;
import com.branoren.turboradio.api.EventsApi;
import com.branoren.turboradio.common.GPSUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.LoadingView;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.medicament.MarqueeTextView;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EventContentView extends MainContentView {

	/**
	 * Message codes handled in onHandleMessage; any other code is passed to the superclass.
	 */
	public static final int MSG_SHOW = 100;
	public static final int MSG_UPDATE = 101;

	/**
	 * Built on the first showContent from a string resource, because it needs getResources from an
	 * instance; it is static, so all instances share it afterwards.
	 */
	static DateFormat sdtime1;
	protected LoadingView loadingView;
	protected Event data;
	protected ViewGroup vgSignin;
	/**
	 * The timestamp format expected for start_time and end_time; a value that does not match is
	 * shown unformatted.
	 */
	static DateFormat sdtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public EventContentView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.event_detail;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume fetches the event again and redraws it, so the sign-in panel reflects the
		// server's current state.
		this.initContent();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW: {
				showContent();
				break;
			}
			case MSG_UPDATE: {
				doUpdateTime();
				break;
			}
			default: {
				super.onHandleMessage(msg);
				break;
			}
		}
	}

	protected void initContent() {
		// The event in the intent supplies only the id; every other field comes from
		// EventsApi.getContent.
		String id = ((Event) getIntent().getSerializableExtra("data")).id;
		new AsyncTask<String, Integer, Event>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Event doInBackground(String... params) {
				String id = params[0];
				try {
					publishProgress(1);
					// The field is written on the worker thread and read later by showContent
					// through the handler.
					EventContentView.this.data = EventsApi.getContent(id);
					Intent extra = new Intent();
					extra.putExtra("data", EventContentView.this.data);
					// EventListView checks for RESULT_OK before swapping in the returned event.
					setResult(Activity.RESULT_OK, extra);
					publishProgress(2);
				} catch (TRException e) {
					// On failure data keeps its previous value; on a first load that is null, so
					// showContent finishes the view.
					handleServerError(e);
				}
				// onPostExecute ignores this value; showContent reads the field instead.
				return data;
			}

			@Override
			protected void onProgressUpdate(Integer[] values) {
			}

			@Override
			protected void onPostExecute(Event data) {
				// showContent runs through the handler, never on the worker thread.
				handler.sendEmptyMessage(MSG_SHOW);
			}
		}.execute(id);
	}

	protected void showContent() {
		// Null only when no fetch has succeeded yet.
		if (this.data == null) {
			finish();
		} else {
			if (sdtime1 == null) {
				sdtime1 = new SimpleDateFormat(getResources().getText(R.string.event_content_time_format).toString());
			}
			TextView infoText = (MarqueeTextView) content.findViewById(R.id.title);
			infoText.setText(data.title);
			infoText = (TextView) content.findViewById(R.id.dt_s);
			try {
				// If the server string does not parse with sdtime, the catch shows it as it came.
				String str = new String(data.start_time);
				Date dt = sdtime.parse(str);
				str = sdtime1.format(dt);
				infoText.setText(str);
			} catch (ParseException e) {
				infoText.setText(data.start_time);
			}

			infoText = (TextView) content.findViewById(R.id.dt_e);
			try {
				String str = new String(data.end_time);
				Date dt = sdtime.parse(str);
				str = sdtime1.format(dt);
				infoText.setText(str);
			} catch (ParseException e) {
				infoText.setText(data.end_time);
			}

			infoText = (TextView) content.findViewById(R.id.place);
			String place = data.getPlace();
			// An empty place hides the whole parent row, not just the text view.
			if ("".equals(place)) {
				((View) infoText.getParent()).setVisibility(View.GONE);
			} else {
				infoText.setText(place);
			}

			infoText = (TextView) content.findViewById(R.id.award);
			{
				String awards = data.getAwards(getResources().getText(R.string.event_awards).toString());
				if ("".equals(awards)) {
					((View) infoText.getParent()).setVisibility(View.GONE);
				} else {
					infoText.setText(awards);
				}
			}

			infoText = (TextView) content.findViewById(R.id.content);
			infoText.setText(data.content);

			vgSignin = (ViewGroup) content.findViewById(R.id.signin);
			// The listener is cleared first so that only the started and not signed branch makes
			// the panel clickable again.
			vgSignin.setOnClickListener(null);
			{
				// Defaults for a status matching none of the three codes: blank text and
				// background resource 0.
				String str = "   ";
				int bg = 0;
				boolean shouldupdate = false;
				// A sum of zero or less means the countdown is over, so status is forced to ended
				// whatever the server sent; e.g. {0,0,0,0} takes the awarded branch.
				int[] time = this.data.getFinishTimes();
				if (time[0] + time[1] + time[2] + time[3] <= 0) {
					this.data.status = "-1";
				}

				if ("-1".equals(this.data.status)) { // end
					str = String.format(getResources().getString(R.string.event_awarded), this.data.getWardsAmount());
					bg = R.drawable.event_detail_awardnum;
				} else if ("0".equals(this.data.status)) { // not started
					str = getResources().getString(R.string.event_notstart);
					bg = R.drawable.event_detail_notstart;
				} else if ("1".equals(this.data.status)) {  // started
					if ("true".equals(this.data.is_signin)) { // signed in
						str = String.format(getResources().getString(R.string.event_signed), this.data.signup_number);
						bg = R.drawable.event_detail_signegnum;
					} else {
						shouldupdate = true;
						if (Global.hasLogin()) { // to sign in.
							str = getResources().getString(R.string.event_started);
						} else {
							str = getResources().getString(R.string.event_started_unlogin);
						}
						bg = R.drawable.btn_weibo_repost;
					}
				}
				vgSignin.setBackgroundResource(bg);
				// Child 5 is the label; children 0 to 4 form the countdown row, shown or hidden
				// together, and doUpdateTime fills children 0, 1, 3 and 4.
				infoText = (TextView) vgSignin.getChildAt(5);
				infoText.setText(str);

				if (shouldupdate) {
					for (int i = 0; i < 5; i++) {
						vgSignin.getChildAt(i).setVisibility(View.VISIBLE);
					}

					// One timer is kept across repeated showContent calls, such as on each resume;
					// its first run is immediate and it repeats every 60000 ms.
					if (mUpdateTimer == null) {
						mUpdateTimer = new Timer();
						mUpdateTimer.scheduleAtFixedRate(new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(MSG_UPDATE);
								// Once mUpdateTimer has been nulled by the end of the countdown or
								// by a sign-in, the task cancels itself after posting this last
								// message.
								if (EventContentView.this.mUpdateTimer == null) {
									cancel();
								}
							}
						}, 0, 60000);
					}

					vgSignin.setOnClickListener(this);
				} else {
					for (int i = 0; i < 5; i++) {
						vgSignin.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	protected Timer mUpdateTimer;

	@Override
	protected void onDestroy() {
		// Without this the timer thread keeps posting MSG_UPDATE after the view is destroyed.
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
		}
		super.onDestroy();
	}

	protected void doUpdateTime() {
		int[] time = this.data.getFinishTimes();
		// This check needs exactly zero, while showContent accepts zero or less.
		if (time[0] + time[1] + time[2] + time[3] == 0) {
			// end now
			if (mUpdateTimer != null) {
				mUpdateTimer.cancel();
				mUpdateTimer = null;
				this.data.status = "-1";
				initContent();
			}
		} else {
			ImageView ivNum1;
			ImageView ivNum2;
			ImageView ivNum3;
			ImageView ivNum4;
			ivNum1 = (ImageView) vgSignin.getChildAt(0);
			ivNum2 = (ImageView) vgSignin.getChildAt(1);
			ivNum3 = (ImageView) vgSignin.getChildAt(3);
			ivNum4 = (ImageView) vgSignin.getChildAt(4);
			// Each value indexes NUM_PIC, so it must be 0 to 9; e.g. {1,2,0,5} shows the digits 1,
			// 2, 0 and 5.
			ivNum1.setImageResource(NUM_PIC[time[0]]);
			ivNum2.setImageResource(NUM_PIC[time[1]]);
			ivNum3.setImageResource(NUM_PIC[time[2]]);
			ivNum4.setImageResource(NUM_PIC[time[3]]);
			vgSignin.invalidate();
		}
	}

	/**
	 * Not logged in shows a login prompt. Logged in with an 11-character mobile signs in.
	 * Otherwise MSG_GO_BIND_MOBILE goes to the main handler.
	 */
	protected void doSignin(View v) {
		try {
			if (!Global.hasLogin()) {
				AlertDialog dialog = new AlertDialog.Builder(main).setMessage(R.string.msg_login).setTitle(R.string.confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						EventContentView.main.startActivity(new Intent().setClass(EventContentView.main, LoginActivity.class));
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();

			} else if (Global.session.mobile != null && Global.session.mobile.length() == 11) {
				// The distance is truncated to an int and sent as a string; it is 0 when there is
				// no location or the coordinates fail to parse.
				int distance = (int) getDistanceRange();
				EventsApi.doSignin(this.data.id, distance + "");
				main.doShowInfo(R.string.event_signed_ok);
				// The timer is stopped before the reload so showContent can start a fresh one if
				// the event still needs it.
				if (mUpdateTimer != null) {
					mUpdateTimer.cancel();
					mUpdateTimer = null;
				}
				initContent();
			} else {
				main.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
			}
		} catch (TRException e) {
			handleServerError(e);
		}
	}

	protected Location getLocation() {
		LocationManager mgr = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// The last GPS fix is preferred and the network fix is used only when GPS has none; no new
		// fix is requested, so the result can be null.
		location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	protected double getDistanceRange() {
		double distance = 0;
		Location location = getLocation();
		// With no location the distance stays 0.
		if (location == null) {

		} else {
			try {
				// Any exception here, such as an unparsable lat or lon, is swallowed and leaves
				// the distance at 0.
				double lat = Double.valueOf(this.data.lat);
				double lng = Double.valueOf(this.data.lon);
				distance = GPSUtil.calcDistance(lat, lng, location.getLatitude(), location.getLongitude());
			} catch (Exception ex) {
			}
		}
		return distance;
	}

	/**
	 * Digit drawables for 0 to 9, indexed by the value to draw.
	 */
	public final static int[] NUM_PIC = {R.drawable.number_0_detail, R.drawable.number_1_detail, R.drawable.number_2_detail, R.drawable.number_3_detail, R.drawable.number_4_detail, R.drawable.number_5_detail, R.drawable.number_6_detail, R.drawable.number_7_detail, R.drawable.number_8_detail, R.drawable.number_9_detail};
	protected final static int BACKGROUND = 0;
}
