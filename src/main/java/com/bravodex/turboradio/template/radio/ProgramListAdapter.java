/*
 * Turns the program list into list rows. Each row's alarm icon comes from a map of program id to
 * alarm level, and a highlight background appears on the row equal to the current program.
 * setAlarm edits the map passed in directly and getAlarms returns that same map, so the caller
 * sees every change.
 */
package com.bravodex.turboradio.template.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Program;

import java.util.HashMap;
import java.util.List;

public class ProgramListAdapter extends BaseAdapter {

	private List<Program> data;
	/**
	 * Holds only levels 1 and 2; a missing key means level 0, no alarm.
	 */
	private HashMap<String, Integer> alarms;
	protected Program mCurrent;
	
	public ProgramListAdapter(List<Program> data, HashMap<String, Integer> alarms) {
		this.data = data;
		this.alarms = alarms;
	}
	
	public HashMap<String, Integer> getAlarms() {
		return alarms;
	}
	
	public void setHotIndex(Program current) {
        // Null-safe comparison that assigns only when the new program differs from the stored one,
        // including a change to or from null.
        if (mCurrent==null ? (current != null) : !mCurrent.equals(current)) {
            mCurrent = current;
        }
	}
	
	public Program getHotIndex() {
	    return mCurrent;
	}
	
	public void setAlarm(int idx) {
		int alarm = 0;
		Program p = data.get(idx);
		if (alarms.containsKey(p.id)) {
			alarm = alarms.get(p.id).intValue();
		}
		// Cycles the tapped program's level from 0 to 1 to 2 and back to 0. At level 2, (2 + 1) %
		// 3 = 0, so the key is removed rather than stored as 0.
		alarm = (alarm + 1) % 3;
		if (alarm == 0) {
			alarms.remove(p.id);
		}else {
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
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Program program = data.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.program_list_item, null);
		}

		View vAnim = convertView.findViewById(R.id.bg_anim);
		ImageView ivAlert = (ImageView) convertView.findViewById(R.id.program_alert);
		TextView tvTime = (TextView) convertView.findViewById(R.id.program_time);
		TextView tvName = (TextView) convertView.findViewById(R.id.program_name);

		int alarm = 0;
		if (alarms.containsKey(program.id)) {
			alarm = alarms.get(program.id).intValue();
		}
		switch (alarm) {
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
		// The host text is added after a dash only when it is not empty, giving "name - host" or
		// just "name".
		if (!"".equals(host)) {
			host = " - " + host;
		}
		tvName.setText(program.name + host);
		
		// A recycled row may still carry an animation started by doUpdateUI, so the animation is
		// cleared before the visibility is set from mCurrent.
		vAnim.clearAnimation();
		vAnim.setVisibility(program.equals(mCurrent) ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

}
