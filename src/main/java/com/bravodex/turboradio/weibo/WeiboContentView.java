/*
 * Shows the detail screen for one post, read from the intent extra "data": author name and avatar,
 * text, an optional reposted text, source, date and at most one picture. The picture URL falls
 * back to the reposted post's medium picture when the post has none, and that fallback also picks
 * which of two picture slots is used. The image view's show callback stores the loaded bitmap in
 * mBmp and sends MSG_UPDATE; onUpdateUI then scales the bitmap to the text width and swaps in a
 * new image view that opens TRGallery with bigPic when tapped. doForward passes the same item to
 * main.doWeibo with WeiboActivity as the target class.
 */
package com.bravodex.turboradio.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboItem;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

/**
 * 详情
 */
public class WeiboContentView extends MainContentView {
	protected static final String FUNCNAME = "WBHD";
    protected static final int MSG_UPDATE = 1;
    protected static final int BACKGROUND = 0;
	/**
	 * Read from the intent in initContent and reused by doForward; it and its user must be
	 * non-null, because initContent reads item.user without a check.
	 */
	protected WeiboItem item;
	/**
	 * Set by the image show callback and read by onUpdateUI; null there hides the picture view.
	 */
	protected Bitmap mBmp;
	
	/**
	 * Set when either picture URL falls back to the reposted post; it selects picture_sub over
	 * picture in both initContent and onUpdateUI.
	 */
	private boolean isSubImage = false;
	
	/**
	 * Medium-size URL shown inline; an empty or null value means no picture.
	 */
	String picUrl = "";
	
	/**
	 * URL handed to the gallery on tap; it can still be null or empty after the fallbacks.
	 */
	String bigPic = null;

	public WeiboContentView(MainActivity main, Intent data) {
		super(main, data);
	}

	@Override
    protected int getContentView() {
        return R.layout.weibo_content;
    }
	
	@Override
	protected void initContent() {
        //forward
		content.findViewById(R.id.forward).setOnClickListener(this);
		//data
		item = (WeiboItem) getIntent().getSerializableExtra("data");
		//views
		TextView tvUser = (TextView) content.findViewById(R.id.user);
		TRImageView ivUserImage = (TRImageView) content.findViewById(R.id.user_pic);
		ivUserImage.setRoundCorner(4.0f);
		TextView tvText = (TextView) content.findViewById(R.id.text);
		TextView tvText1 = (TextView) content.findViewById(R.id.text1);
		TextView tvSource = (TextView) content.findViewById(R.id.source);
		TextView tvDate = (TextView) content.findViewById(R.id.date);
		
		ivUserImage.setImageURI(Uri.parse(item.user.profile_image_url));
		tvUser.setText(item.user.name); // 用户昵称
		
		WeiboUtils.setWeiboText(getContext(), tvText, item.text);
		//转发内容
		if (item.retweeted_status != null){
			//转发
			tvText1.setVisibility(View.VISIBLE);
			findViewById(R.id.text1_parent).setVisibility(View.VISIBLE);
			// The reposted text gets a "name:" prefix only when its user is present, e.g. user "A"
			// and text "hi" give "A:hi".
			WeiboUtils.setWeiboText(getContext(), tvText1, item.retweeted_status.user==null?item.retweeted_status.text:item.retweeted_status.user.name+":"+item.retweeted_status.text); // 转发昵称
		}
		tvSource.setText(item.formatSource(tvSource.getResources().getText(R.string.weibo_source).toString()));
		tvDate.setText(item.formatDate(main));

		picUrl = item.bmiddle_pic;	
		bigPic = item.original_pic;	
		// The full-size fallback uses the reposted post's medium picture, not its original_pic.
		if (bigPic == null || bigPic.equals("")){			
			 if (item.retweeted_status != null){
				 isSubImage = true;
				 bigPic = item.retweeted_status.bmiddle_pic;
             }
        }
		// Either fallback sets isSubImage, so a post with its own bmiddle_pic but an empty
		// original_pic and a repost still shows its own picture in the sub slot.
		if (picUrl == null || "".equals(picUrl)){
			if(item.retweeted_status != null){
				isSubImage = true;
				picUrl = item.retweeted_status.bmiddle_pic;
			}
		}
		if(picUrl == null || "".equals(picUrl)){
			content.findViewById(R.id.picture_wrap).setVisibility(View.GONE);
			content.findViewById(R.id.picture_sub_warp).setVisibility(View.GONE);
		}else{
			TRImageView ivPic;
			// Only the slot that will hold the picture stays visible; the other wrapper is hidden.
			if(isSubImage){
				ivPic = (TRImageView) content.findViewById(R.id.picture_sub);
				content.findViewById(R.id.picture_wrap).setVisibility(View.GONE);
			}else{
				ivPic = (TRImageView) content.findViewById(R.id.picture);
				content.findViewById(R.id.picture_sub_warp).setVisibility(View.GONE);
			}
			// Returning null from the callback, it only saves the bitmap; the resize is deferred
			// to onHandleMessage through MSG_UPDATE.
			ivPic.setOnImageShow(new TRImageView.OnImageShow(){
				@Override
				public Bitmap onShow(Bitmap bmp) {
					mBmp = bmp;
					handler.sendEmptyMessage(MSG_UPDATE); 
					return null;
				}
				
			});
			ivPic.setImageURI(Uri.parse(picUrl));
		}
		
    }
	
	@Override protected void onHandleMessage(Message message) {
	    // MSG_UPDATE is handled here and every message, including this one, still goes on to the
	    // superclass.
	    if(MSG_UPDATE == message.what){
	        onUpdateUI();
        }
	    super.onHandleMessage(message);
	}
	
	private void onUpdateUI() {
	    if(mBmp == null){
            content.findViewById(isSubImage ? R.id.picture_sub : R.id.picture).setVisibility(View.GONE);
            return;
        } 
	    TextView tvText = (TextView) content.findViewById(R.id.text);
	    int textWidth = tvText.getWidth();
	    // 文本尚未布局完成时稍后重试
	    if(textWidth == 0){
	        handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE), 100);
            return;
        }
	    
        TRImageView ivPic;
        if(isSubImage){
            ivPic = (TRImageView) content.findViewById(R.id.picture_sub);
        }else{
            ivPic = (TRImageView) content.findViewById(R.id.picture);
        }
	    ViewGroup imgParent = (ViewGroup) ivPic.getParent();
	    //图片大小
        int width = mBmp.getWidth();
        int height = mBmp.getHeight();
        Bitmap newImg = null;
        // A bitmap no wider than the text is used as is; otherwise both axes scale by
        // textWidth/width, e.g. 800x600 with a 400 px text width gives 0.5 and a 400x300 bitmap.
        if(width <= textWidth){
            newImg = mBmp;
        }else{
            // 设置想要的大小   
            float scaleWidth = (float) (textWidth < width?textWidth*1.0/width:1.0f);   
            float scaleHeight = scaleWidth;   
            // 计算缩放比例   
            Matrix matrix = new Matrix();   
            matrix.postScale(scaleWidth, scaleHeight);
            // 取得想要缩放的matrix参数   
            newImg = Bitmap.createBitmap(mBmp, 0, 0, width, height,
                    matrix, false);
        }
        //width, height
        width = newImg.getWidth();
        height = newImg.getHeight();
        //remove old view
        imgParent.removeView(ivPic);
        ivPic = new TRImageView(ivPic.getContext());
        ivPic.setId(R.id.picture);
        ivPic.setBackgroundResource(R.drawable.weibo_content_loading);
        ivPic.setPadding(1, 1, 1, 1);
        ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPic.setImageBitmap(newImg);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The click reuses this screen's own intent, adding bigPic as the one gallery
                // image before starting TRGallery with it.
                getIntent().putExtra(TRGallery.IMAGES, new String[] {bigPic});
                getIntent().setClass(getContext(), TRGallery.class);
                main.startActivity(getIntent());
            }
        });
        // The view is added at exactly the scaled bitmap size; the cast below relies on the parent
        // handing out LinearLayout.LayoutParams.
        imgParent.addView(ivPic, width, height);
        int margin = (int) getResources().getDimension(R.dimen.icon_margin);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivPic.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
    }
	
	protected void doForward(View v) {
		Intent intent = new Intent();
		intent.setClass(main, WeiboActivity.class);
		intent.putExtra("weibo", item);
		// The forwarded item travels under the "weibo" extra.
		main.doWeibo(intent);
	}
}
