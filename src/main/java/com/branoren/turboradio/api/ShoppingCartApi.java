/*
 * Wraps the medicine shopping-cart and order endpoints. Each method sends keys and values as
 * parallel arrays through ApiUtil.Api.execute, parses the JSON reply and wraps any parsing failure
 * in TRException. Cart items and order lines become Shopping objects, and order rows become
 * MyOrderListPojo. Submit and freight take a cart list that ToStringArray turns into an id string
 * and a count string. The add, update and delete calls return the reply's boolean "result".
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.medicament.Shopping;
import com.branoren.turboradio.medicament.ToStringArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShoppingCartApi {
	private final static String SHOW="medicine/shopping_cart/show.json";
	private final static String DELETE="medicine/shopping_cart/delete.json";
	private final static String UPDATE="medicine/shopping_cart/update.json";
	private final static String ADD="medicine/shopping_cart/add.json";
	private final static String ORDER_LIST="medicine/order/list.json";
	private final static String ORDER_DETAIL="medicine/order/show.json";
	private final static String FREIGHT="medicine/freight.json";
	private final static String SUBMIT="medicine/order/submit.json";
	/**
	 * Sent as "page_size" by getOrders, so every page request asks for 7 orders.
	 */
	public static final int page_size= 7;

	/**
	 * Requires a "medicines" array; if it is missing, the call throws and no partial list is
	 * returned.
	 */
	public static List<Shopping> getShoppingItems()throws TRException{
		String content=ApiUtil.Api.execute(SHOW, null, null);
		List<Shopping>datas=new ArrayList<Shopping>();
		try {
			JSONObject json=new JSONObject(content);
			JSONArray jsonArray=json.getJSONArray("medicines");
			for(int i=0;i<jsonArray.length();i++){
				Shopping data=new Shopping();
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
				datas.add(data);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
		return datas;
	}
	
	/**
	 * Everything is read from the nested "order" object. Its fields go onto MyOrderInfoPojo, and
	 * its "medicines" array becomes shopList. shopList is assigned only after every line has
	 * parsed.
	 */
	public static MyOrderInfoPojo getOrderDetail(String order_id)throws TRException{
		String content=ApiUtil.Api.execute(ORDER_DETAIL, new String[]{"order_id"}, new String[]{order_id});
		MyOrderInfoPojo myOrder = new MyOrderInfoPojo();
		List<Shopping>datas=new ArrayList<Shopping>();
		try {
			JSONObject json=new JSONObject(content).getJSONObject("order");
			JSONUtil.JSONToObject(json, myOrder);
			JSONArray jsonArray=json.getJSONArray("medicines");
			for(int i=0;i<jsonArray.length();i++){
				Shopping data=new Shopping();
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
				datas.add(data);
			}
			myOrder.shopList = datas;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
		return myOrder;
	}
	
	/**
	 * page is sent as given. A reply without "orders" yields an empty list rather than an error.
	 */
	public static List<MyOrderListPojo> getOrders(String page)throws TRException{
		String content=ApiUtil.Api.execute(ORDER_LIST, 
				new String[]{"page","page_size"}, new String[]{page,String.valueOf(page_size)});
		List<MyOrderListPojo>datas=new ArrayList<MyOrderListPojo>();
		try {
			JSONObject json=new JSONObject(content);
			if(json.has("orders")){
				JSONArray jsonArray=json.getJSONArray("orders");
				for(int i=0;i<jsonArray.length();i++){
					MyOrderListPojo data=new MyOrderListPojo();
					JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
					datas.add(data);
				}
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
		return datas;
	}
	
	
	/**
	 * getBoolean accepts a JSON boolean or the strings "true" and "false" in any case. A missing
	 * or different "result" throws and is wrapped.
	 */
	public static boolean doDeleteItem(String medicamentId)throws TRException{
		String content=ApiUtil.Api.execute(DELETE, new String[]{"medicine_id"}, new String[]{medicamentId});
		try {
			return new JSONObject(content).getBoolean("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Keys and values pair by position: numbers goes out as "buy_count" and medecamentIds as
	 * "medicine_id", the reverse of the parameter order.
	 */
	public static boolean doUpdateItems(String medecamentIds,String numbers)throws TRException{
		String content=ApiUtil.Api.execute(UPDATE,new String[]{"buy_count","medicine_id"}, new String[]{numbers,medecamentIds});
		try {
			return new JSONObject(content).getBoolean("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * ToStringArray flattens the cart into one id string and one count string, which are sent with
	 * the address id, freight and order amount. The reply's "OrderBeanXML" must be present and
	 * must be a string; otherwise the lookup or cast fails and is wrapped as TRException.
	 */
	public static String doSubmit(List<Shopping> datas,String addressId,String freight,String orderMoeny)throws TRException{
		ToStringArray toStringArray=new ToStringArray(datas);
		String content=ApiUtil.Api.execute(SUBMIT, new String[]{"medicines_id","medicine_num","address_id","freight_money","order_money"}, new String[]{toStringArray.getIdsStr(),toStringArray.getNumbersStr(),addressId,freight,orderMoeny});
		try {
			String result = (String)new JSONObject(content).get("OrderBeanXML");
			// Keeps the text from the first "<upomp" onward. If it is absent, indexOf gives -1 and
			// substring throws, which is wrapped as TRException too.
			return result.substring(result.indexOf("<upomp"));
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Uses the same positional pairing as doUpdateItems: number is sent as "buy_count" and
	 * medicament_id as "medicine_id".
	 */
	public static boolean doAdd(String medicament_id,String number)throws TRException{
		String content=ApiUtil.Api.execute(ADD, new String[]{"buy_count","medicine_id"},new String[]{number,medicament_id});
		
		try {
			return new JSONObject(content).getBoolean("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Posts to the same path as FREIGHT, written as a literal. Values are read through
	 * get().toString(), so numbers and strings both work: total_fee 30 and freight 5 give
	 * ["30","5"]. A missing key throws and is wrapped.
	 */
	public static List<String> doFreight(List<Shopping> datas,String addressId)throws TRException{
		ToStringArray toStringArray=new ToStringArray(datas);
		String content=ApiUtil.Api.execute("medicine/freight.json", new String[]{"address_id","medicines_id","medicine_num"}, 
				new String[]{addressId,toStringArray.getIdsStr(),toStringArray.getNumbersStr()});
		List<String> result=new ArrayList<String>();
		try {
			JSONObject jsonObject=new JSONObject(content);
			//此处的顺序不可更改
			result.add(jsonObject.get("total_fee").toString());//总金额
			result.add(jsonObject.get("freight").toString());//总运费
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
		return result;
	}

}
