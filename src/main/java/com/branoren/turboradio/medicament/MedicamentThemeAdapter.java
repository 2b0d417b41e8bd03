/*
 * Supplies subject rows to a list view, one row per subject showing its picture in a big image
 * view that is one third of the list's height tall. Each row is built once as a LinearLayout
 * holding the image view and is then reused through convertView. Each getView call only resets the
 * height and the image URI.
 */
package com.branoren.turboradio.medicament;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.api.MedicamentSubject;
import com.branoren.turboradio.common.view.TRBigImageView;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：子专题列表适配器
 */
class MedicamentThemeAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the list it is given; the adapter keeps that list itself,
	 * so addNewsData also grows the caller's list.
	 */
	List<MedicamentSubject> datas = new ArrayList<MedicamentSubject>();
	
	public MedicamentThemeAdapter(List<MedicamentSubject> datas) {
		this.datas = datas;
	}
	
	public List<MedicamentSubject> getDatas() {
		return datas;
	}

	/**
	 * Neither setDatas nor addNewsData notifies observers, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setDatas(ArrayList<MedicamentSubject> datas) {
		this.datas = datas;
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
		// Ids are positions, so an id refers to a different subject once the list changes.
		return position;
	}

	public void addNewsData(ArrayList<MedicamentSubject> list) {
		datas.addAll( list );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedicamentSubject data = datas.get(position);
		if (convertView == null) {
			LinearLayout ll = new LinearLayout(parent.getContext());
			TRBigImageView iv = new TRBigImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setShowLoading(true);
			// The height is set again for each row below.
			ll.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView = ll;
		}
		TRImageView ivContent = (TRImageView) ((ViewGroup) convertView).getChildAt(0);
		// A 900-pixel-high list gives 300-pixel rows, so three rows fill it.
		ivContent.getLayoutParams().height = parent.getHeight()/3;
		ivContent.setImageURI( Uri.parse( data.pic ) );
		return convertView;
		
	}

}
