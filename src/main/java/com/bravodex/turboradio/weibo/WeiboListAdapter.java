/*
 * Backs the post list with its own list of WeiboItem, which setDatas grows at either end and
 * getMaxId and getLastID read at the first and last positions. Each row is a WeiboListInner
 * inflated once and refilled through uploadInfo when the list recycles it. Posts whose author name
 * matches the channel nickname are drawn mirrored, avatar on the right and body on the left; a
 * picture icon appears when the post or its repost has a thumbnail.
 */
package com.bravodex.turboradio.weibo;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboItem;

import java.util.ArrayList;
import java.util.List;

public class WeiboListAdapter extends BaseAdapter {
    private List<WeiboItem> datas;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Body width is the screen width minus 50dp, fixed when the adapter is built.
     */
    private int contentWidth = -1;
    private WeiboListInner innerView = null;
    /**
     * Compared case-insensitively with each author's name; a null value would throw in uploadInfo.
     */
    private String channelNickName;

    public WeiboListAdapter(String channelNickName,Context context) {
    	this.channelNickName = channelNickName;
        this.context = context;
        datas = new ArrayList<WeiboItem>();
        inflater = LayoutInflater.from(context);
		contentWidth = Global.SIZE.x - CommonUtil.dip2px(context, 50);
    }
    
    /**
     * append adds the batch at the end; otherwise the batch goes to the front in its own order,
     * e.g. [c,d] with [a,b] prepended gives [a,b,c,d]. No duplicates are removed.
     */
    public void setDatas(List<WeiboItem> data, boolean append){
    	if(append){
            datas.addAll(data);
        }else{
            datas.addAll(0, data);
        }
    }
    
    /**
     * Returns the live list, so callers see and affect later changes.
     */
    public List<WeiboItem> getDatas(){
    	return datas;
    }
    
    /**
     * Id of the first item, or null when the list is empty.
     */
    public String getMaxId(){
		return datas.size()>0?datas.get(0).id:null;
	}
    /**
     * Id of the last item, or null when the list is empty.
     */
    public String getLastID(){
		return datas.size()>0?datas.get(datas.size()-1).id:null;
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
        // The position doubles as the id, so ids shift whenever items are prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeiboItem item = datas.get(position);
        // A recycled view is cast straight to WeiboListInner, since this adapter creates no other
        // row type.
        View view = convertView == null ? 
        		(new WeiboListInner(parent.getContext(), item)) : ((WeiboListInner) convertView).uploadInfo(item);
        return view;
    }
    
    class WeiboListInner extends LinearLayout{
    	
        public TextView tvDate = null;
        public TextView tvName = null;
        public TextView tvText = null;
        public TextView tvText1 = null;
        public TextView tvSource = null;
        public TRImageView ivUser = null;
        public ImageView ivUserv = null;
        public ImageView ivPicture = null;
        public TextView ivComments = null;
        public TextView ivReposts = null;
        public LinearLayout main = null;
        public FrameLayout face = null;
        
        public WeiboListInner(Context context, WeiboItem item) {
            super(context);
            inflater.inflate(R.layout.weibo_list_item_2, this);
            tvDate = (TextView) findViewById(R.id.date);
            tvName = (TextView) findViewById(R.id.name);
            tvText = (TextView) findViewById(R.id.text);
            tvText1 = (TextView) findViewById(R.id.text1);
            tvSource = (TextView) findViewById(R.id.source);
            ivUser = (TRImageView) findViewById(R.id.user);
            ivUserv = (ImageView) findViewById(R.id.userv);
            ivPicture = (ImageView) findViewById(R.id.picture);
            ivComments = (TextView) findViewById(R.id.comments);
            ivReposts = (TextView) findViewById(R.id.reposts);
            face = (FrameLayout) findViewById(R.id.weibo_face_layout);
            main = (LinearLayout) findViewById(R.id.weibo_main_linear);
            // The body's params are rebuilt as FrameLayout params with width contentWidth, which
            // assumes a FrameLayout parent.
            FrameLayout.LayoutParams  mainParams = new FrameLayout.LayoutParams(main.getLayoutParams());
            mainParams.width = contentWidth;
            main.setLayoutParams(mainParams);
            this.uploadInfo(item);
        }
        
        public LinearLayout uploadInfo(WeiboItem item){
        	// Gravities are reset to the default layout on every bind, so a recycled row does not
        	// keep the mirrored layout of its last item.
        	FrameLayout.LayoutParams faceParams =new FrameLayout.LayoutParams(face.getLayoutParams());  
        	faceParams.gravity=Gravity.LEFT;  
        	face.setLayoutParams(faceParams);
        	FrameLayout.LayoutParams mainParams =new FrameLayout.LayoutParams(main.getLayoutParams());  
        	mainParams.gravity = Gravity.RIGHT;  
        	main.setLayoutParams(mainParams);
        	// 频道自己发的微博头像靠右
        	if(channelNickName.equalsIgnoreCase(item.user.name)){
            	faceParams.gravity=Gravity.RIGHT;  
            	face.setLayoutParams(faceParams);
            	mainParams.gravity = Gravity.LEFT;  
            	main.setLayoutParams(mainParams);
        	}
            // Padding is set in raw pixels, not dp.
            main.setPadding(8, 0, 12, 8);
            tvDate.setText(item.formatDate(context));
            tvName.setText(item.user.name);
            tvName.getPaint().setFakeBoldText(true);
            WeiboUtils.setWeiboText(context, tvText, item.text);
            //转发内容
            if (item.retweeted_status == null) {
                tvText1.setVisibility(View.GONE);
            } else {
                tvText1.setVisibility(View.VISIBLE);
                WeiboUtils.setWeiboText(context, tvText1, item.retweeted_status.user==null?item.retweeted_status.text:item.retweeted_status.user.name+":"+item.retweeted_status.text); //转发昵称
            }
            tvSource.setText(item.formatSource(tvSource.getResources().getText(R.string.weibo_source).toString()));
            ivUser.setRoundCorner(4.0f);
            ivUser.setImageURI(Uri.parse(item.user.profile_image_url));
            // The thumbnail falls back to the reposted post's when the post's own is null or
            // empty; an empty repost thumbnail still hides the picture.
            String picUrl = item.thumbnail_pic;
            if(picUrl == null || "".equals(picUrl)){
            	 if(item.retweeted_status != null && item.retweeted_status.thumbnail_pic != null){
             		picUrl = item.retweeted_status.thumbnail_pic;
                 }
            }
            // Only the icon's visibility is set here; no image is loaded into it.
            ivPicture.setVisibility((picUrl == null || "".equals(picUrl))?View.GONE:View.VISIBLE);
            return this;
        }
    }
}
