/*
 * Adapts a list of saved articles and advertisements to list rows. It shows a window of mLength
 * rows, followed by a "More" footer while items remain beyond it. NewsAdapter.getNewsView draws
 * both row kinds: the row at hotIndex is highlighted, and the row at nDelPosition shows its delete
 * control wired to the listener given at construction. Tapping the footer, or the owner calling
 * doGetMore, widens the window by STEP.
 */
package com.branoren.turboradio.setting;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.news.NewsAdapter;

import java.util.List;

/**
 *collection
 */
public class CollectionAdapter extends BaseAdapter implements View.OnClickListener {
	protected List datas;
	/**
	 * Number of data rows currently shown. It may be set past the end of the list, because
	 * getCount clamps it to the list size.
	 */
	protected int mLength;
	protected View.OnClickListener onDeleteClick;
	protected int nDelPosition = -1;
	private int hotIndex = -1;
	static final int STEP = 10;
	protected int picWidth;
	protected int picHeight;
	public CollectionAdapter(List datas, View.OnClickListener onDeleteClick, int picWidth, int picHeight){
		this.onDeleteClick = onDeleteClick;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
		this.datas = datas;
		this.mLength = datas.size()<=STEP?datas.size():STEP;//show only 10
	}
	
	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public List getDatas() {
		return datas;
	}

	public void setDatas(List datas) {
		this.datas = datas;
	}

	public int getCount() {
		int count;
		if(datas.size()==0){
			count = 0;
		}else{
			// For example, 25 items with mLength 10 give 11 rows, the last being the footer. After
			// two doGetMore calls, mLength 30 is clamped to 25 and the footer disappears.
			if(mLength>datas.size()){
				mLength = datas.size();
			}
			if(mLength==datas.size()){
				count = mLength;
			}else{
				count = mLength + 1;
			}
		}
		return count;
	}
	
	public void setCount(int count){
		this.mLength = count;
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setHotIndex(int hotIndex){
		this.hotIndex = hotIndex;
	}
	public int getHotIndex(){
		return this.hotIndex;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View rtnView;
		//if need more
		if((mLength==position) && mLength!=datas.size()){
			rtnView = getMoreView(convertView, parent);
		}else{
			Object data = datas.get(position);
			if(data instanceof Article){
				rtnView = this.getNewsView((Article)data, position, convertView, parent);
			}else if(data instanceof Advertisement){
				rtnView = getAdvertisementView((Advertisement)data, position, convertView, parent);
			}else{
				rtnView = null;
			}
		}
		return rtnView;
	}
	
	/**
	 * article
	 * @param article detail
	 * @param position
	 * @param convertView view
	 * @param parent
	 * @return
	 */
	protected View getNewsView(Article article, int position, View convertView, ViewGroup parent){
		// Recycled rows carry a tag naming their kind ("1" for an article, "2" for an ad, "More"
		// for the footer). A row built for another kind is dropped rather than reused.
		if(convertView!=null && !"1".equals(convertView.getTag()))convertView=null;
		convertView = NewsAdapter.getNewsView(convertView, parent, picWidth, picHeight, 
				article.id, 
				article.title, 
				article.subtitle, 
				article.content, 
				article.created_at, 
				article.small_pic, 
				article.category_id,
				position==hotIndex,
				nDelPosition==position,
				onDeleteClick);
		convertView.setTag("1");
		return convertView;
	}
	
	/**
	 *ad view
	 * @param ad
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getAdvertisementView(Advertisement ad, int position,
			View convertView, ViewGroup parent) {
		if(convertView!=null && !"2".equals(convertView.getTag()))convertView=null;
		convertView = NewsAdapter.getNewsView(convertView, parent, picWidth, picHeight, 
				ad.id, 
				ad.title, 
				ad.content, 
				"",
				ad.start_time, 
				null,
				"1", 
				position==hotIndex,
				nDelPosition==position,
				onDeleteClick);
		convertView.setTag("2");
		return convertView;
	}
	/**
	 * more
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getMoreView(View convertView, ViewGroup parent){
		if(convertView!=null && !"0".equals(convertView.getTag()))convertView=null;
		if(convertView==null){
			TextView tvGetMore = new TextView(parent.getContext());
			tvGetMore.setText(R.string.pull_to_refresh_more);
			tvGetMore.setTextSize(16);
			tvGetMore.setPadding(5, 20, 5, 20);
			tvGetMore.setGravity(Gravity.CENTER);
			tvGetMore.setOnClickListener(this);
			// This tag is what CollectListView's scroll listener looks for before loading more.
			tvGetMore.setTag("More");
			convertView = tvGetMore;
		}
		return convertView;
	}

	public void onClick(View v) {
		doGetMore();
	}
	
	public void doGetMore(){
		mLength += STEP;
		// getCount is called here for its side effect of clamping mLength to the list size before
		// the list redraws.
		this.getCount();
		notifyDataSetChanged();
	}
	
}
