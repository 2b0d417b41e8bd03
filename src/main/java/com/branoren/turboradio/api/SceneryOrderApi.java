/*
 * Sends scenic order requests through ApiUtil.Api.execute and maps each JSON reply onto a new
 * SceneryOrder or SceneryOrderDetail with JSONUtil.JSONToObject. Submit, detail and list rethrow
 * parsing failures as TRException. Cancel only prints failures and still returns its object.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneryOrderApi {
	public final static String SUBMIT="scenery/order_submit.json";
	public static final String ORDER_DETAIL="scenery/order_detail.json";
	public static final String ORDER_LIST="scenery/order_list.json";
	public static final String ORDER_CANCEL="scenery/order_cancel.json";
	/**
	 * The request itself runs inside the try, so any exception from execute or parsing is rethrown
	 * as TRException carrying the cause.
	 */
	public static SceneryOrder createOrder(String[]keys,String[]values)throws TRException{
		SceneryOrder order=new SceneryOrder();
		try {
			String content=ApiUtil.Api.execute(SUBMIT, keys, values);
			JSONObject jsonObj=new JSONObject(content);
			JSONUtil.JSONToObject(jsonObj, order);
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return order;
	}
	/**
	 * Never throws. On any failure the stack trace is printed and the order is returned with
	 * whatever JSONToObject had already set, possibly nothing, so success can only be judged from
	 * its fields.
	 */
	public static SceneryOrder cancelOrder(String[]keys,String[]values){
		SceneryOrder order=new SceneryOrder();
		try {
			String content=ApiUtil.Api.execute(ORDER_CANCEL, keys, values);
			JSONObject jsonObj=new JSONObject(content);
			JSONUtil.JSONToObject(jsonObj, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * execute runs outside the try, so any exception it throws reaches the caller unwrapped. Only
	 * parsing errors are printed and wrapped.
	 */
	public static SceneryOrderDetail getSceneryOrderDetail(String[]keys,String[]values)throws TRException{
		SceneryOrderDetail orderDetail=new SceneryOrderDetail();
		String content =ApiUtil.Api.execute(ORDER_DETAIL, keys, values);
		try {
			JSONObject jsonObject=new JSONObject(content);
			JSONUtil.JSONToObject(jsonObject, orderDetail);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TRException(e.getMessage(),e);
		}
		return orderDetail;
		
	}
	/**
	 * After a successful parse, orders is non-null. It is empty when the body lacks an "orders"
	 * array.
	 */
	public static SceneryOrder SceneryOrderList(String[]keys,String[]values) throws TRException{
		SceneryOrder order=new SceneryOrder();
		String content =ApiUtil.Api.execute(ORDER_LIST, keys, values);
		try {
			JSONObject jsonObject=new JSONObject(content);
			order.orders=new ArrayList<SceneryOrder.Order>();
			// optJSONArray returns null both when "orders" is absent and when it is not an array,
			// so either case leaves the list empty.
			if(jsonObject.optJSONArray("orders")!=null){
				JSONArray orderArray=jsonObject.getJSONArray("orders");
				for(int i=0;i<orderArray.length();i++){
					com.branoren.turboradio.api.SceneryOrder.Order orderItem=new com.branoren.turboradio.api.SceneryOrder.Order();
					order.orders.add(orderItem);
					JSONUtil.JSONToObject(orderArray.getJSONObject(i), orderItem);
				}
			}
			JSONUtil.JSONToObject(jsonObject, order);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TRException(e.getMessage(),e);
		}
		return order;
		
	}
}
