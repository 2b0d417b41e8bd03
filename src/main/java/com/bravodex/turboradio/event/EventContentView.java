/*
 * Shows the details of one event whose id comes from the intent extra "data", and handles signing
 * in to it. On each resume an AsyncTask fetches the event with EventsApi.getContent, stores it in
 * the data field and in the result intent, then posts MSG_SHOW so that showContent fills the
 * views. When sign-in is open and the user has not signed, a Timer posts MSG_UPDATE every minute;
 * doUpdateTime redraws four countdown digits and reloads the event once they all reach zero.
 * doSignin checks login and the session mobile before sending the sign-in with the distance from
 * the last known device location.
 */
package com.bravodex.turboradio.event;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Event;
import com.bravodex.turboradio.api.EventsApi;
import com.bravodex.turboradio.common.GPSUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.LoadingView;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.medicament.MarqueeTextView;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EventContentView extends MainContentView {

    /**
     * Written by initContent's background task and read by showContent, doUpdateTime and doSignin;
     * it stays null until a fetch succeeds, and showContent then finishes the view.
     */
    protected Event data;
    protected final static int BACKGROUND = 0;
    public static final int MSG_SHOW = 100;
    public static final int MSG_UPDATE = 101;
    
    protected ViewGroup vgSignin;
    protected LoadingView loadingView;
    protected Timer mUpdateTimer;
    /**
     * Parses the server's start and end times; sdtime1 is the display format, built lazily in
     * showContent because its pattern is a string resource.
     */
    static DateFormat sdtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static DateFormat sdtime1;
    /**
     * Indexed directly by a digit, so every value passed in from getFinishTimes must be 0 to 9.
     */
    public static final int[] NUM_PIC = {R.drawable.number_0_detail, R.drawable.number_1_detail,
    	                                 R.drawable.number_2_detail, R.drawable.number_3_detail,
    	                                 R.drawable.number_4_detail, R.drawable.number_5_detail,
    	                                 R.drawable.number_6_detail, R.drawable.number_7_detail,
    	                                 R.drawable.number_8_detail, R.drawable.number_9_detail};

    public EventContentView(MainActivity context, Intent intent) {
        super(context, intent);
    }

    protected int getContentView() {
        return R.layout.event_detail;
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this view fetches the event again.
        initContent();
    }
    
    /**
     * MSG_SHOW comes from the fetch task and MSG_UPDATE from the countdown timer; other codes go
     * to the base class.
     */
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW:
                showContent();
                break;
            case MSG_UPDATE:
            	doUpdateTime();
                break;
            default:
                super.onHandleMessage(msg);
                break;
        }
    }

    protected void initContent() {
        // This local shadows the field and only its id is used, so the intent must carry a
        // non-null event.
        Event data = (Event) getIntent().getSerializableExtra("data");
        String dataId = data.id;

        new AsyncTask<String, Integer, Event>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Posts MSG_SHOW even after a failed fetch; showContent then either finishes (field
            // still null) or redraws the previously fetched event.
            protected void onPostExecute(Event result) {
                handler.sendEmptyMessage(MSG_SHOW);
            }

            @Override
            protected void onProgressUpdate(Integer[] values) {

            }

            @Override
            protected Event doInBackground(String... params) {
                String id = params[0];
                Event data = null;
                try {
                    publishProgress(1);
                    data = EventsApi.getContent(id);
                    // The fresh event goes back to the caller under "data";
                    // EventListView.onContentResult reads it to replace its list entry.
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    EventContentView.this.data = data;
                    EventContentView.this.setResult(Activity.RESULT_OK, intent);
                    publishProgress(2);
                } catch (TRException e) {
                    // On TRException the field keeps its previous value.
                    handleServerError(e);
                }
                // Returns the field, not the local, so a failed fetch still yields any earlier
                // event.
                return EventContentView.this.data;
            }
        }.execute(dataId);
    }
    
    protected void showContent() {
        if (data == null) {
            finish();
            return;
        }
        // Built once and shared by all instances through the static field.
        if (sdtime1 == null)
        	sdtime1 = new SimpleDateFormat(getResources().getText(R.string.event_content_time_format).toString());
        
        TextView tvTitle = (MarqueeTextView) content.findViewById(R.id.title);
        tvTitle.setText(data.title);
        
        String str;
        Date dt;
        TextView tvStart = (TextView)content.findViewById(R.id.dt_s);
        // A start time that does not parse is shown as the server sent it. The end time below
        // behaves the same.
        try {
        	// The server time is parsed with sdtime and reformatted with the resource pattern.
        	str = new String(data.start_time);
        	dt = sdtime.parse(str);
        	str = sdtime1.format(dt);
        	tvStart.setText(str);
        } catch (ParseException e) {
        	tvStart.setText(data.start_time);
        }
        
        TextView tvEnd = (TextView)content.findViewById(R.id.dt_e);
        try {
        	str = new String(data.end_time);
        	dt = sdtime.parse(str);
        	str = sdtime1.format(dt);
        	tvEnd.setText(str);
        } catch (ParseException e) {
        	tvEnd.setText(data.end_time);
        }
        
        TextView tvPlace = (TextView)content.findViewById(R.id.place);
        String value = data.getPlace();
        // An empty place hides the whole parent row, not just the text view; the awards row below
        // does the same.
        if ("".equals(value))
        	((View)tvPlace.getParent()).setVisibility(View.GONE);
        else
        	tvPlace.setText(value);
        
        TextView tvAward = (TextView)content.findViewById(R.id.award);
        value = data.getAwards(getResources().getText(R.string.event_awards).toString());
        if ("".equals(value))
        	((View)tvAward.getParent()).setVisibility(View.GONE);
        else
        	tvAward.setText(value);

        TextView tvContent = (TextView)content.findViewById(R.id.content);
        tvContent.setText(data.content);
        
        //show signin
        vgSignin = (ViewGroup) content.findViewById(R.id.signin);
        // The click listener is cleared first and set again only when the countdown is shown, so
        // other states are not clickable.
        vgSignin.setOnClickListener(null);
        
        // Text and background stay at these defaults when status is none of "-1", "0" or "1";
        // background 0 removes the background.
        String strSignin = "   ";
        int backgroundSignin = 0;
        boolean isShowTime = false;        
        // When the four remaining-time values sum to zero or less, the status is forced to "-1"
        // whatever the server sent; for example {0,0,0,0} sums to 0 and shows the awarded text.
        int[] nums = data.getFinishTimes();
  	  	if ((nums[0] + nums[1] + nums[2] + nums[3]) <= 0)
  	  		data.status = "-1";
          
        // "-1" shows the award amount, "0" not started, and "1" either the signed count or, if not
        // yet signed, the countdown with text chosen by login state.
        if ("-1".equals(data.status)) {
            strSignin = String.format(getResources().getString(R.string.event_awarded), data.getWardsAmount());
            backgroundSignin = R.drawable.event_detail_awardnum;
        } else if ("0".equals(data.status)) {
            strSignin = getResources().getString(R.string.event_notstart);
            backgroundSignin = R.drawable.event_detail_notstart;
        } else if ("1".equals(data.status)) {
            if ("true".equals(data.is_signin)) {
                strSignin = String.format(getResources().getString(R.string.event_signed), data.signup_number);
                backgroundSignin = R.drawable.event_detail_signegnum;
            } else {
                isShowTime = true;
                if (Global.hasLogin()) {
              	  strSignin = getResources().getString(R.string.event_started);
                } else {
              	  strSignin = getResources().getString(R.string.event_started_unlogin);
                }
                
                backgroundSignin = R.drawable.btn_weibo_repost;
            }
        }
        vgSignin.setBackgroundResource(backgroundSignin);
        
        // The layout must have at least six children: 0 to 4 form the countdown and child 5 holds
        // the status text.
        TextView tvSignin = (TextView) vgSignin.getChildAt(5);
        tvSignin.setText(strSignin);

        if (isShowTime) {        	
        	for (int i = 0; i < 5; i++)
        		vgSignin.getChildAt(i).setVisibility(View.VISIBLE);
            
            // At most one timer per view is created; it fires at once and then every 60,000 ms at
            // a fixed rate.
            if (mUpdateTimer == null) {
                mUpdateTimer = new Timer();
                mUpdateTimer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(MSG_UPDATE);
                        // Lets the task stop itself once doUpdateTime or doSignin has cleared the
                        // field.
                        if (mUpdateTimer == null) {
                            cancel();
                        }
                    }
                }, 0, 1 * 60 * 1000);
            }
            
            vgSignin.setOnClickListener(this);
        } else
        	for (int i = 0; i < 5; i++)
        		vgSignin.getChildAt(i).setVisibility(View.GONE);
    }
    
    protected void onDestroy() {
        // Stops the timer so it no longer posts MSG_UPDATE after the view is gone.
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
        super.onDestroy();
    }
    
    protected void doUpdateTime() {
    	int[] nums = data.getFinishTimes();
    	
    	// An exact zero sum ends the countdown; the null check makes only the first such tick
    	// reload, since later queued ticks see a null timer.
    	if ((nums[0] + nums[1] + nums[2] + nums[3]) == 0) {
    		//时间已结束
    		if (mUpdateTimer != null) {
    			mUpdateTimer.cancel();
    			mUpdateTimer = null;
    			// Setting "-1" covers the case where the reload fails; after a successful reload
    			// showContent's sum check forces "-1" again anyway.
    			data.status = "-1";
    			initContent();
    		}
    	} else {//切换时间
    		// Children 0, 1, 3 and 4 are the digit images; child 2 is left as it is.
    		ImageView ivNum = (ImageView)vgSignin.getChildAt(0);
    		ImageView ivNum2 = (ImageView)vgSignin.getChildAt(1);
    		ImageView ivNum4 = (ImageView)vgSignin.getChildAt(3);
    		ImageView ivNum5 = (ImageView)vgSignin.getChildAt(4);
    		
    		// Example: finish times {0,1,4,5} show the digit images 0, 1, 4 and 5 in those four
    		// slots.
    		ivNum.setImageResource(NUM_PIC[nums[0]]);
    		ivNum2.setImageResource(NUM_PIC[nums[1]]);
    		ivNum4.setImageResource(NUM_PIC[nums[2]]);
    		ivNum5.setImageResource(NUM_PIC[nums[3]]);
    		
    		vgSignin.invalidate();
    	}
    }
    
    /**
     * Not logged in opens a dialog offering login. A session mobile that is not 11 characters
     * sends MSG_GO_BIND_MOBILE to the main handler. Otherwise the sign-in call runs on the calling
     * thread.
     */
    protected void doSignin(View v) {
        try {
            if (!Global.hasLogin()) {
                new AlertDialog.Builder(main).setMessage(R.string.msg_login).setTitle(R.string.confirm)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            main.startActivity(new Intent().setClass(main, LoginActivity.class));
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
                return;
            } else if (Global.session.mobile == null || Global.session.mobile.length() != 11) {
            	main.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
            	return;
            } else {
            	// The distance is truncated to an int and sent as text; it is 0 when there is no
            	// location or the event's coordinates fail to parse.
            	int distance = (int)getDistanceRange();
                EventsApi.doSignin(data.id, distance + "");
                main.doShowInfo(R.string.event_signed_ok);

                // The timer is dropped so that showContent, which only creates one when the field
                // is null, starts a fresh countdown if it is still needed.
                if (mUpdateTimer != null) {
                    mUpdateTimer.cancel();
                    mUpdateTimer = null;
                }
                initContent();
            }
        } catch (TRException e) {
            handleServerError(e);
        }
    }
    
    /**
     * Only cached fixes are read, GPS first and then network, so this can return null and never
     * waits for a new fix.
     */
    protected Location getLocation() {
        LocationManager lm = (LocationManager) this.main.getSystemService(MainActivity.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
    
    /**
     * Any exception, such as a null or non-numeric lat or lon, yields 0.
     */
    protected double getDistanceRange() {
        double distange = 0d;
        Location location = getLocation();
        if (location == null)
            return distange;
        
        try {
            // x holds latitude and y longitude; the event's point is passed first and the device's
            // second.
            double x1 = Double.valueOf(data.lat);
            double y1 = Double.valueOf(data.lon);
            
            double x2 = location.getLatitude();  //Location 的Longitude和Latitude，从Location获得
            double y2 = location.getLongitude();
            
            distange = GPSUtil.calcDistance(x1, y1, x2, y2);
                    
            return distange;
        } catch (Exception e) {
        	return distange;
        }
    }

}
