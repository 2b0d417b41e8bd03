/*
 * Shows the program schedule in a list and keeps the "now playing" row marked, checking the server
 * for the current program every 30 seconds. The list comes from mCache and is fetched with
 * ProgramApi.getList only when the cache is empty. The adapter gets a shallow copy of
 * Global.programAlarm, so alarm edits stay local until onPause writes them back to Global and the
 * cache. The timer thread only fetches data and sends MSG_UPDATE through handler. onHandleMessage
 * then runs doUpdateUI, and the end of the second animation sends MSG_NOTIFY to redraw the rows.
 */
package com.branoren.turboradio.template.radio;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.ProgramApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProgramListActivity extends TRActivity {
	protected View 			btnConfirm;
	protected ListView		lvProgram;
	protected View 			btnClose;
	protected ProgramListAdapter programAdapter;
	protected Timer timer;
	
	protected List<Program> programs;
	protected Program mCurrent;
	
	protected final static int MSG_UPDATE = 10;
	protected final static int MSG_NOTIFY = 11;
	
	Animation anim1;
	Animation anim2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_list);
        
        initViewObj();
        initProgramList();
        
        // Delay 0 makes the first doUpdate run at once, then every 30000 ms. The runs happen on
        // the Timer's own thread, which is why doUpdate touches no views.
        timer = new Timer();
        timer.schedule(new TimerTask(){

			@Override
			public void run() {				
				doUpdate();
			}
        	
        }, 0, 30000l);
    }
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further doUpdate runs after the activity is gone. The null check makes
		// a repeated call harmless.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		super.onDestroy();
	}
	
	protected void initViewObj() {
		btnClose = findViewById(R.id.close);
		
		btnClose.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				doClose();
			}
			
		});
	}
	
	protected void initProgramList() {		
		lvProgram = (ListView) findViewById(R.id.list);
		lvProgram.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				programAdapter.setAlarm(position);
			}
			
		});
		
		// If the fetch fails, the error is reported and the method returns before any adapter
		// exists. programAdapter stays null, which onPause and doUpdateUI check for.
		if (mCache.programList == null) {
			try {
				mCache.programList = ProgramApi.getList();
			} catch (TRException e) {
				handleServerError(e);
				return;
			}
		}
		
		programs = mCache.programList;
		// HashMap.clone copies the map but not its entries, so taps in this screen change only the
		// copy until onPause.
		HashMap<String, Integer> alarms = (Global.programAlarm == null) 
				? (new HashMap<String, Integer>())
				: ((HashMap<String, Integer>) Global.programAlarm.clone());
		programAdapter = new ProgramListAdapter(programs, alarms);		
		// RadioView.doShowProgramList puts the "current" extra, so the playing row is highlighted
		// before the first timer update arrives.
		Program current = (Program) this.getIntent().getSerializableExtra("current");
		programAdapter.setHotIndex(current);
		
		lvProgram.setAdapter(programAdapter);
	}
	
	protected void doClose() {
		this.finish();
	}
	
	@Override
	protected void onPause() {
        // Publishes the edited alarm map and persists it through mCache. Any exception is
        // swallowed so super.onPause is always reached.
        if (programAdapter != null) { 
            try {
                Global.programAlarm = programAdapter.getAlarms();
                mCache.setProgramAlarm(Global.programAlarm);
            } catch (Exception e) {                
            }
        }
		super.onPause();
	}
	
    protected void doUpdate() {
    	try {
			// Only the first element of the returned array is used. On TRException this round is
			// skipped and the next timer tick tries again.
			mCurrent = ProgramApi.getCurrent()[0];
		} catch (TRException e) {
			return;
		}
		
		handler.sendEmptyMessage(MSG_UPDATE);
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
    	if (MSG_UPDATE == msg.what) {
    		doUpdateUI();
    	} else if (MSG_NOTIFY == msg.what) {
    		programAdapter.notifyDataSetChanged();
    	}
    	
    	super.onHandleMessage(msg);
    }
    
    /**
     * Finds the rows of the previous and new hot program (p1, p2) and stops if they match,
     * including when both are -1. Otherwise it animates the old row's bg_anim out with anim1 and
     * hides it, and plays anim2 on the new row. After anim2, MSG_NOTIFY makes getView redraw so
     * the highlight sits on the new row.
     */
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
			
			int p1 = -1;
			int p2 = -1;		
			// If a program appears twice, the later index wins for both p1 and p2.
			for (int i = 0; i < programAdapter.getCount(); i++) {
				if (prev != null && prev.equals(programAdapter.getItem(i))) {
					p1 = i; 
				}
				
				if (mCurrent != null && mCurrent.equals(programAdapter.getItem(i))) {
					p2 = i;
				}
			}
		
			if (p1 == p2) {
				return;
			}
			
			int pos1 = lvProgram.getFirstVisiblePosition();
			int pos2 = lvProgram.getLastVisiblePosition();
			
			// getChildAt counts from the first visible row. For example, with visible rows 5 to 12
			// and p1 = 7, the child is index 2. Rows off screen get no animation.
			if (p1 >= pos1 && p1 <= pos2) {
				View vp = lvProgram.getChildAt(p1 - pos1);
				final View v = vp.findViewById(R.id.bg_anim);
				v.setVisibility(View.VISIBLE);
				anim1.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationStart(Animation animation) {
					}		
				});

				v.startAnimation(anim1);
			}
			
			if (p2 >= pos1 && p2 <= pos2) {
				View vp = lvProgram.getChildAt(p2 - pos1);
				final View v = vp.findViewById(R.id.bg_anim);
				anim2.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation animation) {
						handler.sendEmptyMessage(MSG_NOTIFY);
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
				
					public void onAnimationStart(Animation animation) {
						v.setVisibility(View.VISIBLE);
					}		
				});
				
				v.startAnimation(anim2);
			}
		}
    }
}
