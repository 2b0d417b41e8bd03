/*
 * Wraps an inflated layout that holds a ListView of Criticism.Tongcheng items shown through a
 * TicketTourOpinionAdapter. The constructor inflates the layout and makes the list's divider and
 * cache color hint transparent. Callers place getOpinionView() on screen and call setAdapter to
 * fill it.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Criticism;
import com.branoren.turboradio.ticket.TicketTourOpinionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 游客评论
 */
public class OpinionView {
	public ListView listView;
	private LinearLayout layout;
	private Context context;
	private TicketTourOpinionAdapter adapter;
	private List<Criticism.Tongcheng> list;

	
	/**
	 * @param context
	 */
	public OpinionView(Context context){
		this.context = context;
		layout = (LinearLayout) LayoutInflater.from(context).
		inflate(R.layout.ticket_tours_list_detail_opinion, null);//实例化layout文件
		listView = (ListView)layout.findViewById(R.id.ticket_tours_detail_opinion);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(context.getResources().getDrawable(android.R.color.transparent));
	}
	public LinearLayout getOpinionView(){
		return layout;
	}
	
	/**
	 * A null list becomes an empty one, so the adapter always receives a list. Each call builds a
	 * new adapter that replaces the previous one.
	 */
	public void setAdapter(List<Criticism.Tongcheng> list){
		if(list == null){
			list = new ArrayList<Criticism.Tongcheng>();
		}
		adapter = new TicketTourOpinionAdapter(context, list);
		listView.setAdapter(adapter);
	}
}
