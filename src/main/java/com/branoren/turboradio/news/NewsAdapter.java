/*
 * Binds a list of Article objects to news rows and reuses recycled row views. Two positions are
 * marked: the row at hotIndex gets the highlighted look, and the row at nDelPosition shows a
 * delete cover; -1 marks neither. getView passes each article's fields to the static getNewsView,
 * which callers can also use to build a row without this adapter.
 */
package com.branoren.turboradio.news;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    /**
     * The list is used in place, not copied, and doNewItemsCome appends to it, so the list given
     * must accept additions.
     */
    protected List<Article>     articles;
    protected View.OnClickListener onDeleteClick;
    /**
     * Row that shows the delete cover; the start value -1 matches no position.
     */
    protected int               nDelPosition = -1;
    /**
     * Row drawn with the highlighted look; -1 highlights none.
     */
    private int                 hotIndex     = -1;
    /**
     * Picture size in pixels for each row; the frame around the picture is made 2 larger in each
     * direction.
     */
    protected int picWidth;
    protected int picHeight;

    public NewsAdapter(List<Article> articles, View.OnClickListener onDeleteClick, int pWidth, int pHeight) {
        this.onDeleteClick = onDeleteClick;
        this.articles = articles;
        picWidth = pWidth;
        picHeight = pHeight;
    }
    
    public int getnDelPosition() {
        return nDelPosition;
    }

    public void setnDelPosition(int nDelPosition) {
        this.nDelPosition = nDelPosition;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * 当返回刷新或更多新闻时，处理返回内容
     */
    public void doNewItemsCome(List<Article> lstNewItems) {
        // New items go after the existing rows, so the marks keep their rows.
        articles.addAll(lstNewItems);
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow rows rather than articles.
        return position;
    }

    /**
     * 设置哪一个头条新闻被选中，高亮
     */
    public void setHotIndex(int index) {
        hotIndex = index;
    }

    public int getHotIndex() {
        return hotIndex;
    }

    /**
     * Positions past the end of the list give a null view instead of an index error.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position >= articles.size()) {
            view = null;
        } else {
            Article article = articles.get(position);
            view = getNewsView(convertView, parent, picWidth, picHeight, 
            		article.id, article.title, article.subtitle, 
            		article.content, article.created_at, article.small_pic, article.category_id,
            		position == hotIndex, nDelPosition == position, 
            		onDeleteClick);
        }
        return view;
    }

    /**
     * Fills a news_item row and inflates one only when no recycled view is given. The first child
     * of the row carries a NewsTag that records the article id and the last highlight state drawn,
     * so the background and colour work runs only when that state changes.
     */
    public static View getNewsView(View convertView, ViewGroup parent, int picWidth, int picHeight, String id,
            String title, String subtitle, String content, String time, String pic, String category_id, boolean isHot,
            boolean isShowDelete, android.view.View.OnClickListener onDelete) {
        if (convertView == null) {
            convertView = ViewGroup.inflate(parent.getContext(), R.layout.news_item, null);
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
        View vImgWrap = (View) img.getParent();
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arraw);

        tvTitle.setText(title);
        String dt;
        // Keeps the first ten characters of the time. A shorter or null string makes substring
        // throw, and the time is then shown as it is.
        try {
            dt = time.substring(0, 10);
        } catch (Throwable e) {
            dt = time;
        }
        tvSubtitle.setVisibility(View.VISIBLE);
        tvSubtitle.setText(subtitle);
        tvSubtitle.setSingleLine(true);
        tvSubtitle.setLines(1);
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(dt);
        // Without a picture, the whole frame is hidden. With one, the frame is sized 2 larger than
        // the image; for example, 100 by 80 gives a 102 by 82 frame.
        if (pic == null) {
            vImgWrap.setVisibility(View.GONE);
        } else {
            vImgWrap.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = vImgWrap.getLayoutParams();
            lp.width = picWidth + 2;
            lp.height = picHeight + 2;

            lp = img.getLayoutParams();
            lp.width = picWidth;
            lp.height = picHeight;
            // The old image is cleared first, so a recycled row keeps nothing of its previous
            // picture.
            img.setImageBitmap(null);
            img.setImageURI(null);
            img.setImageURI(Uri.parse(pic));
        }

        tag.id = id;

        // tag.isHot is 0 on a fresh tag, 1 after a highlighted row is drawn and -1 otherwise.
        // Restyling runs on a fresh tag or when the state flips. For example, a recycled row last
        // drawn hot (1) and now shown plain has isHot false, which differs from true, so its
        // backgrounds and colours are reset.
        if (isHot != (1 == tag.isHot) || tag.isHot == 0) {
	        vNewsItem.setBackgroundResource(isHot ? R.drawable.bg_selected : R.drawable.list_item);
	        imgArrow.setBackgroundResource(isHot ? R.drawable.arrow_r_selected : R.drawable.arrow_r_unselected);

	        ColorStateList csl = convertView.getResources().getColorStateList(isHot ? R.color.text_hot : R.color.color_text);
	        tvTitle.setTextColor(csl);
	        
	        int cGray = parent.getResources().getColor(R.color.text_gray);
	        int cWhite = parent.getResources().getColor(R.color.text_white);
	        tvSubtitle.setTextColor(isHot ? cWhite : cGray);
	        tvTime.setTextColor(isHot ? cWhite : cGray);
        }
        tag.isHot = isHot ? 1 : -1;

        final ViewGroup vDelCover = (ViewGroup) btnDelete.getParent();
        // Only the row at nDelPosition shows the cover. A tap on the cover itself hides it again,
        // while the button inside runs onDelete.
        vDelCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        if (isShowDelete) {
            vDelCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vDelCover.setVisibility(View.GONE);
                }
            });
            // A row not yet laid out has height 0, so it is measured at the exact width
            // Global.SIZE.x with free height, and the cover is sized to match the row.
            int nHeight = convertView.getHeight();
            if (nHeight == 0) {
                convertView.measure(View.MeasureSpec.makeMeasureSpec(Global.SIZE.x, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.UNSPECIFIED);
                nHeight = convertView.getMeasuredHeight();
            }
            vDelCover.getLayoutParams().height = nHeight;
            btnDelete.setOnClickListener(onDelete);
        }
        return convertView;
    }
}
