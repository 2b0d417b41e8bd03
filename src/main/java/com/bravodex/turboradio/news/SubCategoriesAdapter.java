/*
 * Feeds a list of subcategories to a list view, one banner image per row loaded from each entry's
 * banner_pic URI, each row one third of the list's height.
 */
package com.bravodex.turboradio.news;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.api.ArticleSubcategory;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

class SubCategoriesAdapter extends BaseAdapter {
	/**
	 * This empty list is replaced by the constructor argument.
	 */
	List<ArticleSubcategory> datas = new ArrayList<ArticleSubcategory>();
	
	public SubCategoriesAdapter(List<ArticleSubcategory> datas) {
		this.datas = datas;		
	}
	
	public List<ArticleSubcategory> getDatas() {
		return datas;
	}

	public void setDatas(List<ArticleSubcategory> datas) {
		// Swaps the list reference only; the caller must then call notifyDataSetChanged, as
		// NewsSubcategoriesListView does.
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
		// Ids are row positions, not subcategory ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleSubcategory data = datas.get(position);
		// New rows are a LinearLayout wrapping one TRImageView; recycled rows reuse it as child 0.
		if(convertView == null) {
			LinearLayout layout = new LinearLayout(parent.getContext());
			TRImageView iv = new TRImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setShowLoading(true);
			layout.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView = layout;
		}
		TRImageView ivContent = (TRImageView)((ViewGroup)convertView).getChildAt(0);
		// 必须用父布局的值
		ivContent.getLayoutParams().height = parent.getHeight() / 3;
		ivContent.setImageURI(Uri.parse(data.banner_pic));
		return convertView;
	}
}
