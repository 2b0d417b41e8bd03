/*
 * Lists events in a pull-to-refresh list and opens one in EventContentView when tapped.
 * initContent builds the list view and adapter, starts a refresh, and starts a one-minute timer
 * that posts MSG_UPDATE_TIME so the adapter redraws its rows. A refresh fetches the list on a
 * worker thread into eventlist and posts MSG_UPDATE, which gives it to the adapter on the handler
 * thread. A tapped row becomes the adapter's hot index, and when the detail view returns RESULT_OK
 * the event at that index is replaced with the returned one. doSignin signs in to a row's event in
 * the background, using the distance from the last known location.
 */
package com.branoren.turboradio.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Event;
import com.branoren.turboradio.api.EventsApi;
import com.branoren.turboradio.common.GPSUtil;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EventListView extends MainContentView {
	protected final static int MSG_UPDATE = 102;
	protected final static int MSG_UPDATE_TIME = 103;
	protected final static int REQ_UPDATEEVENT = 100;
    protected final static int BACKGROUND = 1;
    protected final static boolean TOP=true;

	protected EventAdapter eventadapter;
	protected List<Event> eventlist;
	protected AutoGetMoreListView lvContent;

	/**
	 * Kept apart from main and passed to EventAdapter.
	 */
	public MainActivity context = null;

	public EventListView(MainActivity context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	@Override
	protected void initContent() {

		lvContent = new AutoGetMoreListView(main);
		lvContent.setHideGetMore(true);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
		lvContent.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				doRefresh();
			}

		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {

			@Override
			public void onGetMore() {
				doMore();
				// doMore does nothing, so the get-more request finishes at once.
				lvContent.getMoreFinished();
			}

		});
		setContentView(lvContent);

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run one ahead of adapter indexes; e.g. position 3 opens item 2,
				// while position 0 gives -1 and is ignored.
				int index = position - 1;
				if (index < 0 || index > eventadapter.getCount() - 1)
					return;
				// The hot index is kept so onContentResult knows which row to replace.
				eventadapter.setHotIndex(index);
				eventadapter.notifyDataSetChanged();
				doShow((Event) eventadapter.getItem(index));
			}

		});

		eventlist = new ArrayList<Event>();
		eventadapter = new EventAdapter(this, eventlist, context);
		lvContent.setAdapter(eventadapter);
		lvContent.startRefresh();

		// initContent runs on every resume, so the previous timer is cancelled before a new one
		// replaces it; the list and adapter are rebuilt too.
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
		}
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// This only redraws the rows each minute; no data is fetched.
				handler.sendEmptyMessage(MSG_UPDATE_TIME);
			}
		}, 0, 60000);
	}

	protected Timer mUpdateTimer;

	@Override
	protected void onDestroy() {
		if (this.mUpdateTimer != null) {
			this.mUpdateTimer.cancel();
			this.mUpdateTimer = null;
		}
		super.onDestroy();
	}

	protected void doRefresh() {
		new Thread(new Runnable() {
			// The fetch runs off the UI thread; doUpdate hands the result to the handler.
			public void run() {
				doUpdate();
			}
		}).start();
	}

	protected void doMore() {
	}

	protected void doUpdate() {
		try {
			// The field is replaced on the worker thread; the adapter sees the new list only when
			// MSG_UPDATE is handled.
			this.eventlist = EventsApi.getList();
			lvContent.refreshFinished(true);
			handler.sendEmptyMessage(MSG_UPDATE);
		} catch (TRException e) {
			lvContent.refreshFinished(false);
			handleServerError(e);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			this.doUpdateUI();
		} else if (MSG_UPDATE_TIME == msg.what && this.eventadapter != null) {
			this.eventadapter.notifyDataSetChanged();
		}
		// Both codes are also passed on to the superclass.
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

	public void doSignin(final int pos) {
		// The dialog is dismissed on the worker thread after either success or a server error.
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Event data = eventlist.get(pos);
					int distance = (int) getDistanceRange(data);
					EventsApi.doSignin(data.id, distance + "");
					// Setting the flag locally lets the redraw show the signed state without
					// fetching again.
					data.is_signin = "true";
					main.doShowInfo(R.string.event_signed_ok);
					handler.sendEmptyMessage(MSG_UPDATE);
				} catch (TRException ex) {
					handleServerError(ex);
				}
				pd.dismiss();
			}
		}).start();
	}

	protected Location getLocation() {
		LocationManager mgr = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	protected double getDistanceRange(Event data) {
		double distance = 0;
		Location location = getLocation();
		// With no location the distance stays 0, and the catch below also leaves 0 when the
		// coordinates fail to parse.
		if (location == null) {

		} else {
			try {
				double lat = Double.valueOf(data.lat);
				double lng = Double.valueOf(data.lon);
				distance = GPSUtil.calcDistance(lat, lng, location.getLatitude(), location.getLongitude());
			} catch (Exception ex) {
			}
		}
		return distance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initContent();
	}

	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		if (REQ_UPDATEEVENT == requestCode && Activity.RESULT_OK == resultCode) {
			int pos = eventadapter.getHotIndex();
			// A result whose hot index is outside the current list is dropped.
			if (pos < 0 || pos >= eventadapter.getCount())
				return;
			Event item = (Event) data.getSerializableExtra("data");
			// Removing and then inserting at the same index keeps the order; e.g. in a five-item
			// list, pos 2 is swapped in place.
			eventlist.remove(pos);
			eventlist.add(pos, item);
			handler.sendEmptyMessage(MSG_UPDATE);
		}
		super.onContentResult(requestCode, resultCode, data);
	}
}
