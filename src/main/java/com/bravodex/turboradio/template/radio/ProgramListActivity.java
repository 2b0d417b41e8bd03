/*
 * Shows the radio program list on a screen where the user can cycle an alarm setting per program,
 * and highlights the program now on air. onCreate builds the list from the cached program list,
 * loading it from ProgramApi only when the cache is empty. It then starts a timer that asks for
 * the current program at once and every 30 seconds. Each poll result goes to onHandleMessage,
 * whose update step animates the old and new highlighted rows and then refreshes the list. Alarm
 * edits are kept in a copy of Global.programAlarm and written back to Global and the cache in
 * onPause.
 */
package com.bravodex.turboradio.template.radio;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.ProgramApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProgramListActivity extends TRActivity {

	protected ListView lvProgram;
	protected ProgramListAdapter programAdapter;
	protected View btnConfirm, btnClose; 
	
	protected List<Program> programs;
	/**
	 * Runs doUpdate on its own background thread; onDestroy cancels and clears it so polling stops
	 * with the screen.
	 */
	protected Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.program_list);
		
		initViewObj();
		initProgramList();

		// A delay of 0 fetches the current program at once, and a period of 30000 ms repeats the
		// fetch every 30 seconds.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				doUpdate();
			}
		}, 0, 30000);
	}

	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}


	protected void initViewObj() {
		btnClose = findViewById(R.id.close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
	}
	
	protected void initProgramList() {
		lvProgram = (ListView) findViewById(R.id.list);
		lvProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				programAdapter.setAlarm(position);
			}
		});
		
		// The list is fetched once and kept in mCache, so reopening the screen reuses it. On a
		// server error the error is reported and no adapter is set.
		if (mCache.programList == null) {
			try {
				mCache.programList = ProgramApi.getList();
			} catch (TRException e) {
				handleServerError(e);
				return;
			}
		}
		programs = mCache.programList;
		
		// The adapter edits a clone rather than Global.programAlarm itself, so changes reach the
		// global map only when onPause copies them back.
		HashMap<String, Integer> alarms = 
            Global.programAlarm==null ? new HashMap<String, Integer>() : 
                (HashMap<String, Integer>) Global.programAlarm.clone();
        programAdapter = new ProgramListAdapter(programs, alarms);
        // The program passed by RadioView as the "current" extra is highlighted before the first
        // poll returns.
        Program current = (Program) getIntent().getSerializableExtra("current");
        programAdapter.setHotIndex(current);
        
		lvProgram.setAdapter(programAdapter);
	}

	protected void doClose() {
		finish();
	}
	
	@Override
	protected void onPause() {
		if (programAdapter != null) {
			try {
				// Alarms are saved on every pause, not only on close; any failure while saving is
				// swallowed so the pause still completes.
				Global.programAlarm = programAdapter.getAlarms();
				mCache.setProgramAlarm(Global.programAlarm);
			}catch (Exception e) {
				// ignore
			}
		}
		super.onPause();
	}
	
	
	// -- handle program update -----------------------------
	//
	protected static final int MSG_UPDATE = 10;
	protected static final int MSG_NOTIFY = 11;
	
	protected Program mCurrent;
	
	
	protected void doUpdate() {
		try {
			// Runs on the timer thread, so it only stores the first entry of the current-program
			// result and posts MSG_UPDATE; the views are changed later in onHandleMessage. A
			// failed request leaves mCurrent and the highlight unchanged until the next poll.
			mCurrent = ProgramApi.getCurrent()[0];
			handler.sendEmptyMessage(MSG_UPDATE);
		}catch (TRException e) {
			// just ignore
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}else if (MSG_NOTIFY == msg.what) {
			programAdapter.notifyDataSetChanged();
		}
		super.onHandleMessage(msg);
	}

	/**
	 * Loaded on the first update and reused. anim1 plays on the row losing the highlight and anim2
	 * on the row gaining it.
	 */
	Animation anim1, anim2;
	
	protected void doUpdateUI() {
		if (anim1 == null) {
			anim1 = AnimationUtils.loadAnimation(this, R.anim.program_1);
		}
		if (anim2 == null) {
			anim2 = AnimationUtils.loadAnimation(this, R.anim.program_2);
		}
		if (programAdapter != null) {
			Program prev = programAdapter.getHotIndex();
			programAdapter.setHotIndex(mCurrent);
			
			// p1 is the row of the previous highlight and p2 the row of the new one, with -1
			// meaning not in the list. Equal values, as when the program is unchanged, skip the
			// animation.
			int p1 = -1, p2 = -1;
			for (int i=0; i<programAdapter.getCount(); i++) {
				if (prev != null && prev.equals(
						programAdapter.getItem(i))) {
					p1 = i;
				}
				if (mCurrent != null && mCurrent.equals(
						programAdapter.getItem(i))) {
					p2 = i;
				}
			}
			
			if (p1 != p2) {
				final int pos1 = lvProgram.getFirstVisiblePosition();
				final int pos2 = lvProgram.getLastVisiblePosition();
				// Only rows on screen have child views, and ListView children are indexed from the
				// first visible row: with first visible position 5, the row at p1 = 7 is child 2.
				if (p1 >= pos1 && p1 <= pos2) {
					View vp = lvProgram.getChildAt(p1 - pos1);
					final View v = vp.findViewById(R.id.bg_anim);
					v.setVisibility(View.VISIBLE);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							// The old row's highlight background is hidden once its animation
							// ends.
							v.setVisibility(View.GONE);
						}
					});
					v.startAnimation(anim1);
				}
				if (p2 >= pos1 && p2 <= pos2) {
					View vp = lvProgram.getChildAt(p2 - pos1);
					final View v = vp.findViewById(R.id.bg_anim);
					anim2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							v.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							// After the new row has animated in, MSG_NOTIFY redraws the rows so
							// that getView sets the highlight from the adapter's mCurrent.
							handler.sendEmptyMessage(MSG_NOTIFY);
						}
					});
					v.startAnimation(anim2);
				}
			}
		}
	}
	
}
