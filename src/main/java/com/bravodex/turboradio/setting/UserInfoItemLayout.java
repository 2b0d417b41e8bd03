/*
 * Builds one editable row of the user profile form from a UserInfoItem: a title, a text field with
 * a clear button shown only while the field has focus, and a separator line. The item's imgId
 * picks the row's variant. The birthday row opens a date picker, one row is capped at 16
 * characters, two rows hide the field behind a list icon, and the gender row swaps the field for a
 * TRCheckBox. Both constructors build the views before bindInfo fills them. getValue reads the
 * checkbox if there is one, else the field.
 */
package com.bravodex.turboradio.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.view.TRCheckBox;
import com.bravodex.turboradio.setting.user.UserInfoItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用户基本信息视图类
 */
public class UserInfoItemLayout extends LinearLayout {

	/**
	 * 布局加载器
	 */
	private LayoutInflater infalter = null;
	/**
	 * 用于显示数据
	 */
	UserInfoItem item = null;
	/**
	 * 显示item项标题
	 */
	private TextView textView = null;
	/**
	 * 显示item项内容
	 */
	private EditText editText = null;
	/**
	 * 用于清除按钮点中
	 */
	private Button button = null;

	private Context context = null;
	/**
	 * 每项底部的分隔线
	 */
	private ImageView image = null;
	/**
	 * 用于显示性别
	 */
	public TRCheckBox checkBox = null;

	/**
	 * 性别view父类
	 */
	public View parent = null;

	/**
	 * 构造函数
	 * @param context
	 * @param item
	 */
	public UserInfoItemLayout(Context context, UserInfoItem item) {
		super(context);
		this.context = context;
		// item must be set before inishView, which reads its inputType and imgId.
		this.item = item;
		infalter = LayoutInflater.from(context);
		// Must run before bindInfo, which writes into the views created here.
		inishView();
		bindInfo();
	}
	/**
	 * @param context item项所在环境的上下文
	 * @param item 数组实体项
	 * @param parent 用于性别的显示
	 * */

	public UserInfoItemLayout(Context context, UserInfoItem item, View parent) {
		super(context);
		// parent is stored before inishView, which hands it to the gender checkbox.
		this.parent = parent;
		this.context = context;
		this.item = item;
		infalter = LayoutInflater.from(context);
		inishView();
		bindInfo();
	}
	/**
	 * 用于动态显示数据
	 */
	
	private void bindInfo() {
		textView.setText(item.name);
		editText.setText(item.value);
		// The title doubles as the hint shown when the value is empty.
		editText.setHint(item.name);
	}
	/**
	 * 返回被编辑的值
	 */
	
	public String getValue() {
		// The gender row still holds an EditText, so the checkbox is checked first to return the
		// chosen gender rather than the detached field's text.
		if (checkBox != null) {
			return this.checkBox.getValue();
		}
		if (editText != null) {
			return editText.getText().toString();
		}
		return null;
	}
	/**
	 * 隐藏每项的黑线
	 */
	
	public void hiddenLine() {
		image.setVisibility(View.GONE);
	}
	/**
	 * 初始化视图
	 */
	
	private void inishView() {
		ViewGroup itemLayout = (ViewGroup) infalter.inflate(
				R.layout.user_eidt_item, null);
		textView = (TextView) itemLayout.findViewById(R.id.text_user_item);
		LinearLayout layout = (LinearLayout) itemLayout.findViewById(R.id.edit_layout);
		editText = (EditText) itemLayout.findViewById(R.id.edit_user_item);
		button = (Button) itemLayout.findViewById(R.id.clear_btn);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( editText!=null ){
					editText.setText("");
				}
			}
		});
		image = (ImageView) itemLayout.findViewById(R.id.list_line_image);
		editText.setInputType(item.inputType);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if( hasFocus ){
					// Moves the caret to the end of the existing text on focus.
					editText.setSelection( editText.getText().toString().length() );
					button.setVisibility(View.VISIBLE);
				}else{
					button.setVisibility(View.GONE);
				}
			}
		});
		
		/*
		 * 如果是生日布局，则弹出日期选择框
		 * */
		if( item.imgId == R.drawable.setting_personal_info_5){
			// Hides the caret because the birthday is picked, not typed.
			editText.setCursorVisible(false);
			editText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if( editText!=null && !editText.equals("")){
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							// Text that doesn't parse as yyyy-MM-dd, such as an empty field,
							// throws and leaves the calendar at today, so the picker opens on the
							// current date.
							calendar.setTime( sdf.parse( editText.getText().toString() ) );
						} catch (ParseException e) {
							e.printStackTrace();
						}
						showDatePicker( calendar );
					}else{
						showDatePicker( Calendar.getInstance() );
					}
				}
			});
		}
		//限制输入长度
		if( item.imgId == R.drawable.setting_personal_info_2){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		}
		//将按钮设为list图标，并隐藏输入框
		if( item.imgId == R.drawable.setting_personal_info_12 || item.imgId == R.drawable.setting_personal_info_11){
			button.setBackgroundResource(R.drawable.list_icon);
			button.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the field's space in the row while the button shows
			// the list icon.
			editText.setVisibility(View.INVISIBLE);
		}
		/*
		 * 如果是性别布局所显示样式
		 * */
		if (item.imgId == R.drawable.setting_personal_info_3) {
			String[] genders = getResources().getStringArray(
					R.array.userinfo_gender);// 获取资源文件中的性别
			// Clears the edit area and refills it with the checkbox (10 dp right margin) followed
			// by the clear button.
			layout.removeAllViews();// 移除所有设置的布局
			checkBox = new TRCheckBox(context, genders[0], genders[1], item.value,
					parent);
			LinearLayout.LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam.rightMargin = CommonUtil.dip2px(context, 10);
			layout.addView(checkBox, layParam);
			layout.addView(button);
		}else{
			// Non-gender rows forward a tap anywhere on the row to the field, which then shows the
			// clear button through the focus listener.
			this.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( editText!=null ){
						editText.requestFocus();
					}
				}
			});
		}
		addView(itemLayout);
	}
	/**
	 * 调出日期选择器
	 */
	
	private void showDatePicker(Calendar calendar) {
        new DatePickerDialog(
                context,
                new DatePickerDialog.OnDateSetListener() {//设置时间确认时监听器
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    	Calendar intoCalendar = Calendar.getInstance();
                    	intoCalendar.set(Calendar.YEAR, year);  
                    	// monthOfYear is zero-based like Calendar.MONTH, so it is set as given.
                    	intoCalendar.set(Calendar.MONTH, monthOfYear);  
                    	intoCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    	
                    	// intoCalendar keeps the current time of day, so picking today is not
                    	// after the later Calendar.getInstance() and is accepted. Any later day
                    	// shows the birthday toast and leaves the field unchanged.
                    	if( intoCalendar.after(Calendar.getInstance()) ){
                    		Toast.makeText(context, R.string.setting_personal_birthday, 300).show();
                    	}else{
                    		updateDate( intoCalendar );
                    	}
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) ).show();
	}
	/**
	 * 更新当前文本框的内容
	 */
	
	private void updateDate(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Writes the date back in the same yyyy-MM-dd form that the click handler parses.
		editText.setText(sdf.format(calendar.getTime()));
	}
}
