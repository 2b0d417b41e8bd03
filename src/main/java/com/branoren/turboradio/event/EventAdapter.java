/*
 * Builds list rows for events. Each row shows the title, time and place, a status image, and four
 * digit images taken from getFinishTimes. The row at hotIndex is highlighted. Each row's sign-in
 * area is tagged with its event id. onClick looks that id up in events and then either calls
 * EventListView.doSignin with the event's position or sends MSG_GO_BIND_MOBILE to MainActivity's
 * handler.
 */
package com.branoren.turboradio.event;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Event;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventAdapter extends BaseAdapter implements OnClickListener {

	protected EventListView mEventListView;
	protected List<Event> events;
	
	/**
	 * Digit images 0 to 9, indexed directly by each value from getFinishTimes, so each value must
	 * be in the range 0 to 9.
	 */
	protected static final int NUM_PIC[] = new int[]{R.drawable.event_number_0, R.drawable.event_number_1, R.drawable.event_number_2, R.drawable.event_number_3, R.drawable.event_number_4, R.drawable.event_number_5, R.drawable.event_number_6, R.drawable.event_number_7, R.drawable.event_number_8, R.drawable.event_number_9};
	
	protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private MainActivity context = null;
	
	public EventAdapter(EventListView eventListView, List<Event> events, MainActivity context) {
		this.mEventListView = eventListView;
		this.events = events;
		this.context = context;
	}
	
	/**
	 * This only replaces the list reference; no change notification is sent.
	 */
	public void setEvents(List<Event> events) {
		this.events = events;
	}
	
	public List<Event> getEvents() {
		return events;
	}
	
	public int getCount() {
		return this.events.size();
	}

	public Object getItem(int position) {
		return this.events.get(position);
	}

	/**
	 * The id is the position, so it changes whenever the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	private int hotIndex = -1;
	
	public int getHotIndex() {
		return hotIndex;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.event_item, null);
		}
		// The shared list time format is built once from a string resource, when the first row is
		// drawn.
		if(Event.sdtime1 == null) {
			Event.sdtime1 = new SimpleDateFormat(parent.getResources().getText(R.string.event_list_time_format).toString());
		}
		final Event event = events.get(position);
		String eventId = (String)convertView.getTag();
		TextView title = (TextView)convertView.findViewById(R.id.title);
		TextView stime = (TextView)convertView.findViewById(R.id.time);
		ImageView itime = (ImageView)convertView.findViewById(R.id.itime);
		TextView place = (TextView)convertView.findViewById(R.id.place);
		ImageView iplace = (ImageView)convertView.findViewById(R.id.iplace);
		
		title.setText(event.title);
		stime.setText(String.format(stime.getResources().getText(R.string.event_time).toString(), event.getListTime()));
		
		place.setText(String.format(stime.getResources().getText(R.string.event_place).toString(), event.place));
		
		
		
		ImageView img = (ImageView)convertView.findViewById(R.id.event_item_btn);
		
		// The button's parent is the click target; its tag holds the event id that onClick uses to
		// find the event again.
		View vSignin = (View)img.getParent();
		vSignin.setTag(event.id);
		vSignin.setOnClickListener(this);
		
		// Status "1": a signed-in event shows the signed image and no digits; otherwise the image
		// depends on login, and times of {0,1,2,5} show the digits 0, 1, 2, 5.
		if("1".equals(event.status)) {
			if("true".equals(event.is_signin)){
				img.setImageResource(R.drawable.event_list_btn_signed);
				convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
			}
			else {
				if(Global.hasLogin()) {
					img.setImageResource(R.drawable.event_list_btn_nosign);
				}
				else {
					img.setImageResource(R.drawable.evnet_jinxingzhong);
				}
				int []times = event.getFinishTimes();
				if(times[0] + times[1] + times[2] + times[3] > 0) {
					ImageView numview = (ImageView)convertView.findViewById(R.id.event_item_btn_1);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[0]]);
					numview = (ImageView)convertView.findViewById(R.id.event_item_btn_2);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[1]]);
					numview = (ImageView)convertView.findViewById(R.id.event_item_btn_3);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[2]]);
					numview = (ImageView)convertView.findViewById(R.id.event_item_btn_4);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[3]]);
				}
				else {
					// When the four values add up to zero or less, the event is set to "-1" in
					// place, so the check below draws it as ended and onClick later sees that
					// status.
					event.status = "-1";
				}
			}
		}
		
		// Statuses "0" and "-1" set the not-started or ended image and hide the digits; any status
		// other than "0", "1" and "-1" leaves these views unchanged.
		if("0".equals(event.status)) {
			img.setImageResource(R.drawable.event_list_btn_nostart);
			convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
		}
		else if("-1".equals(event.status)) {
			img.setImageResource(R.drawable.event_list_btn_end);
			convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
			convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
		}
		
		
		
		convertView.setTag(event.id);
		
		// The title color, time and place colors, their icons and the row background all switch
		// together when position equals hotIndex.
		ColorStateList csl = convertView.getResources().getColorStateList(position == hotIndex ? R.color.text_hot : R.color.color_text);
		title.setTextColor(csl);
		
		int cGray = parent.getResources().getColor(R.color.text_gray);
		int cWhite = parent.getResources().getColor(R.color.text_white);
		stime.setTextColor(position == hotIndex ? cWhite : cGray);
		place.setTextColor(position == hotIndex ? cWhite : cGray);
		
		itime.setImageResource(position == hotIndex ? R.drawable.event_list_time_selected : R.drawable.event_list_time);
		iplace.setImageResource(position == hotIndex ? R.drawable.event_list_place_selected : R.drawable.event_list_place);

		convertView.findViewById(R.id.event_item).setBackgroundResource(position == hotIndex ? R.drawable.bg_selected : R.drawable.list_item);
		
		return convertView;
	}

	public void onClick(View v) {
		// Only String tags are handled; any other tag returns without action.
		Object tag = v.getTag();
		int index = -1;
		if(tag instanceof String) {
			String eventId = (String)tag;
			Event event = null;
			
			// index starts at -1 and rises with each event, so a match at the third event leaves
			// it at 2; an id that is no longer in the list does nothing.
			for(Event e : this.events) {
				index ++;
				if(eventId.equals(e.id)) {
					event = e;
					break;
				}
			}
			
			if(event == null) {
				return;
			}
		}
		else {
			return;
		}
		
		Event event = this.events.get(index);
		
		// Only events with status "1" that are not yet signed in respond, and only when the user
		// is logged in.
		if("1".equals(event.status)) {
			
			if("true".equals(event.is_signin)){
				//已签到，不处理
			}
			else {
				if(Global.hasLogin()) {
					// Sign-in runs only for a logged-in user with an 11-character mobile;
					// otherwise MSG_GO_BIND_MOBILE goes to the activity's handler.
					if(Global.session.mobile != null && Global.session.mobile.length() == 11) {
						this.mEventListView.doSignin(index);
					}
					else {
						context.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
					}
				}
			}
		}
		
	}
}
