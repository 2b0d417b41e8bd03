/*
 * Adapter for medicine comments that shows each comment's text and a face icon chosen from its
 * mark. It keeps a hot index and a delete position; appending items shifts the delete position by
 * the number added.
 */
package com.bravodex.turboradio.medicament;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicineComment;

import java.util.List;

public class MedicineCommentAdapter extends BaseAdapter {
	//新闻内容集合
	protected List<MedicineComment> articles;
	//需要删除item的位置
	protected int nDelPosition = -1;
	private int hotIndex = -1;
	public MedicineCommentAdapter(List<MedicineComment> articles) {
		super();
		this.articles = articles;
	}
	public List<MedicineComment> getArticles() {
		return articles;
	}
	public void setArticles(List<MedicineComment> articles) {
		this.articles = articles;
	}
	public int getCount() {
		return this.articles.size();
	}
	public void doNewItemsCome(List<MedicineComment> articles){
		// Items are appended to the same list object the adapter holds. nDelPosition is moved
		// forward by the count added only when it is set, so -1 stays -1.
		this.articles.addAll(articles);
		//调整item的位置
		if(nDelPosition != -1)
		this.nDelPosition += articles.size();

	}
	public Object getItem(int position) {
		return this.articles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}
	public int getHotIndex() {
		return this.hotIndex;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end return null rather than a view.
		if(position >= articles.size()){
			return null;
		}
		MedicineComment article = articles.get(position);
			// marks must be a numeric string, or Integer.parseInt throws NumberFormatException.
			return getNewsView(convertView, parent, article.content,Integer.parseInt(article.marks), position == hotIndex);
	}
	

	public static View getNewsView(View convertView, ViewGroup parent,String content,int marks, boolean isHot) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.ticket_tours_opinion_item, null);
		}
		// The per-row tag is stored on the first child, not on the row itself.
		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);
		CommonsTag tag = (CommonsTag) vNewsItem.getTag();
		if (tag == null) {
			tag = new CommonsTag();
			vNewsItem.setTag(tag);
		}
		TextView commonContent = (TextView) convertView.findViewById(R.id.opinion_content);
		ImageView img = (ImageView) convertView.findViewById(R.id.opinion_icon);
		
		//仅当hot项改变时执行
		if (isHot != (1 == tag.isHot) || tag.isHot == 0) {
			int gray = parent.getResources().getColor(R.color.text_gray);
			commonContent.setTextColor(gray);
		}
		commonContent.setText(content);
			// Marks 1, 2 and 3 pick the cry, hehe and smile faces. Any other mark leaves whatever
			// image a recycled row already had.
			switch(marks){
				case 1:
					img.setImageResource(R.drawable.cry);
					break;
				case 2:
					img.setImageResource(R.drawable.hehe);
					break;
				case 3:
					img.setImageResource(R.drawable.smile);
					break;
				default:
					break;
			}
		tag.isHot = isHot ? 1 : -1;
		convertView.setBackgroundResource(R.drawable.bg_unselected);
		return convertView;
	}
}
