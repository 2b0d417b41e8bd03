/*
 * Binds the UserInfoItem rows of the delivery form to list rows, highlighting the row at hotIndex,
 * and remembers each row's value TextView by position so that typed values can be read back. The
 * first two rows use the address layout with a transparent value background. The last row is
 * treated as the mobile number: a non-null value that is not exactly 11 characters long hides the
 * value and shows a button that asks MainActivity's handler to start mobile binding.
 * getEditTextValue later copies the text from the remembered views into the items.
 */
package com.branoren.turboradio.medicament;

import android.content.res.ColorStateList;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.user.UserInfoItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配送业务 
 */
public class DeliveryAdapter extends BaseAdapter {

	protected List<UserInfoItem> datas;
	/**
	 * Maps each position to the value TextView most recently bound there; an entry is overwritten
	 * each time getView binds that position.
	 */
	protected Map<Integer, TextView> edits = null;
	
	private MainActivity main = null;
	private int hotIndex = -1;
	public boolean isModified;


	public DeliveryAdapter(List<UserInfoItem> datas,MainActivity main) {
		this.datas = datas;
		this.main = main; 
		this.isModified = false;
		this.edits = new HashMap<Integer, TextView>();
	}

	public void setDatas(List<UserInfoItem> datas) {
		this.datas = datas;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// Uses the item's imgId rather than the position as the row id.
		return datas.get(position).imgId;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	/**
	 * 每次点击确认时得到每项中的值
	 * @param datas  确认后的值
	 */
	public void getEditTextValue(List<UserInfoItem> datas ){
		// Walks only the last three positions: with four items i takes 3, 2 and 1, so the first
		// row is never read back. Each of those positions must already have been bound by getView,
		// or edits.get(i) returns null.
		for(int i = datas.size()-1 ; i> datas.size() - 4 ; i--){
			datas.get(i).value = edits.get(i).getText().toString();
		}
	}
	
	/**
	 * 
	 * 为修改用户中心的信息设置手机号
	 * @param mobile
	 */
	public void setUserPhone(String mobile){
		if(edits != null ){
			// The last row holds the mobile number; nothing happens until that row has been bound.
			if(edits.get(datas.size() -1) != null){
				edits.get(datas.size() -1).setText(mobile);
			}
		}
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfoItem item = datas.get(position);
		View view = null;
		if (position < 2) {
			//前两项加载不同的XML
			view = ViewGroup.inflate(parent.getContext(),R.layout.setting_userinfo_item_address , null);
		} else {
			view = ViewGroup.inflate(parent.getContext(),R.layout.setting_userinfo_item,null);
		}
		String valueTxt = item.value;
		ViewGroup viewGroup = (ViewGroup) view;
		TextView name = (TextView) viewGroup.getChildAt(0);
		TextView value = (TextView) viewGroup.getChildAt(1);
		// Both layouts are expected to hold the name, the value and the button as their first
		// three children, in that order.
		Button button = (Button) viewGroup.getChildAt(2);
		name.setPadding(0, 15, 0, 15);
		ColorStateList colorStateList = view
				.getResources()
				.getColorStateList(
						position == hotIndex ? R.color.text_hot
								: R.color.color_text);
		name.setText(item.name);
		name.setTextColor(colorStateList);
		value.setText(valueTxt);
		edits.put(position, value);
		if(position < 2){
			value.setBackgroundResource(R.drawable.transparent);
		}
		// A 7-character value, for example, shows the bind button; a null value or one of exactly
		// 11 characters falls to the else branch, which disables the value view.
		if (position == datas.size() - 1 && item.value != null && (!(item.value.toString().length() == 11))) {
			//手机号不完整时显示按钮
			button.setVisibility(View.VISIBLE);
			value.setVisibility(View.GONE);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			            Message msg = main.getHandler().
			            	obtainMessage();
			            // arg1 tells the handler which flow started the binding.
			            msg.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
			            msg.what = MainActivity.MSG_GO_BIND_MOBILE;
			            main.getHandler().sendMessage(msg);		            
				}
			});
		}else if(position == datas.size() -1 ){
			value.setEnabled(false);
		}
		view
				.setBackgroundResource((hotIndex == position) ? R.drawable.bg_selected
						: R.drawable.list_item);
		return view;
	}

	
}
