package com.branoren.turboradio.medicament;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicineComment;

import java.util.List;

/**
 * 药品评论适配器
 */
public class MedicineCommentAdapter extends BaseAdapter {

	/**
	 * -1 means unset for both markers. hotIndex is the row drawn as hot.
	 */
	protected List<MedicineComment> articles;

	protected int nDelPosition = -1;

	private int hotIndex = -1;

	public MedicineCommentAdapter(List<MedicineComment> articles) {
		this.articles = articles;
	}

	public List<MedicineComment> getArticles() {
		return this.articles;
	}

	public void setArticles(List<MedicineComment> articles) {
		this.articles = articles;
	}

	public int getCount() {
		return this.articles.size();
	}

	/**
	 * Appends after the current rows, so any set marker keeps pointing at the same row.
	 */
	public void doNewItemsCome(List<MedicineComment> articles) {
		this.articles.addAll(articles);
	}

	@Override
	public Object getItem(int position) {
		return this.articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the data yield no view.
		if (position >= this.articles.size()) {
			return null;
		}

		MedicineComment article = this.articles.get(position);

		// marks must be numeric text, or parseInt throws NumberFormatException.
		return getNewsView(convertView, parent, article.content,
				Integer.parseInt(article.marks), position == hotIndex);
	}

	public static View getNewsView(View convertView, ViewGroup parent,
			String content, int marks, boolean isHot) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.ticket_tours_opinion_item, null);
		}

		// The first child's tag records the hot state last drawn: 1 hot, -1 not hot, 0 forces a
		// redraw.
		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);
		CommonsTag tag = (CommonsTag) vNewsItem.getTag();
		if (tag == null) {
			tag = new CommonsTag();
			vNewsItem.setTag(tag);
		}

		TextView commonContent = (TextView) convertView
				.findViewById(R.id.opinion_content);
		ImageView img = (ImageView) convertView.findViewById(R.id.opinion_icon);

		// The colour is reset only when the tag is 0 or the hot state differs. Text and icon are
		// bound on every call, as a recycled row may show another comment. Marks outside 1–3 leave
		// the icon as it was.
		if ((isHot != (1 == tag.isHot)) || (tag.isHot == 0)) {
			int gray = parent.getResources().getColor(R.color.text_gray);
			commonContent.setTextColor(gray);
		}
		commonContent.setText(content);
		switch (marks) {
		case 1:
			img.setImageResource(R.drawable.cry);
			break;
		case 2:
			img.setImageResource(R.drawable.hehe);
			break;
		case 3:
			img.setImageResource(R.drawable.smile);
			break;
		}
		tag.isHot = isHot ? 1 : -1;

		convertView.setBackgroundResource(R.drawable.bg_unselected);
		return convertView;
	}
}
