/*
 * Supplies the program list rows and holds two pieces of per-list state: an alarm level per
 * program id and the hot program to highlight. ProgramListActivity changes these through setAlarm
 * and setHotIndex, and getView reads them every time a row is drawn. getAlarms returns the same
 * map object, not a copy.
 */
package com.branoren.turboradio.template.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Program;

import java.util.HashMap;
import java.util.List;

public class ProgramListAdapter extends BaseAdapter {
	private List<Program> data;
	private HashMap<String, Integer> alarms;
    
    /**
     * The highlighted program, compared with equals in getView.
     */
    protected Program mCurrent;
    
    public ProgramListAdapter(List<Program> data, HashMap<String, Integer> alarms) {
    	this.data = data;
    	this.alarms = alarms;
    }
    
    public HashMap<String, Integer> getAlarms() {
    	return alarms;
    }
    
    public void setHotIndex(Program current) {    	
    	// Null-aware comparison, so the field ends up equal to current whether or not it changed.
    	if ((mCurrent == null) ? (current != null) : !mCurrent.equals(current))	{
    		mCurrent = current;
    	}
    }
    
    public Program getHotIndex() {
    	return mCurrent;
    }
    
    public void setAlarm(int idx) {
    	Program p = data.get(idx);
    	
    	int alarm = 0;
    	if (alarms.containsKey(p.id)) {
    		alarm = alarms.get(p.id);
    	}
    	
    	// Cycles the level 0 → 1 → 2 → 0. A stored 2 gives (2 + 1) % 3 = 0, so the key is removed,
    	// and the map never holds a 0.
    	alarm = (alarm + 1) % 3;
    	if (alarm == 0) {
    		alarms.remove(p.id);
    	} else {
    		alarms.put(p.id, alarm);
    	}
    	
    	notifyDataSetChanged();
    }    
    
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change if the list order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	Program program = data.get(position);
    	
    	if (convertView == null) {
    		// Recycled rows keep their old state, so every view below is reset on each call. This
    		// is why the default case hides the icon.
    		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_item, null);
    	}
    	
    	View vAnim = convertView.findViewById(R.id.bg_anim);
    	ImageView       ivAlert = (ImageView) convertView.findViewById(R.id.program_alert);
    	TextView		tvTime = (TextView) convertView.findViewById(R.id.program_time);
    	TextView		tvName = (TextView) convertView.findViewById(R.id.program_name);
    	
    	int alarm = 0;
    	if (alarms.containsKey(program.id)) {
    		alarm = alarms.get(program.id);
    	}
    	switch(alarm) {
    		case 1:
    			ivAlert.setImageResource(R.drawable.program_alarm);
    			ivAlert.setVisibility(View.VISIBLE);
    			break;
    		case 2:
    			ivAlert.setImageResource(R.drawable.program_alarm_2);
    			ivAlert.setVisibility(View.VISIBLE);
    			break;
			default:
    			ivAlert.setImageResource(R.drawable.program_alarm);
    			ivAlert.setVisibility(View.INVISIBLE);
    			break;
    	}
    	
    	tvTime.setText(Program.getLocalTime(program.start_time));
    	
    	String host = program.getHostDesc();
    	// Adds the separator only for a non-empty host; "Jazz" with host "DJ" becomes "Jazz - DJ".
    	if (!"".equals(host)) {
    		host = " - " + host;
    	}
    	
    	tvName.setText(program.name + host);
        
        // Stops any animation left from doUpdateUI on a recycled row before its visibility is set.
        vAnim.clearAnimation();
        vAnim.setVisibility(program.equals(mCurrent) ? View.VISIBLE : View.GONE);
        
        return convertView;
    }
}
