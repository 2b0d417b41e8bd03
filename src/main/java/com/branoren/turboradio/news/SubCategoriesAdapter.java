/*
 * ListView adapter over a list of ArticleSubcategory, each row showing that subcategory's
 * banner_pic image. The list is held by reference. setDatas only swaps it, so the caller has to
 * call notifyDataSetChanged. Item ids are just the positions.
 */
package com.branoren.turboradio.news;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.api.ArticleSubcategory;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

class SubCategoriesAdapter extends BaseAdapter {

	/**
	 * The constructor always replaces this starting list with the list it is given.
	 */
	List<ArticleSubcategory> datas = new ArrayList<ArticleSubcategory>();

	public SubCategoriesAdapter(List<ArticleSubcategory> datas) {
		this.datas = datas;
	}

	public List<ArticleSubcategory> getDatas() {
		return datas;
	}

	public void setDatas(List<ArticleSubcategory> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleSubcategory data = datas.get(position);
		
		// A new row is built only when no recycled view is offered. Every row is a LinearLayout
		// with the TRImageView as child 0, which the lookup below relies on.
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(parent.getContext());
			
			TRImageView iv = new TRImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setShowLoading(true);
			layout.addView(iv,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			convertView = layout;
		}
		ViewGroup layout = (ViewGroup)convertView;
		TRImageView ivContent = (TRImageView)layout.getChildAt(0);
		// Height is reset on every bind to a third of the parent's current height, e.g. a
		// 900-pixel list gives 300-pixel banners, so about three fit on screen.
		ivContent.getLayoutParams().height = parent.getHeight()/3;
		// The banner address is parsed as a Uri and loaded into the TRImageView.
		ivContent.setImageURI(Uri.parse(data.banner_pic));
		return convertView;
	}
}
