/*
 * Builds a vertical list of shopping-cart rows, one inflated row per Shopping entry, and keeps the
 * entries, the total-price label and a map of changed quantities in step as the user edits. A
 * count can change through the plus and minus buttons or by typing in a row's EditText. Each path
 * writes the new count into the Shopping entry, refreshes the total, records id to count in
 * cacheChangeItem and asks the ProcessLinearLayout to show its re-collect-freight text. A long
 * press, or a count of zero or less, reveals a delete cover over the row; its first child removes
 * the entry on the server and locally. Listeners find rows with getChildAt(position), so rows are
 * added in list order and all of them are rebuilt after a delete to keep child index equal to list
 * index.
 */
package com.branoren.turboradio.medicament;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.main.MainActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartListAdapter extends LinearLayout {

    /**
     * Backing entries; count and price are strings parsed with Integer.parseInt and
     * Double.parseDouble, so a non-numeric value throws whenever a count or the total is computed.
     */
    public List<Shopping> items;
	private TextView totalPrice;
	/**
	 * Index of the row whose delete cover was last shown, -1 until a long press or a zero count
	 * sets it.
	 */
	private int nDelPosition = -1;

    /**
     * Row views keyed by their position written as a decimal string, filled at the end of getView.
     */
    private Map<String, View> cacheItem = new HashMap<String, View>();
    /**
     * Pending quantity changes, id to count string; a later change to the same id replaces the
     * earlier one, and getUpdateInfos reads this map to build the update request.
     */
    private Map<String, String> cacheChangeItem = new HashMap<String, String>();
    
	private MainActivity context = null;
	private LayoutInflater inflater = null;
	private ProcessLinearLayout process = null;
    /**
     * EditText that most recently gained or lost focus, so clearEditTextFocus can commit a
     * half-typed count.
     */
    private EditText nowEditText = null;

	/**
	 * Inflates and adds one row per item in list order, so row i is child i; an empty list adds no
	 * rows.
	 */
	public ShoppingCartListAdapter(List<Shopping> items,TextView totalPrice,
			MainActivity context) {
        super(context);
        this.items = items;
		this.totalPrice = totalPrice;
		this.context = context;
        this.process = process;
		
        this.setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);

        for (int i = 0; i < items.size(); i++) {
            this.addView(getView(i, null, null));
        }
	}
	
	public List<Shopping> getItems() {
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
     * Holder filled by the last getView call; the listeners do not read it but look the holder up
     * again by child index.
     */
    ShoppingEvent item = null;

    /**
     * Binds entry position into a row; when convertView is null it inflates the row layout and
     * caches its child views in a ShoppingEvent tag. Each call registers new listeners that
     * capture position, so the row must sit at child index position for them to find it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
			
			item = new ShoppingEvent();
			convertView = inflater.inflate(R.layout.medicament_shopping_cart_item, null);

            // The child lookups below depend on the exact nesting of
            // medicament_shopping_cart_item: root child 0 is the row and child 1 the delete cover;
            // reordering the layout breaks these casts.
            final ViewGroup containerMain = (ViewGroup) convertView;
            final ViewGroup container = (ViewGroup) containerMain.getChildAt(0);
            item.containerDel = (ViewGroup) containerMain.getChildAt(1);

            item.imgImage = (TRImageView) container.getChildAt(0);
            ViewGroup containerSecond = (ViewGroup) container.getChildAt(1);
            final ViewGroup containerName = (ViewGroup) containerSecond.getChildAt(0);                    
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
		
		item.btnAdd.setOnClickListener(new EditOnClickEvent(position, true, convertView));
		item.btnReduce.setOnClickListener(new EditOnClickEvent(position, false, convertView));

        item.nameText.setText(items.get(position).name);
        item.standardText.setText(context.getResources().getString(R.string.medicament_standard) 
                + items.get(position).specification);

		item.priceText.setText(getResources().getString(R.string.money) + items.get(position).happy_price);
		item.numEdit.setText(items.get(position).number + "");
		item.imgImage.setImageURI(Uri.parse(items.get(position).pic));

		// Counts above 99 get an 11sp font so three digits fit; for example, 100 switches to 11sp
		// while 99 stays at 14sp.
		if (Integer.parseInt(items.get(position).number) > 99) {
            item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            item.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

		item.numEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editText=s.toString();
                Shopping shopping = items.get(position);
                
                // An emptied field counts as 1 in the model and in the total, while the field
                // itself stays empty until it loses focus.
                if (editText.equals("")) {
                    shopping.number = "1";
                } else {
                	shopping.number = editText;
                }
                
                totalPrice.setText("：" + getTotalPrice());

                // The count is recorded for the next cart update even when it is 0 or less, and
                // then the delete cover is shown.
                cacheChangeItem.put(items.get(position).id, items.get(position).number);
                if (Integer.parseInt(items.get(position).number) <= 0) {
                    doShowDelete(position);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Applies the same 99 threshold as binding, since typing can cross it.
                ShoppingEvent shoppingEvent = (ShoppingEvent)getChildAt(position).getTag();
                if (Integer.parseInt(items.get(position).number) > 99) {
                    shoppingEvent.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    shoppingEvent.numEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }

                //改变购物车的中的内容，需要重算运费
                process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
            }
        });
		
		item.numEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                ShoppingEvent shoppingEvent = (ShoppingEvent)getChildAt(position).getTag();
                nowEditText = shoppingEvent.numEdit;
                
                // Losing focus with an empty field writes "1", which runs the TextWatcher again
                // and so records the count.
                if (!hasFocus && shoppingEvent.numEdit.getText().toString().equals("")) {
                    shoppingEvent.numEdit.setText("1");
                }
            }
        });
		
		// The cover starts hidden; tapping it outside its delete child resets the count to 1 and
		// hides it again, acting as a cancel.
		final ViewGroup deleteCover = item.containerDel;
		
		deleteCover.setVisibility(GONE);
		deleteCover.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {

		        items.get(position).number = "1";
                ShoppingEvent shoppingEvent = (ShoppingEvent)getChildAt(position).getTag();
                // Setting the text fires the TextWatcher, which also refreshes the total.
                shoppingEvent.numEdit.setText("1");
                
                cacheChangeItem.put(items.get(position).id, items.get(position).number);
                deleteCover.setVisibility(GONE);
            }
            
        });

		// A freshly inflated row has height 0, so it is measured at an exact width of
		// Global.SIZE.x with free height, and the cover is given that height to span the whole
		// row.
		int nHeight = convertView.getHeight();
		if (nHeight == 0)
		{
			convertView.measure(
			        MeasureSpec.EXACTLY + Global.SIZE.x, MeasureSpec.UNSPECIFIED);
			nHeight = convertView.getMeasuredHeight();
		}
		deleteCover.getLayoutParams().height = nHeight;
        // Only the cover's first child deletes; the rest of the cover cancels.
        deleteCover.getChildAt(0).setOnClickListener(new DoItemDelete(position));

		// A long press on the row returns false so the event is not consumed, while the name's
		// handler returns true and consumes it.
		convertView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                setnDelPosition(position);
                return false;
            }
        });
        item.nameText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                setnDelPosition(position);
                return true;
            }
        });
        
        item.imgImage.setOnClickListener(new ToMedicamentDetailAcitivity(position));
        item.nameText.setOnClickListener(new ToMedicamentDetailAcitivity(position));
        
        cacheItem.put(position+"", convertView);
        return convertView;

	}

	/**
	 * Must be called before any edit, because every quantity path calls process.setTextViewText.
	 */
	public void setProcess(ProcessLinearLayout process) {
        this.process = process;
    }

	/**
	 * Builds comma-prefixed parallel strings from cacheChangeItem; for example {a=2, b=5} gives
	 * ids ",a,b" and numbers ",2,5" in the map's iteration order, which matches for both because
	 * one loop fills them.
	 */
	public ToStringArray getUpdateInfos() {

        ToStringArray updateInfos = new ToStringArray();
        for (String key : cacheChangeItem.keySet()) {
            if (cacheChangeItem.get(key) != null) {
                updateInfos.ids.append("," + key);
                updateInfos.numbers.append("," + cacheChangeItem.get(key));
            }
        }
        return updateInfos;
    }

	/**
	 * Works like a long press: records position and shows that row's cover.
	 */
	private void doShowDelete(int position) {
		setnDelPosition(position);
	}

	private class DoItemDelete implements OnClickListener {
	    
        int position = -1;
        public DoItemDelete(int position) {
            this.position = position;
        }

        /**
         * The server delete runs on its own thread and only logs its outcome; the entry is removed
         * locally at once, whatever the server answers.
         */
        public void onClick(View v) {
            
                final String id = items.get(position).id;
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Log.e("TAG", id);
                            Log.e("TAG", ShoppingCartApi.doDeleteItem(id) ? "ok" : "error");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                
                // Drops any pending count for the deleted id so the next update does not send it.
                if (cacheChangeItem.containsKey(items.get(position).id)) {
                    cacheChangeItem.remove(items.get(position).id);
                }

                // Removal shifts later entries down, so every row is rebuilt and gets new
                // listeners bound to its new position.
                items.remove(position);
                ShoppingCartListAdapter.this.removeAllViews();
                
                for (int i = 0; i < items.size(); i++) {
                    ShoppingCartListAdapter.this.addView(getView(i, null, null));
                }
                
                totalPrice.setText("：" + getTotalPrice());
                
                //改变购物车的中的内容，需要重算运费
                process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
        }
            
	}
    
	//跳转到查看当前药品详情信息
    private class ToMedicamentDetailAcitivity implements OnClickListener{

        int position = -1;
        public ToMedicamentDetailAcitivity(int position) {
            this.position = position;
        }

        /**
         * Clears edit focus first so a half-typed count is committed before leaving, then opens
         * the detail view with the entry's id.
         */
        public void onClick(View v) {
            
            clearEditTextFocus();
            
            Intent intent = new Intent();
            intent.putExtra("icon", FuncIcons.getIcon("YIYAO"));
            intent.putExtra("medicine_id", items.get(position).id);
            context.startContentView(MedicinetDetailViews.class, intent);
            
        }
        
    }

    public int getnDelPosition() {
        return nDelPosition;
    }

    /**
     * Clearing focus on an emptied field makes its focus listener fill in "1".
     */
    public void clearEditTextFocus() {
        if (nowEditText != null) {
            nowEditText.clearFocus();
        }
    }
	/**
	 * Sums count times unit price over all entries and formats the result with at most two
	 * decimals, dropping trailing zeros. For example, counts 2 and 1 at prices 3.5 and 0.25 give
	 * "7.25", and a count of 3 at 2.0 gives "6".
	 */
	public String getTotalPrice() {
		
		double result = 0.0;
		for (Shopping item : items) {
			result += Integer.parseInt(item.number) * Double.parseDouble(item.happy_price);
		}
		DecimalFormat df = new DecimalFormat("#.##");

		return  df.format(result);
	}
	
	/**
	 * Handler for the plus and minus buttons; the count is clamped to 1..999, so plus at 999 stays
	 * 999 and minus at 1 stays 1.
	 */
	private class EditOnClickEvent implements OnClickListener {

		private int position = 0;
		private boolean isAdd = true;
		private View view = null;
		
		public EditOnClickEvent(int position,boolean isAdd) {
			this.isAdd = isAdd;
			this.position = position;
		}
		
		public EditOnClickEvent(int position,boolean isAdd, View view) {
			this.isAdd = isAdd;
			this.position = position;
			this.view = view;
		}
		
		public void onClick(View v) {
			if (isAdd) {
				
				if (Integer.parseInt(items.get(position).number) >= 999) {
	                items.get(position).number = 999+"";
	            } else {
	                items.get(position).number = 
	                    (Integer.parseInt(items.get(position).number) + 1) + "";
	            }
			} else {
				
			    if (Integer.parseInt(items.get(position).number) <= 1) {
                    items.get(position).number = 1 + "";
                } else {
                    items.get(position).number = 
                        (Integer.parseInt(items.get(position).number) - 1) + "";
                }
			}
			totalPrice.setText("：" + getTotalPrice());

            // Writing the new count into the row's field also fires its TextWatcher, which repeats
            // the total and cache update with the same value.
            cacheChangeItem.put(items.get(position).id, items.get(position).number);
            ShoppingEvent shoppingEvent = (ShoppingEvent)getChildAt(position).getTag();
            shoppingEvent.numEdit.setText(items.get(position).number);

            //改变购物车的中的内容，需要重算运费
            process.setTextViewText(getResources().getString(R.string.medicament_collect_freigh_again));
		}
	}

	/**
	 * View holder stored as each row's tag; containerDel is the delete cover laid over the row.
	 */
	public class ShoppingEvent{
		
		public LinearLayout btnAdd;
		public LinearLayout btnReduce;
		public TextView priceText;
		public TextView standardText;
		public TextView nameText;
		public TRImageView imgImage;
		public EditText numEdit;
		
		public ViewGroup containerDel;
	}
	
	/**
	 * position must be a valid child index. The cover fades in over the row.
	 */
	public void setnDelPosition(int nDelPosition) {
		// Called from row long presses and from a typed count of zero or less; getnDelPosition
		// returns the last value stored here.
		this.nDelPosition = nDelPosition;
		ShoppingEvent shoppingEvent = (ShoppingEvent)getChildAt(nDelPosition).getTag();
        ViewGroup deleteCover = shoppingEvent.containerDel;
	    deleteCover.setVisibility(VISIBLE);
	    deleteCover.startAnimation(
	            AnimationUtils.loadAnimation(context,
	                    R.anim.fade));
	}
}
