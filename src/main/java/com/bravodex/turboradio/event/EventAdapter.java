/*
 * Shows a list of Event objects as rows with title, time and place, plus a sign-in button whose
 * image follows the event's status, its sign-in flag and the login state. Running events that are
 * not signed in also show four digit images taken from getFinishTimes. When all four digits are
 * zero, the event's status is rewritten to "-1" and the row is drawn as ended. The row at hotIndex
 * uses highlighted colors and background. A tap on the button area finds the event by id and
 * either starts sign-in through EventListView or asks MainActivity to bind a mobile number.
 */
package com.bravodex.turboradio.event;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Event;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventAdapter extends BaseAdapter implements View.OnClickListener{
	protected List<Event> events;
	protected EventListView mEventListView;
    /**
     * Digit images indexed by value, so each entry from getFinishTimes must lie in 0 to 9 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    protected static final int[] NUM_PIC={R.drawable.event_number_0,R.drawable.event_number_1,R.drawable.event_number_2,R.drawable.event_number_3,R.drawable.event_number_4,R.drawable.event_number_5,R.drawable.event_number_6,R.drawable.event_number_7,R.drawable.event_number_8,R.drawable.event_number_9};
	protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private MainActivity context=null;
	public EventAdapter(EventListView eventListView,List<Event> events,MainActivity context) {
		this.mEventListView = eventListView;
		this.events = events;
		this.context=context;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}
	public List<Event> getEvents() {
		return events;
	}

	public int getCount() {
		return events.size();
	}

	public Object getItem(int position) {
		return events.get(position);
	}

	/**
	 * Ids are positions, so they shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * -1 means no row is highlighted, since no position is negative.
	 */
	private int hotIndex=-1;
	public int getHotIndex() {
		return hotIndex;
	}
	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the images and visibility set for its previous event, which is why
		// the branches below hide or show the digit views explicitly.
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.event_item, null);
		}
		// The row time format comes from a string resource. It is created once, on the first row
		// drawn, into a static field of Event.
		if(Event.sdtime1==null){
				Event.sdtime1=new SimpleDateFormat(parent.getResources().getText(R.string.event_list_time_format).toString());
		}
		Event event = events.get(position);
		String tag =(String) convertView.getTag();
		
		TextView title=(TextView)convertView.findViewById(R.id.title);
		TextView stime=(TextView)convertView.findViewById(R.id.time);
		ImageView itime=(ImageView)convertView.findViewById(R.id.itime);
		TextView place=(TextView)convertView.findViewById(R.id.place);
		ImageView iplace=(ImageView)convertView.findViewById(R.id.iplace);
		
		title.setText(event.title);
		stime.setText(String.format(stime.getResources().getText(R.string.event_time).toString(),event.getListTime()));
		place.setText(String.format(stime.getResources().getText(R.string.event_place).toString(),event.place));
		
		ImageView img=(ImageView)convertView.findViewById(R.id.event_item_btn);
		// The id tag and click listener go on the button's parent view, so a tap anywhere in that
		// area reaches onClick with the event id.
		View vSignin=(View)img.getParent();
		vSignin.setTag(event.id);
		vSignin.setOnClickListener(this);
		// For status "1", is_signin "true" shows the signed image and hides the digits. Otherwise
		// the image depends on Global.hasLogin, and the digits show the remaining time.
		if("1".equals(event.status)){
			if("true".equals(event.is_signin)){
				img.setImageResource(R.drawable.event_list_btn_signed);
				convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
			}else{
				if(Global.hasLogin()){
					img.setImageResource(R.drawable.event_list_btn_nosign);
				}else{
					img.setImageResource(R.drawable.evnet_jinxingzhong);
				}
				// remaining time shown as four digit images; none left means the event has ended
				int[] times =event. getFinishTimes();
				// For times {0,1,2,5} the sum 8 is positive, so the four views show images 0, 1, 2
				// and 5 in order.
				if(times[0]+times[1]+times[2]+times[3]>0){
					ImageView numview=(ImageView)convertView.findViewById(R.id.event_item_btn_1);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[0]]);
					
					numview=(ImageView)convertView.findViewById(R.id.event_item_btn_2);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[1]]);
					
					numview=(ImageView)convertView.findViewById(R.id.event_item_btn_3);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[2]]);
					
					numview=(ImageView)convertView.findViewById(R.id.event_item_btn_4);
					numview.setVisibility(View.VISIBLE);
					numview.setImageResource(NUM_PIC[times[3]]);
				}else{
					// Changing the status here lets the "-1" branch below draw this row as ended
					// in the same pass. onClick then no longer treats the event as open for
					// sign-in.
					event.status="-1";
				}
			}
		}
			// This is not an else of the block above, so it also catches the "-1" just set. Other
			// status values leave a recycled row's button and digit images as they were.
			if("0".equals(event.status)){
				img.setImageResource(R.drawable.event_list_btn_nostart);
				convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
			}else if("-1".equals(event.status)){
				img.setImageResource(R.drawable.event_list_btn_end);
				convertView.findViewById(R.id.event_item_btn_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.event_item_btn_4).setVisibility(View.GONE);
			}
			convertView.setTag(event.id);
		// The hot row uses text_hot for the title, white for time and place, the selected icons
		// and bg_selected. Other rows use the normal resources.
		ColorStateList csl=convertView.getResources().getColorStateList(position==hotIndex?R.color.text_hot:R.color.color_text);
		title.setTextColor(csl);
		int cGray=parent.getResources().getColor(R.color.text_gray);
		int cWhite=parent.getResources().getColor(R.color.text_white);
		stime.setTextColor(position==hotIndex?cWhite:cGray);
		place.setTextColor(position==hotIndex?cWhite:cGray);
		itime.setImageResource(position==hotIndex?R.drawable.event_list_time_selected:R.drawable.event_list_time);
		iplace.setImageResource(position==hotIndex?R.drawable.event_list_place_selected:R.drawable.event_list_place);
		convertView.findViewById(R.id.event_item).setBackgroundResource(position==hotIndex?R.drawable.bg_selected:R.drawable.list_item);
		return convertView;
	}
	
	/**
	 * v is the parent view tagged with the event id in getView. Taps on views without a String tag
	 * are ignored.
	 */
	public void onClick(View v) {
		Object tag=v.getTag();
	if(tag==null || !(tag instanceof String))return;
		String id=(String)tag;
		Event event=null;
		int pos=-1;
		// pos ends at the index of the first event with a matching id. With no match, event stays
		// null and the tap does nothing.
		for(Event e:this.events){
			pos++;
			if(id.equals(e.id)){
				event=e;break;
			}
		}
			// Sign-in goes ahead only for status "1", not yet signed in, with a logged-in user.
			if (event!=null && "1".equals(event.status) && !"true".equals(event.is_signin) && Global.hasLogin()) {
				// A mobile number that is missing or not 11 characters long sends MSG_GO_BIND_MOBILE
				// to the activity's handler instead of signing in.
				if (Global.session.mobile==null || Global.session.mobile.length()!=11) {
					context.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
				} else {
				// pos is the event's index in this adapter's list.
				mEventListView.doSignin(pos);
			}
		}
	}

}
