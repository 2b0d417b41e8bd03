/*
 * Grid adapter over the shared WeiboUtils.listFaces emotion list; each cell shows the emotion's
 * drawable in a square TRImageView wrapped in a LinearLayout.
 */
package com.branoren.turboradio.weibo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.common.weibo.basicModel.WeiboEmotion;

import java.util.List;

public class WeiboEmotionAdapter extends BaseAdapter {
	public List<WeiboEmotion> datas;
	public WeiboEmotionAdapter() {
		// Keeps a reference to the shared list itself, so the count and the items follow
		// WeiboUtils.listFaces.
		datas = WeiboUtils.listFaces;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiboEmotion emotion = datas.get(position);
		TRImageView iv;
		if(convertView==null){
			LinearLayout layout = new LinearLayout(parent.getContext());
			iv = new TRImageView(parent.getContext());
			// Square side: eight cells across Global.SIZE.x after six 15dp gaps; e.g. 720 px with
			// 15dp at 30 px gives (720 - 180) / 8 = 67.
			int width = (Global.SIZE.x - CommonUtil.dip2px(parent.getContext(), 15) * 6) / 8;
			layout.addView(iv,new ViewGroup.LayoutParams(width, width));
			convertView = layout;
		}else{
			iv = (TRImageView) ((ViewGroup)convertView).getChildAt(0);
		}
		// The url field holds a drawable resource id as decimal text; a non-numeric value throws
		// NumberFormatException.
		iv.setImageResource(Integer.parseInt(emotion.url));
		return convertView;
	}

}
