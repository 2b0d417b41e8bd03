/*
 * Supplies emoticon cells from the shared WeiboUtils.listFaces list, each a LinearLayout holding
 * one square TRImageView whose drawable resource id is parsed from the emotion's url field.
 */
package com.bravodex.turboradio.weibo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboEmotion;

import java.util.List;

public class WeiboEmotionAdapter extends BaseAdapter {
	
	/**
	 * Holds a reference to the shared list itself, so changes to WeiboUtils.listFaces show up
	 * here.
	 */
	public List<WeiboEmotion> datas = WeiboUtils.listFaces;
	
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
	public View getView(int position, View view, ViewGroup parent) {
		WeiboEmotion emotion = datas.get(position);
		TRImageView iv;
		if(view == null){
			LinearLayout layout = new LinearLayout(parent.getContext());
			iv = new TRImageView(parent.getContext());
			// Cell side is (screen width minus six 15dp gaps) / 8, e.g. 1080 px at 3x density
			// gives (1080 - 270) / 8 = 101 px.
			int width = (Global.SIZE.x - CommonUtil.dip2px(parent.getContext(), 15)*6)/8;
			layout.addView(iv, new ViewGroup.LayoutParams(width, width));
			view = layout;
		}else{
			// Recycled views are always the LinearLayout built above, so child 0 is the image.
			iv = (TRImageView) ((ViewGroup)view).getChildAt(0);
		}
		// url must hold an integer resource id, or parseInt throws NumberFormatException.
		iv.setImageResource(Integer.parseInt(emotion.url));
		return view;
	}

}
