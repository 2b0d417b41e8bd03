/*
 * Lists events in an AutoGetMoreListView and opens the tapped one in EventContentView. Each resume
 * rebuilds the list, adapter and a one-minute timer; the refresh listener runs doUpdate on a new
 * thread, which fetches EventsApi.getList into eventlist and posts MSG_UPDATE so doUpdateUI pushes
 * it to the adapter. The timer's MSG_UPDATE_TIME only redraws the rows. The adapter's hot index
 * remembers which row was opened, so onContentResult can swap in the updated event returned by the
 * detail view.
 */
package com.bravodex.turboradio.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Event;
import com.bravodex.turboradio.api.EventsApi;
import com.bravodex.turboradio.common.GPSUtil;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EventListView extends MainContentView {
    protected final static int BACKGROUND = 1;
    
    protected AutoGetMoreListView lvContent;
    protected List<Event> eventlist;
    protected EventAdapter eventadapter;
    /**
     * The activity passed in; it is also handed to the adapter.
     */
    public MainActivity context = null;
    
    protected static final int REQ_UPDATEEVENT = 100;
    protected static final int MSG_UPDATE = 102;
    protected static final int MSG_UPDATE_TIME = 103;
    protected Timer mUpdateTimer;

    protected static final boolean TOP = true;

    public EventListView(MainActivity context, Intent intent) {
        super(context, intent);
        this.context = context;
    }

    /**
     * Called on every resume; it replaces the list view, the adapter and the list, dropping what
     * was shown before.
     */
    protected void initContent() {
        lvContent = new AutoGetMoreListView(main);
        lvContent.setHideGetMore(true);
        lvContent.setFadingEdgeLength(0);
        lvContent.setId(R.id.list);
        lvContent.setCacheColorHint(Color.TRANSPARENT);
        lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
        lvContent.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                doRefresh();
            }
        });
        lvContent.setOnGetMoreListener(new OnGetMoreListener() {
            // doMore does nothing, so the request is marked finished at once; get-more is also
            // hidden.
            public void onGetMore() {
                doMore();
                lvContent.getMoreFinished();
            }
        });

        setContentView(lvContent);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) {
                // List positions run one ahead of adapter indexes, so position 1 opens item 0;
                // taps outside the adapter's range are ignored.
                int pos = position -1;
                if (pos < 0 || pos > (eventadapter.getCount()-1))
                    return;
                
                // Records the opened row so onContentResult knows which entry to replace.
                eventadapter.setHotIndex(pos);
                eventadapter.notifyDataSetChanged();
                doShow((Event)eventadapter.getItem(pos));
            }
        });
        eventlist = new ArrayList<Event>();
        eventadapter = new EventAdapter(this, eventlist, context);
        lvContent.setAdapter(eventadapter);
        lvContent.startRefresh();
        // Cancels the timer from an earlier resume so that only one keeps posting.
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
        mUpdateTimer = new Timer();
        // Fixed-delay schedule: first tick at once, then every 60,000 ms after the previous one.
        mUpdateTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }, 0, 1 * 60 * 1000);
    }

    protected void onDestroy() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        super.onDestroy();
    }

    protected void doRefresh() {
        // The fetch runs on its own thread so the caller is not blocked.
        new Thread(new Runnable() {
            public void run() {
                doUpdate();
            }
        }).start();
    }

    protected void doMore() {
    }

    protected void doUpdate() {

        try {
            // The field is replaced by the new list; the adapter only sees it once MSG_UPDATE
            // reaches doUpdateUI.
            eventlist = EventsApi.getList();
            lvContent.refreshFinished(true);
            handler.sendEmptyMessage(MSG_UPDATE);
        } catch (TRException e) {
            // On failure the old list stays in place.
            lvContent.refreshFinished(false);
            handleServerError(e);
        }
    }

    protected void onHandleMessage(Message msg) {
        if (MSG_UPDATE == msg.what) {
            doUpdateUI();
        } else if (MSG_UPDATE_TIME == msg.what) {
            if (eventadapter != null)
                eventadapter.notifyDataSetChanged();
        }
        // Both codes are also passed on to the base class.
        super.onHandleMessage(msg);
    }

    protected void doUpdateUI() {
        eventadapter.setEvents(eventlist);
        eventadapter.notifyDataSetChanged();
    }

    protected void doShow(Event item) {
        Intent intent = new Intent();
        intent.putExtra("icon", currentIcon);
        intent.putExtra("data", item);
        main.startContentViewForResult(EventContentView.class, intent, REQ_UPDATEEVENT);
    }
    
    /**
     * pos indexes eventlist; on success the entry is marked signed locally rather than fetched
     * again, and the dialog is dismissed whether the call succeeds or throws TRException.
     */
    public void doSignin(final int pos) {
    	final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Event item = eventlist.get(pos);
                    int distance = (int)getDistanceRange(item);
                    EventsApi.doSignin(item.id, distance + "");
                    item.is_signin = "true";
                    main.doShowInfo(R.string.event_signed_ok);
                    handler.sendEmptyMessage(MSG_UPDATE);
                } catch (TRException e) {
                    handleServerError(e);
                }
                pd.dismiss();
            }
        }).start();
    }
    
    /**
     * Only cached fixes are read, GPS first and then network; the result may be null.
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
     * Returns 0 when there is no location or when parsing the event's lat or lon throws.
     */
    protected double getDistanceRange(Event data) {
        double distange = 0d;
        Location location = getLocation();
        if (location == null)
            return distange;
        
        try {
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

    protected void onResume() {
        super.onResume();
        initContent();
    }

    protected void onContentResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this view's detail request is handled; the returned event
        // replaces the entry at the hot index, and an index outside the adapter's range leaves the
        // list unchanged.
        if ((REQ_UPDATEEVENT == requestCode) && (Activity.RESULT_OK == resultCode)) {
            int curPos = eventadapter.getHotIndex();
            if (curPos < 0 || curPos >= eventadapter.getCount())
                return;
            Event result = (Event) data.getSerializableExtra("data");
            eventlist.remove(curPos);
            eventlist.add(curPos, result);
            
            handler.sendEmptyMessage(MSG_UPDATE);
        }
        super.onContentResult(requestCode, resultCode, data);
    }

}
