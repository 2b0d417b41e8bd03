/*
 * Builds a detail panel around a ListView of Criticism.Tongcheng entries. The constructor inflates
 * the layout unattached and makes the list's cache hint and dividers transparent. getOpinionView
 * hands back the root for the caller to add, and setAdapter fills the list.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Criticism;
import com.bravodex.turboradio.ticket.TicketTourOpinionAdapter;

import java.util.ArrayList;
import java.util.List;

public class OpinionView {
	private LinearLayout layout = null;
	private List<Criticism.Tongcheng> list = null;
	public ListView listView = null;
	private TicketTourOpinionAdapter adapter = null;
	private Context context = null;

	public OpinionView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		layout = (LinearLayout) inflater.inflate(
				R.layout.ticket_tours_list_detail_opinion, null);
		listView = (ListView) layout
				.findViewById(R.id.ticket_tours_detail_opinion);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(context.getResources().getDrawable(
				android.R.color.transparent));
	}

	public LinearLayout getOpinionView() {
		return layout;
	}

	public void setAdapter(List<Criticism.Tongcheng> list) {
		// A null list becomes an empty one so the adapter always gets a list; each call replaces
		// the previous adapter.
		if (list == null) {
			list = new ArrayList<Criticism.Tongcheng>();
		}
		adapter = new TicketTourOpinionAdapter(context, list);
		listView.setAdapter(adapter);
	}
}
