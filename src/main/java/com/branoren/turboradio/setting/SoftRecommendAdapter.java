/*
 * Grid adapter for recommended apps. Each cell loads its icon from the server's upload path and
 * shows a shortened name.
 */
package com.branoren.turboradio.setting;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SoftRecommend;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.List;

public class SoftRecommendAdapter extends BaseAdapter{

	private List<SoftRecommend> list;
	
	public SoftRecommendAdapter(List<SoftRecommend> list) {
		this.list = list;
	}

	public List<SoftRecommend> getList() {
		return list;
	}

	public void setList(List<SoftRecommend> list) {
		// Swaps the list without calling notifyDataSetChanged, so the grid refreshes only when it
		// next asks for data.
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.setting_softrecommenditem, null);
		}
		
		SoftRecommend data = list.get(position);
		TRImageView iv = (TRImageView)convertView.findViewById(R.id.softrecommendimg);
		//下载下来图片
		iv.setImageURI(Uri.parse(Global.SERVER + "upload/"+data.icon));
        TextView tv = (TextView)convertView.findViewById(R.id.softrecommendtitle);
		// A null name is shown as empty text instead of throwing on length().
		String title = data.name == null?"":data.name;
		// Names longer than 6 characters keep the first 3 and the last 2 around "...". For
		// example, "Abcdefgh" (8 chars) becomes "Abc...gh".
		if(title.length()>6){
			title = title.substring(0, 3) + "..." + title.substring(title.length()-2);
		}		
		tv.setText(title);
		return convertView;
	}

}
