/*
 * Shows one Weibo post passed in the serializable "data" extra: author avatar and name, the text,
 * any reposted text prefixed by its author, the source, the date and one picture. initContent
 * picks the picture URL and shows it in either the main or the sub picture slot. When the post's
 * own URL is empty, it falls back to the reposted post's medium picture. When the image view
 * reports its loaded bitmap, the bitmap is kept in mBmp and a MSG_UPDATE message moves the work to
 * the handler. There onUpdateUI shrinks the bitmap to the text width and swaps in a clickable
 * image view that opens the large picture in TRGallery.
 */
package com.branoren.turboradio.weibo;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

public class WeiboContentView extends MainContentView {
	protected static final String FUNCNAME = "WBHD";// 分类名称
	protected WeiboItem item;// 微博信息
	protected static final int BACKGROUND = 0;// 常量
	
	
	/**
	 * Message id handled by onHandleMessage; with BACKGROUND at 0 it is 1.
	 */
	protected static final int MSG_UPDATE = BACKGROUND + 1;// 当前UI更新的消息标识
	/**
	 * Bitmap handed over by the image view's show callback and read later by onUpdateUI on the
	 * handler; null there makes onUpdateUI hide the picture view.
	 */
	protected Bitmap mBmp = null;

	/**
	 * True when either picture URL was taken from the reposted post; it selects picture_sub over
	 * picture both in initContent and in onUpdateUI.
	 */
	private boolean isSubImage = false;
	

	String picUrl = "";
	/**
	 * URL handed to the gallery on click; it starts as the post's original-size picture.
	 */
	String bigPic = null;

	public WeiboContentView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.weibo_content;
	}

	@Override
	protected void initContent() {
		content.findViewById(R.id.forward).setOnClickListener(this);// 转发点击
		item = (WeiboItem) getIntent().getSerializableExtra("data");
		TextView tvUser = (TextView) content.findViewById(R.id.user);// 用户名
		TRImageView ivUserImage = (TRImageView) content.findViewById(R.id.user_pic);
		ivUserImage.setRoundCorner(4);
		TextView tvText = (TextView) content.findViewById(R.id.text);
		TextView tvText1 = (TextView) content.findViewById(R.id.text1);
		TextView tvSource = (TextView) content.findViewById(R.id.source);
		TextView tvDate = (TextView) content.findViewById(R.id.date);
		ivUserImage.setImageURI(Uri.parse(item.user.profile_image_url));
		tvUser.setText(item.user.name);
		
		WeiboUtils.setWeiboText(getContext(), tvText, item.text);
		if (this.item.retweeted_status != null) {// 如果有转发
			tvText1.setVisibility(View.VISIBLE);
			findViewById(R.id.text1_parent).setVisibility(View.VISIBLE);
			WeiboUtils.setWeiboText(getContext(), tvText1, (item.retweeted_status.user == null ? item.retweeted_status.text
					: item.retweeted_status.user.name + ":" + item.retweeted_status.text));
		}
		//微博发表的来源等信息
		tvSource.setText(item.formatSource(tvSource.getResources()
				.getText(R.string.weibo_source).toString()));
		tvDate.setText(item.formatDate(main));

		//设置所需要的图片
		picUrl = item.bmiddle_pic;
		bigPic = item.original_pic;
		// An empty or missing original picture falls back to the reposted post's medium picture,
		// so the gallery then gets the medium size.
		if ((bigPic ==null || bigPic.equals("")) && item.retweeted_status != null) {
			isSubImage=true;
			bigPic = item.retweeted_status.bmiddle_pic;
		}
		
		if ((picUrl == null || "".equals(picUrl)) && item.retweeted_status != null) {
			isSubImage=true;
			picUrl = item.retweeted_status.bmiddle_pic;
		}

		// Only the chosen slot stays visible: a reposted picture hides the main wrapper, and the
		// post's own picture hides the sub wrapper.
		if (picUrl != null && !"".equals(picUrl)) {
			TRImageView ivPic;
			if(isSubImage)
			{
				ivPic = (TRImageView) content.findViewById(R.id.picture_sub);
				content.findViewById(R.id.picture_wrap).setVisibility(View.GONE);
			}
			else
			{
				ivPic = (TRImageView) content.findViewById(R.id.picture);
				content.findViewById(R.id.picture_sub_warp).setVisibility(View.GONE);
			}
			ivPic.setOnImageShow(new TRImageView.OnImageShow() {
				@Override
				public Bitmap onShow(Bitmap bmp) {
					// The callback only records the bitmap and posts a message, so all view
					// changes happen later in onHandleMessage.
					mBmp = bmp;
					handler.sendEmptyMessage(MSG_UPDATE);
					return null;
				}
			});
			ivPic.setImageURI(Uri.parse(picUrl));
		} else {//不然就隐藏图片
			content.findViewById(R.id.picture_wrap).setVisibility(View.GONE);
			content.findViewById(R.id.picture_sub_warp).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what)
			onUpdateUI();
		super.onHandleMessage(msg);
	}

	private void onUpdateUI() {
		if (mBmp == null)
			content.findViewById(isSubImage ? R.id.picture_sub : R.id.picture).setVisibility(View.GONE);
		else {
			TextView tvText = (TextView) content.findViewById(R.id.text);
			int textWidth = tvText.getWidth();
			// A width of 0 means the text view has not been laid out yet, so the update is retried
			// every 100 ms until it has a width.
			if (textWidth == 0) {
				handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE),
						100);
			} else {
				TRImageView ivPic;
				if(isSubImage)
					ivPic = (TRImageView)content.findViewById(R.id.picture_sub);
				else
					ivPic = (TRImageView)content.findViewById(R.id.picture);
				ViewGroup imgParent = (ViewGroup) ivPic.getParent();
				// 调整图片大小
				int bmpWidth = mBmp.getWidth();
				int bmpHeight = mBmp.getHeight();
				Bitmap bmp;
				// Bitmaps wider than the text are scaled evenly down to its width; e.g. 800x600
				// with a 400-pixel text gives scale 0.5 and a 400x300 copy. Narrower bitmaps are
				// used as they are and never enlarged.
				if (bmpWidth <= textWidth) {
					bmp = mBmp;
				} else {
					float scaleW = textWidth < bmpWidth ? (float) (textWidth * 1.0 / bmpWidth)
							: 1f;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleW, scaleW);
					bmp = Bitmap.createBitmap(mBmp, 0, 0, bmpWidth, bmpHeight, matrix, false);
				}

				// 根据图片大小来显示好一点
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				// The old image view is removed and a new one is added at the end of the same
				// parent, sized in pixels to the scaled bitmap, so FIT_XY fills exactly that box.
				imgParent.removeView(ivPic);
				ivPic = new TRImageView(ivPic.getContext());
				ivPic.setId(R.id.picture);
				ivPic.setBackgroundResource(R.drawable.weibo_content_loading);
				ivPic.setPadding(1, 1, 1, 1);
				ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
				ivPic.setImageBitmap(bmp);
				ivPic.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reuses this view's intent, adding the large picture URL as a one-entry
						// image list before starting the gallery.
						getIntent().putExtra(TRGallery.IMAGES, new String[]{bigPic});
						getIntent().setClass(getContext(), TRGallery.class);
						main.startActivity(getIntent());
					}});
				
				imgParent.addView(ivPic, width, height);
				// The cast relies on the parent being a LinearLayout, whose addView gives the
				// child LinearLayout.LayoutParams.
				int margin = (int) getResources().getDimension(R.dimen.icon_margin);
				((LinearLayout.LayoutParams) ivPic.getLayoutParams())
						.setMargins(margin, margin, margin, margin);
			}
		}
	}

	/**
	 * Builds an intent for WeiboActivity that carries the whole post under the "weibo" extra and
	 * hands it to the main activity's doWeibo.
	 */
	protected void doForward(View v) {
		Intent intent = new Intent();
		intent.setClass(main, WeiboActivity.class);
		intent.putExtra("weibo", item);
		main.doWeibo(intent);
	}
}
