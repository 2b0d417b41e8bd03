/*
 * Adapter that feeds recommended apps to a grid, reusing each cell and showing a remote icon plus
 * a shortened name.
 */
package com.bravodex.turboradio.setting;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SoftRecommend;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.List;

/**
 * 软件推荐Adapter
 *
 */
public class SoftRecommendAdapter extends BaseAdapter {
	private List<SoftRecommend> list;

	public List<SoftRecommend> getList() {
		return list;
	}

	public void setList(List<SoftRecommend> list) {
		this.list = list;
	}

	public SoftRecommendAdapter(List<SoftRecommend> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor or setList must not be null, or counting the cells
		// throws.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(parent.getContext(), R.layout.setting_softrecommenditem, null);
		}
		SoftRecommend item = list.get(position);
		// 软件图标
		TRImageView imv = (TRImageView) view.findViewById(R.id.softrecommendimg);
		// The icon url is the fixed upload base with the item's icon name appended; a null icon
		// becomes the text "null".
		imv.setImageURI(Uri.parse("http://center.app-host.example:8080/upload/" + item.icon));

		// 推荐软件名称
		TextView tvName = (TextView) view.findViewById(R.id.softrecommendtitle);
		// A null name shows as empty; names over six characters keep the first three and last two,
		// e.g. "ABCDEFGH" (8) becomes "ABC...GH".
		String title = (item.name == null ? "" : item.name);
		int len = title.length();
		if(len>6){
			title = title.substring(0, 3) + "..." + title.substring(len - 2);
		}
		tvName.setText(title);

		return view;
	}

}
