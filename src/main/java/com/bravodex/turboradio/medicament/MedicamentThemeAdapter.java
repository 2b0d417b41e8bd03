/*
 * Adapter that shows each MedicamentSubject's picture as one image per row, each row a third as
 * tall as the list. It keeps the list reference it is given. setDatas replaces that reference and
 * addNewsData appends into the same list, so the caller's list changes too.
 */
package com.bravodex.turboradio.medicament;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.api.MedicamentSubject;
import com.bravodex.turboradio.common.view.TRBigImageView;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题图片列表适配器
 */
class MedicamentThemeAdapter extends BaseAdapter {
	List<MedicamentSubject> datas = new ArrayList<MedicamentSubject>();

	public MedicamentThemeAdapter(List<MedicamentSubject> datas) {
		this.datas = datas;
	}

	public List<MedicamentSubject> getDatas() {
		return datas;
	}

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
		// The row id is simply its position.
		return position;
	}
	
	public void addNewsData(ArrayList<MedicamentSubject> list) {
		this.datas.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedicamentSubject data = datas.get(position);
		// A recycled row is reused as is, and only its image size and URI are reset below.
		if (null == convertView) {
			LinearLayout ll = new LinearLayout(parent.getContext());
			TRBigImageView iv = new TRBigImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setShowLoading(true);
			ll.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView = ll;
		}
		// Child 0 is the TRBigImageView added above; the cast requires it to be a TRImageView.
		TRImageView ivContent = (TRImageView) ((ViewGroup) convertView).getChildAt(0);
		// The height is a third of the list's current height, so a 900-pixel list gives 300-pixel
		// rows.
		ivContent.getLayoutParams().height = parent.getHeight() / 3;
		ivContent.setImageURI(Uri.parse(data.pic));
		return convertView;
	}

}
