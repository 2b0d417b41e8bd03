package com.branoren.turboradio.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Msn;
import com.branoren.turboradio.api.MsnApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

/*
 * 系统消息 MSN
 * */
public class MsnListView extends MainContentView{
	
	public static String NEEDSESSION = "1";
    /**
     * 消息提示
     */
    public static final String NAME = "message";
	
	//背景图标和标题
	protected Icon icon;
	protected AutoGetMoreListView lvContent;
	static final int PAGE_SIZE = 10;
	
	public MsnListView(MainActivity main, Intent intent) {
		super(main, intent);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.setting_msn_list;
	}

	//数据对象
	protected List<Msn> tlist;
	protected boolean isDelete;
	protected MsnAdapter tadapter;
	//启动新的ContentView
    public static final int REQ_ITEM = 100;
	
	@Override
	protected void initContent() {
		//增加导航
		icon = FuncIcons.getIcon("USER");
		getIntent().putExtra("icon", icon);
        ((TextView) this.findViewById(R.id.listname)).setText(R.string.setting_msn);
		
		lvContent = (AutoGetMoreListView)this.findViewById(R.id.list);
		//refresh
		lvContent.setOnRefreshListener(new OnRefreshListener(){

			public void onRefresh() {
				new Thread(new Runnable(){
					public void run() {
						doUpdate();
					}
				}).start();
			}
		});
		//加载更多
		lvContent.setOnGetMoreListener(new OnGetMoreListener(){
			public void onGetMore() {
				doMore();
				lvContent.getMoreFinished();
			}			
		});
		
		//长按时，编辑
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{			
				tadapter.setnDelPosition(position - 1);
				tadapter.setHotIndex(position - 1);
				tadapter.notifyDataSetChanged();
				return true;
			}
		});

		//点击一下，查看该记录
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tadapter.setnDelPosition(-1);
				tadapter.setHotIndex(position - 1);
				tadapter.notifyDataSetChanged();
				try
				{
					doshow(tadapter.getItem(position - 1));
				}catch (Exception e) {};
			}
		});
		
		tlist = new ArrayList<Msn>();
		tadapter = new MsnAdapter(tlist, new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				onDelete();
			}
		});
		lvContent.setAdapter(tadapter);
		lvContent.startRefresh();
	}
	
	//更多
	protected void doMore(){
		try{
			String maxid = "0";
			if (tlist.size() > 0) {
				maxid = Long.parseLong(tlist.get(tlist.size() - 1).id) - 1 + "";
			}
			List<Msn> datas = MsnApi.getList("0", maxid, PAGE_SIZE + "","35");
			
			lvContent.setHideGetMore(datas.size() < PAGE_SIZE);
			if (datas.size() > 0) {
				tlist.addAll(datas);
			}
			
			handler.sendEmptyMessage(MSG_UPDATE);
		}catch(TRException e){
			handleServerError(e);
		}
	}
	
	/**删除选中的记录*/
	protected void onDelete()
	{
		try
		{	
			int n = tadapter.getnDelPosition();
			if(n >= 0 && n < tlist.size())
			{
				Msn msn = tlist.get(n);
				MsnApi.doDelete(msn.id);
				tlist.remove(msn);
				tadapter.setnDelPosition(-1);
				tadapter.setHotIndex(-1);
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}
		catch (TRException e) {
			this.handleServerError(new TRAPIError("", this.getResources().getText(R.string.msg_servererror).toString(), ""));
		}
	}
	//刷新
	protected void doUpdate(){
		try{
			tlist = MsnApi.getList("0", "0", "10","35");
			lvContent.setHideGetMore(tlist.size() < PAGE_SIZE);
			handler.sendEmptyMessage(MSG_UPDATE);
			lvContent.refreshFinished(true);
		}catch(TRException e){
			lvContent.refreshFinished(false);
			handleServerError(e);
		}
	}
	
	static protected final int MSG_UPDATE = 100;
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}
		
		super.onHandleMessage(msg);
	}
	
	protected void doUpdateUI() {
		tadapter.setTlist(tlist);
		tadapter.notifyDataSetChanged();
		
        doUpdateCount(); 
	}
	
	protected static final int BACKGROUND = 1;
	
	@Override
	protected void onResume() {
		super.onResume();
		doUpdateCount();
	}
	
/*
 * 刷新系统消息未读消息数量	
 * */
    protected void doUpdateCount(){
        int n = 0;
        if(tlist != null)
            for (Msn msn: tlist) {
                if (!msn.isRead()) {
                    n++;
                }
            }
        
        icon.setCount(n);
        doUpdateIcons();    	
    }
    
    protected void doshow(Object item){
		Msn data = (Msn) item;
    	Intent intent = new Intent();
    	Bundle bund = new Bundle();
        bund.putSerializable("data", data);
        intent.putExtras(bund);
        this.main.startContentViewForResult(MsnContentView.class, intent, REQ_ITEM);
    }
    
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {	
		if( REQ_ITEM == requestCode && Activity.RESULT_OK == resultCode){
			tlist.get(tadapter.getHotIndex()).isread = "1";
			handler.sendEmptyMessage(MSG_UPDATE);
		}
		super.onContentResult(requestCode, resultCode, data);
	}
}
