/*
 * Feeds MedicamentList entries into list rows built by the static getNewsView, which binds name,
 * price, specification and picture into the medicine_list_item layout. A tag on each row's first
 * child remembers the id bound to it, so a recycled row that already shows the same id keeps its
 * text and image, and only its highlight flag and delete cover are refreshed. nDelPosition picks
 * the row whose delete cover is shown, hotIndex marks the highlighted row, and views collects each
 * distinct row view returned.
 */
package com.branoren.turboradio.medicament;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentList;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表
 *
 */
public class MedicamentListAdapter extends BaseAdapter {

	/**
	 * 删除了那个项
	 */
	protected int nDelPosition = -1;
	/**
	 * Picture size in pixels applied to each row image; the surrounding frame gets two pixels more
	 * in each dimension.
	 */
	protected int picWidth;
	protected int picHeight;
	/**
	 * Held by reference: setArticles replaces it and doNewItemsCome appends to it in place.
	 */
	protected ArrayList<MedicamentList> articles;
	protected View.OnClickListener onDeleteClick;
	protected List<View> views = new ArrayList<View>();

	/**
	 * 选择
	 */
	private int hotIndex = -1;

	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public MedicamentListAdapter(ArrayList<MedicamentList> data,
			View.OnClickListener onDeleteClick,int width, int height) {
		this.onDeleteClick = onDeleteClick;
		this.articles = data;
		this.picWidth = width;
		this.picHeight = height;
	}
	
	public List<MedicamentList> getArticles(){
		return this.articles;
	}
	
	public void setArticles(ArrayList<MedicamentList> articles){
		this.articles = articles;
	}

	public int getCount() {
		return articles.size();
	}

	/**
	 * 有新的项加入
	 * 
	 * @param articles
	 */
	public void doNewItemsCome(List<MedicamentList> articles) {
		this.articles.addAll(articles);
	}

	public Object getItem(int position) {
		return articles.get(position);
	}

	public long getItemId(int position) {
		// Row ids are plain positions, not item ids.
		return position;
	}
	
	public void setHotIndex(int position){
		this.hotIndex = position;
	}
	
	public int getHotIndex(){
		return hotIndex;
	}
	

	/*
	 * 标题 副标题 内容 时间
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The price goes in as the subtitle with a currency sign, the content is empty, and the
		// labelled specification is passed as the time text, which getNewsView cuts to its first
		// 10 characters.
		final int pos = position;
		View view = null;
		// Positions past the end of the list yield no view.
		if (position >= articles.size()) {
			view = null;
		} else {
			// 判断是否删除某项
			view = MedicamentListAdapter.getNewsView(
					convertView,
					parent,
					picWidth,
					picHeight,
					articles.get(pos).id,
					articles.get(pos).name, "￥"+articles.get(pos).price, "",
					"规格:"+articles.get(pos).specification, articles.get(pos).small_pic, "0",
					position == hotIndex,
					nDelPosition == position, onDeleteClick);
			// Adds each row view once, even when it is recycled.
			if (!views.contains(view)) {
				views.add(view);
			}
		}
		return view;
	}

	/*
	 * 填充数据
	 */
	public static View getNewsView(View convertView, ViewGroup parent,
			int picWidth, int picHeight, 
			String id, String title, String subtitle, String content,
			String time, String pic, String category_id, boolean isHot,
			boolean isShowDelete, View.OnClickListener onDelete) {
		// Inflates only when no row is being recycled; a recycled row keeps its previous bindings
		// and tag.
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.medicine_list_item, null);
		}
		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);
		NewsTag tag = (NewsTag) vNewsItem.getTag();
		if (tag == null) {
			tag = new NewsTag();
			vNewsItem.setTag(tag);
		} 
		
		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
		TextView tvTime = (TextView) convertView.findViewById(R.id.date);
		Button btnDelete = (Button) convertView.findViewById(R.id.delete);
		TRImageView img = (TRImageView) convertView.findViewById(R.id.picture);
		img.setScale(true);
		View imgWrap = (View) img.getParent();
		ImageView view = (ImageView) convertView.findViewById(R.id.arraw);
		// Text and picture are rebound only when the row's tag holds a different id.
		if (!id.equals(tag.id)) {			
			tvTitle.setText( title);
			String dt;
			try {
				// A time shorter than 10 characters makes substring throw, and the whole string is
				// used. For example, "规格:10片" is 6 characters and is kept whole, while a longer
				// one is cut to 10.
				dt = time.substring(0, 10);
			} catch (Throwable t) {
				dt = time;
			}			
			tvSubtitle.setVisibility(View.VISIBLE);
			tvSubtitle.setText(subtitle);
			tvSubtitle.setSingleLine(true);
			tvSubtitle.setLines(1);
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(dt);

			// A null picture hides the image frame; otherwise the frame is sized to picWidth+2 by
			// picHeight+2, so 80 by 60 gives 82 by 62.
			if (pic == null) {
				imgWrap.setVisibility(View.GONE);
			} else {

				imgWrap.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams lp = imgWrap.getLayoutParams();
				lp.width = picWidth + 2;
				lp.height = picHeight + 2;

				lp = img.getLayoutParams();
				lp.width = picWidth;
				lp.height = picHeight;

				// Clears whatever image a recycled row was showing before the new URI is set.
				img.setImageBitmap(null);
				img.setImageURI(null);
				img.setImageURI(Uri.parse(pic));

			}
			tag.id = id;
		}
		if (isHot == (1 == tag.isHot)) {
			int previousHot = tag.isHot;
		}
		// Stores the highlight in the tag as 1 or -1.
		tag.isHot = isHot ? 1 : -1;

		final ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();

		deleteCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		
		if (isShowDelete) {
			// Tapping the cover itself only hides it; only the delete button calls onDelete.
			deleteCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteCover.setVisibility(View.GONE);
				}

			});
			// The cover must match the row height; a row not yet laid out has height 0, so it is
			// measured with an exact width spec built from Global.SIZE.x and an unspecified
			// height.
			int nHeight = convertView.getHeight();
			if (nHeight == 0) {
				convertView.measure(
						View.MeasureSpec.EXACTLY + Global.SIZE.x,
						View.MeasureSpec.UNSPECIFIED);
				nHeight = convertView.getMeasuredHeight();
			}
			deleteCover.getLayoutParams().height = nHeight;

			btnDelete.setOnClickListener(onDelete);
		}

		return convertView;
	}

	

}
