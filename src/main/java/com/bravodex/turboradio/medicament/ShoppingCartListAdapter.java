/*
 * A vertical layout that shows every cart item as an inflated row, all built at once in the
 * constructor. Each row has a quantity field with add and reduce buttons, a delete overlay and
 * links to the product detail. Quantity edits change the Shopping objects in place, record id to
 * count in cacheChangeItem, refresh the totalPrice text and reset the ProcessLinearLayout label.
 * Rows are found by child index equal to item position, so deleting an item rebuilds every row.
 * getUpdateInfos turns the recorded changes into comma lists for the caller.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.main.MainActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartListAdapter extends LinearLayout {

	private int nDelPosition = -1;				//長按時顯示刪除界面的position

	/**
	 * Shared with the caller: counts are written into these objects directly, and deletions remove
	 * entries from this same list.
	 */
	public List<Shopping> items;
	ShoppingEvent item = null;
	/**
	 * Maps the position, as a string, to the row view built for it.
	 */
	private Map<String , View> cacheItem = new HashMap<String, View>();
	/**
	 * Pending quantity changes keyed by item id. A later change to the same id overwrites the
	 * earlier one, and deleting the item drops its entry.
	 */
	private Map<String , String> cacheChangeItem = new HashMap<String, String>();
	private MainActivity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Set through setProcess; quantity changes and deletions call it without a null check, so it
	 * must be set before the user can act on the rows.
	 */
	private ProcessLinearLayout process = null;
	private EditText nowEditText = null;
	private TextView totalPrice;

	public ShoppingCartListAdapter(List<Shopping> items , TextView totalPrice , MainActivity context) {
		super(context);
		this.items = items;
		this.totalPrice = totalPrice;
		this.context = context;
		this.process = process;
		this.setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(context);
		// Each row is built with getView and a null convertView, so the holder branch always runs
		// here and child i matches items.get(i).
		for(int i = 0; i < items.size(); i++){
			this.addView(getView(i, null, null));
		}
	}
	
 	public List<Shopping> getItems(){
		return items;		
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each listener captures position, which is only correct while child index equals list index;
	 * DoItemDelete rebuilds all rows to keep that true.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			item = new ShoppingEvent();
			convertView = inflater.inflate(R.layout.medicament_shopping_cart_item, null);
			ViewGroup containerMain = (ViewGroup) convertView;
			// The row layout is read by child index: child 0 of the root holds the content, child
			// 1 the delete overlay. Inside the content, child 0 is the image and child 1 holds the
			// name row (name, price) above the specification.
			ViewGroup container = (ViewGroup) containerMain.getChildAt(0);
			item.containerDel = (ViewGroup) containerMain.getChildAt(1);					//浮动层背景
			item.imgImage = (TRImageView) container.getChildAt(0);
			ViewGroup containerSecond = (ViewGroup) container.getChildAt(1);
			ViewGroup containerName = (ViewGroup) containerSecond.getChildAt(0);
			item.nameText = (TextView) containerName.getChildAt(0);
			item.priceText = (TextView) containerName.getChildAt(1);
			item.standardText = (TextView) containerSecond.getChildAt(1);
			item.priceText = (TextView) containerName.getChildAt(1);
			item.standardText = (TextView) containerSecond.getChildAt(1);			
			item.numEdit = (EditText) convertView.findViewById(R.id.edit_shoping_cart_item);
			item.btnAdd = (LinearLayout) convertView.findViewById(R.id.add_shoping_cart_item);
			item.btnAdd.setTag(position);
			item.btnReduce = (LinearLayout) convertView.findViewById(R.id.reduce_shoping_cart_item);
			convertView.setTag(item);
		} else {
			item = (ShoppingEvent) convertView.getTag();
		}
		// Add and reduce listeners are attached on every call, not only when the row is first
		// inflated.
		item.btnAdd.setOnClickListener(new EditOnClickEvent(position , true , convertView));
		item.btnReduce.setOnClickListener(new EditOnClickEvent(position , false , convertView));
		item.nameText.setText(items.get(position).name);
		item.standardText.setText(context.getResources().getString(R.string.medicament_standard) +
				items.get(position).specification);
		item.priceText.setText(getResources().getString(R.string.money) + items.get(position).happy_price);
		// The text is set before the TextWatcher is attached below, so filling the row does not
		// record a change.
		item.numEdit.setText(""+items.get(position).number);
		item.imgImage.setImageURI(Uri.parse(items.get(position).pic));
		// Counts above 99 use 11sp instead of 14sp; the add button caps counts at 999.
		if(Integer.parseInt(items.get(position).number) > 99){
			item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		}else{
			item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		item.numEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
				String editText = s.toString();
				Shopping shopping = items.get(position);
				// An emptied field counts as 1 in the model while the field itself stays blank,
				// until focus loss writes "1" into it.
				if(editText.equals("")){
					editText = "1";
				}
				shopping.number = editText;
				totalPrice.setText("："+ getTotalPrice());
				cacheChangeItem.put(items.get(position).id, items.get(position).number);
				// A count of 0 or less, such as typed "0", shows the delete overlay while the
				// model keeps the typed value.
				if(Integer.parseInt(items.get(position).number) <= 0){
					doShowDelete(position);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged has stored the count, so the font size follows the new
				// value.
				ShoppingEvent item = (ShoppingEvent) getChildAt(position).getTag();
				if(Integer.parseInt(items.get(position).number) > 99){
					item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				}else{
					item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
			}
		});
		
		// Whichever field last gained or lost focus becomes nowEditText, which clearEditTextFocus
		// later clears.
		item.numEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ShoppingEvent shoppingEvent = (ShoppingEvent) getChildAt(position).getTag();
				nowEditText = shoppingEvent.numEdit;
				if(!hasFocus){
					if(shoppingEvent.numEdit.getText().toString().equals("")){
						shoppingEvent.numEdit.setText("1");
					}
				}
			}
		});
		
		// The overlay starts hidden; setnDelPosition shows it.
		final ViewGroup deleteCover = item.containerDel;
		deleteCover.setVisibility(View.GONE);
		// Tapping the overlay outside its delete button cancels the delete: the count goes back to
		// 1 and the overlay hides. setText also fires the TextWatcher, which refreshes the total.
		deleteCover.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				items.get(position).number = "1";
				ShoppingEvent shoppingEvent = (ShoppingEvent) getChildAt(position).getTag();
				shoppingEvent.numEdit.setText("1");
				cacheChangeItem.put(items.get(position).id, items.get(position).number);
				deleteCover.setVisibility(View.GONE);
			}
			
		});
		
		// A row that has not been laid out yet has height 0, so it is measured at exactly the
		// screen width with unbounded height. The overlay then takes the full row height.
		int nHeight = convertView.getHeight();
		if(nHeight == 0){
			convertView.measure(MeasureSpec.makeMeasureSpec(Global.SIZE.x, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			nHeight = convertView.getMeasuredHeight();
		}
		deleteCover.getLayoutParams().height = nHeight;
		deleteCover.getChildAt(0).setOnClickListener(new DoItemDelete(position));		//设置删除按钮的功能
		
		convertView.setOnLongClickListener(new OnLongClickListener() {				//长按后显示删除图标
			@Override
			public boolean onLongClick(View v) {		
				setnDelPosition(position);					
				// Returning false leaves the long press unconsumed, whereas the name's listener
				// below returns true.
				return false;
				
			}
		});
		
		item.nameText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				setnDelPosition(position);	
				return true;
			}
		});
		
		item.imgImage.setOnClickListener(new ToMedicamentDetailAcitivity(position));
		item.nameText.setOnClickListener(new ToMedicamentDetailAcitivity(position));
		// Keyed by position, so after a rebuild each key points to the new row at that index.
		cacheItem.put(""+position, convertView);	
        
		return convertView;
	}

	public void setProcess(ProcessLinearLayout process) {
		this.process = process;
	}
	
	
	/**
	 * Each pair is appended with a leading comma, keeping ids and numbers in the same order.
	 * Example: changes {12→3, 15→1} give ids ",12,15" and numbers ",3,1", though HashMap order
	 * decides which pair comes first.
	 */
	public ToStringArray getUpdateInfos(){
		ToStringArray updateInfos = new ToStringArray();
		
		for(String id : cacheChangeItem.keySet()){
			if(cacheChangeItem.get(id) != null){
				updateInfos.ids.append("," + id);
				updateInfos.numbers.append("," + cacheChangeItem.get(id));
			}
		}
		return updateInfos;
	}
	
		
	private class ToMedicamentDetailAcitivity implements OnClickListener{
		int position = -1;
		public ToMedicamentDetailAcitivity(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clearing focus first lets the focus listener replace an empty count with "1" before
			// leaving the cart.
			clearEditTextFocus();
			Intent intent = new Intent();
		    intent.putExtra("icon", FuncIcons.getIcon("YIYAO"));
		    intent.putExtra("medicine_id", items.get(position).id);
		    context.startContentView(MedicinetDetailViews.class,intent);
		}
	}

	
		//填充编辑框，加减器
	private class EditOnClickEvent implements OnClickListener{

		private int position = 0;
		private boolean isAdd = true;
		private View view = null;
		
		public EditOnClickEvent(int position , boolean isAdd){
			this.isAdd = isAdd;
			this.position = position;
		}
		public EditOnClickEvent(int position , boolean isAdd , View view){
			this.isAdd = isAdd;
			this.position = position;
			this.view = view;
		}
		
		
		@Override
		public void onClick(View v) {
			if(isAdd){
				// Add stops at 999 and reduce stops at 1. Example: reduce on 1 leaves 1, so the
				// buttons never bring up the delete overlay.
				if(Integer.parseInt(items.get(position).number) >= 999){
					items.get(position).number = ""+999;
				}else{
					items.get(position).number = ""+(Integer.parseInt(items.get(position).number) + 1);
				}
			}else{
				if(Integer.parseInt(items.get(position).number) <= 1){
					items.get(position).number = ""+1;	
				}else{
					items.get(position).number = ""+(Integer.parseInt(items.get(position).number) - 1);
				}
			}
			totalPrice.setText("："+ getTotalPrice());
			
			// Records the change before setText below; the TextWatcher that setText fires then
			// stores the same value again.
			cacheChangeItem.put(items.get(position).id, items.get(position).number);
			ShoppingEvent item = (ShoppingEvent) getChildAt(position).getTag();
			item.numEdit.setText(items.get(position).number);
			process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
		}
	}
	

	private class DoItemDelete implements OnClickListener {
		 int position = -1;
	    public DoItemDelete(int position){
	    	this.position = position;
	    }
		@Override
		public void onClick(View v) {
			// The id is read before the list changes, because the worker thread uses it after
			// items.remove has run.
			final String id = items.get(position).id;
			// The server delete runs on its own thread, and its result is only logged; the local
			// removal below happens whatever it returns.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Log.e("TAG", id);
						Log.e("TAG" , ShoppingCartApi.doDeleteItem(id) ? "ok" : "error");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			if(cacheChangeItem.containsKey(items.get(position).id)){
				cacheChangeItem.remove(items.get(position).id);
			}
			items.remove(position);
			// Every row is rebuilt because the listeners captured old positions. Example: after
			// deleting position 1 of 3, the former row 2 must become row 1 with listeners for
			// position 1.
			removeAllViews();
			for(int i = 0; i < items.size(); i++){
				addView(getView(i, null, null));
			}
			totalPrice.setText("："+ getTotalPrice());
			process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
		}
	}
	
	public void clearEditTextFocus() {
		if(nowEditText != null){
			nowEditText.clearFocus();
		}
	}

	/**
	 * Sums count times happy_price over all items, and an unparsable count or price throws. "#.##"
	 * keeps at most two decimals and drops trailing zeros: 2 × 3.5 + 1 × 10 = 17.0 gives "17".
	 */
	public String getTotalPrice() {
		double result = 0;
		for(Shopping item : items){
			result += Integer.parseInt(item.number) * Double.parseDouble(item.happy_price);
		}
		DecimalFormat df =new DecimalFormat("#.##");
		return df.format(result);
	}

	
	private void doShowDelete(int position) {
		setnDelPosition(position);
	}

	
	public int getnDelPosition() {
		return nDelPosition;
	}
	
	/**
	 * The index must name an existing child row; the row's overlay is shown with the fade
	 * animation.
	 */
	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
		
		//显示删除按钮
		ShoppingEvent shoppingEvent = (ShoppingEvent) getChildAt(nDelPosition).getTag();
		final ViewGroup deleteCover = shoppingEvent.containerDel;
		deleteCover.setVisibility(View.VISIBLE);
		Animation fade = AnimationUtils.loadAnimation(context, R.anim.fade);
		deleteCover.startAnimation(fade);
	}


	/**
	 * Holds the views of one row and is stored as that row's tag, so listeners can reach a row's
	 * views through getChildAt(position).getTag().
	 */
	public class ShoppingEvent{
		public ViewGroup containerDel;						//底层背景
		public TRImageView imgImage;
		public TextView nameText;
		public TextView priceText;
		public TextView standardText;
		public EditText numEdit;
		public LinearLayout btnAdd;
		public LinearLayout btnReduce;
	}

}
