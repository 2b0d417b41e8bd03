/*
 * Adapter for the Weibo timeline list, which holds the posts with refreshed batches inserted at
 * the front and older pages appended at the end. Each row is a WeiboListInner, a LinearLayout
 * inflated from weibo_list_item_2 that fills itself from a post in uploadInfo. Recycled rows are
 * refilled in place instead of being inflated again. Posts by the channel's own Weibo account are
 * mirrored, with the avatar block on the right and the body on the left. getMaxId and getLastID
 * expose the ids at both ends of the list for paging requests.
 */
package com.branoren.turboradio.weibo;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;

import java.util.ArrayList;
import java.util.List;

public class WeiboListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Width of each row's body in pixels: Global.SIZE.x minus 50dp, computed once in the
	 * constructor; e.g. 720 px at density 2 gives 620.
	 */
	private int contentWidth = -1;
	private WeiboListInner currentInner = null;
	
	private List<WeiboItem> datas;// 列表数据
	private String channelNickName;
	
	public WeiboListAdapter(String channelNickName, Context context) {
		this.channelNickName = channelNickName;
		this.context = context;
		this.datas = new ArrayList<WeiboItem>();
		inflater = LayoutInflater.from(context);
		contentWidth = Global.SIZE.x - CommonUtil.dip2px(context, 50);
	}
	
	/** 设置列表数据 **/
	public void setDatas(List<WeiboItem> datas,boolean append) {
		if(append)
			this.datas.addAll(datas);
		else
			this.datas.addAll(0,datas);
	}
	
	/** 获取列表数据 **/
	public List<WeiboItem> getDatas() {
		return datas;
	}
	
	/**
	 * Id at the front of the list, used as the bound when fetching newer posts; null when the list
	 * is empty.
	 */
	public String getMaxId() {
		return datas.size() > 0 ? datas.get(0).id : null;
	}

	/**
	 * Id at the end of the list, used as the bound when fetching older posts; null when the list
	 * is empty.
	 */
	public String getLastID() {
		return datas.size() > 0 ? datas.get(datas.size() - 1).id : null;
	}
	
	class WeiboListInner extends LinearLayout {
		public TextView tvDate = null;// 发帖时间
		public TextView tvName = null;// 发帖人名
		public TextView tvText = null;// 发帖正文
		public TextView tvText1 = null;//子微博
		public TextView tvSource = null;//发表来源
		public TRImageView ivUser = null;//发帖者头像
		public ImageView ivUserv = null;// 认证标识
		public ImageView ivPicture = null;// 图片标识
		public TextView ivComments = null;// 评论标识
		public TextView ivReposts = null;// 转发标识
		public LinearLayout main = null;//主体区域
		public FrameLayout face = null;//微博头
		public WeiboListInner(Context context,WeiboItem entity) {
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
			// Copies the inflated params into FrameLayout params so the body width can be fixed to
			// contentWidth.
			FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(main.getLayoutParams());
			mainParams.width = contentWidth;
			main.setLayoutParams(mainParams);
			uploadInfo(entity);
		}
		
		public LinearLayout uploadInfo(WeiboItem entity){
			// Gravity is reset to avatar left and body right on every call because rows are
			// reused; without this, a recycled row from the channel's own post would stay
			// mirrored.
			FrameLayout.LayoutParams faceParams = new FrameLayout.LayoutParams(face.getLayoutParams());
			faceParams.gravity = Gravity.LEFT;
			face.setLayoutParams(faceParams);
			FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(main.getLayoutParams());
			mainParams.gravity = Gravity.RIGHT;
			main.setLayoutParams(mainParams);
			
			// A post whose author name matches the channel nickname, ignoring case, swaps sides:
			// avatar right, body left.
			if(channelNickName.equalsIgnoreCase(entity.user.name)){
				faceParams.gravity = Gravity.RIGHT;
				face.setLayoutParams(faceParams);
				mainParams.gravity = Gravity.LEFT;
				main.setLayoutParams(mainParams);
			}
			
			main.setPadding(8, 0, 12, 8);
			tvDate.setText(entity.formatDate(context));// 格式化日期，马上算马上得
			tvName.setText(entity.user.name);// 用户名
			tvName.getPaint().setFakeBoldText(true);
			WeiboUtils.setWeiboText(context,tvText, entity.text);
			if (entity.retweeted_status == null) {// 如果没有转发
				tvText1.setVisibility(View.GONE);
			} else {// 有转发
				tvText1.setVisibility(View.VISIBLE);// 显示出来
				WeiboUtils.setWeiboText(context,tvText1, (entity.retweeted_status.user == null) ? entity.retweeted_status.text:entity.retweeted_status.user.name + ":"
								+ entity.retweeted_status.text);
			}
			tvSource.setText(entity.formatSource(tvSource.getResources().getText(R.string.weibo_source).toString()));
			ivUser.setRoundCorner(4);
			ivUser.setImageURI(Uri.parse(entity.user.profile_image_url));
			String picUrl = entity.thumbnail_pic;// 获得缩略图
			// A missing or empty thumbnail falls back to the reposted post's thumbnail; the
			// picture icon only marks that a picture exists and does not load it.
			if ((picUrl == null || "".equals(picUrl)) && entity.retweeted_status != null && entity.retweeted_status.thumbnail_pic != null)
				picUrl = entity.retweeted_status.thumbnail_pic;// 如果有转发的话同样还是检查一下缩略图
			ivPicture.setVisibility((picUrl != null && !"".equals(picUrl)) ? View.VISIBLE: View.GONE);
			return this;
		}
		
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
	public View getView(int position, View view, ViewGroup parent) {
		WeiboItem entity = datas.get(position);
		if (view == null) {
			// A new row is built when there is no recycled view; otherwise the recycled view is
			// cast to WeiboListInner and refilled.
			return new WeiboListInner(parent.getContext(), entity);
		} else {
			return ((WeiboListInner) view).uploadInfo(entity);
		}
	}
}
