/*
 * Wraps the medicine shopping-cart and order endpoints. Each method calls ApiUtil.Api.execute with
 * parallel key and value arrays, then parses the JSON in one of three ways: mapping onto Shopping
 * or order pojos via JSONUtil.JSONToObject, reading a "result" boolean, or pulling out single
 * fields. doSubmit and doFreight flatten the item list through ToStringArray into id and count
 * strings. Parse and mapping errors become TRException; execute runs before each try.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.medicament.Shopping;
import com.bravodex.turboradio.medicament.ToStringArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车的 RESTFUL 接口的简单封装 所有接口返回值均以JSON 格式返回
 */
public abstract class ShoppingCartApi {

    private static final String ADD = "medicine/shopping_cart/add.json";// 购物

    private static final String UPDATE = "medicine/shopping_cart/update.json";// 更新

    private static final String DELETE = "medicine/shopping_cart/delete.json";// 删除

    private static final String SHOW = "medicine/shopping_cart/show.json";// 展示
    
    private static final String SUBMIT = "medicine/order/submit.json";// 提交订单
    
    private static final String FREIGHT = "medicine/freight.json"; // 获取运费信息

    private static final String ORDER_LIST = "medicine/order/list.json"; // 获取我的订单

    private static final String ORDER_DETAIL = "medicine/order/show.json"; // 获取我的订单详情

    /**
     * 获取我的订单详情描述信息
     * 
     * @return
     * @throws TRException
     */
    public static MyOrderInfoPojo getOrderDetail(String order_id) throws TRException {
    	// The response nests order fields under "order", with a "medicines" array inside that
    	// object.
    	String content = ApiUtil.Api.execute(ORDER_DETAIL, new String[] { "order_id" },
    			new String[] { order_id });
        // 订单信息
        MyOrderInfoPojo myOrder = new MyOrderInfoPojo();
        // 订单内药品详情信息
        List<Shopping> datas = new ArrayList<Shopping>();
        try {
            JSONObject main = new JSONObject(content);
            // main is reassigned to the nested order, so "medicines" below is read from it, not
            // from the root.
            main = main.getJSONObject("order");
            JSONUtil.JSONToObject(main, myOrder);
            // A missing "medicines" array throws after the order fields are already mapped, and
            // the whole call then fails with TRException.
            JSONArray jsonArray = main.getJSONArray("medicines");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
            	Shopping data = new Shopping();
                JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
                datas.add(data);
            }
            // shopList is set only after every medicine has parsed.
            myOrder.shopList = datas;
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return myOrder;
    }

    /**
     * Sent as the string "7" with every getOrders request.
     */
    public static final int page_size = 7;

    /**
     * 获取订单列表
     * 
     * @return
     * @throws TRException
     */
    public static List<MyOrderListPojo> getOrders(String page) throws TRException {
        String content = ApiUtil.Api.execute(ORDER_LIST, new String[] { "page", "page_size" },
                new String[] { page, String.valueOf(page_size) });
        List<MyOrderListPojo> datas = new ArrayList<MyOrderListPojo>();
        try {
        	JSONObject jsonObject = new JSONObject(content);
        	// A response without "orders" gives an empty list, but an "orders" value that is not
        	// an array still throws.
        	if(jsonObject.has("orders")){
        		JSONArray jsonArray = jsonObject.getJSONArray("orders");
        		int len = jsonArray.length();
	            for (int i = 0; i < len; i++) {
	            	MyOrderListPojo data = new MyOrderListPojo();
	                JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
	                datas.add(data);
	            }
        	}
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return datas;
    }

    /**
     * 获取购物车药品列表
     * 
     * @return
     * @throws TRException
     */
    public static List<Shopping> getShoppingItems() throws TRException {
    	String content = ApiUtil.Api.execute(SHOW, null, null);
        List<Shopping> datas = new ArrayList<Shopping>();
        try {
            JSONObject main = new JSONObject(content);
            // Unlike getOrders, a missing "medicines" key throws TRException instead of returning
            // an empty list.
            JSONArray jsonArray = main.getJSONArray("medicines");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
            	Shopping data = new Shopping();
                JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
                datas.add(data);
            }
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return datas;
    }

    /**
     * 删除购物车内药品
     * 
     * @param medicamentId
     * @return
     * @throws TRException
     */
    public static boolean doDeleteItem(String medicamentId) throws TRException {
    	String content = ApiUtil.Api.execute(DELETE, new String[] { "medicine_id" },
    			new String[] { medicamentId });
        try {
            JSONObject main = new JSONObject(content);
            // getBoolean accepts a boolean or the strings "true" and "false" in any case; a
            // missing or other value throws, ending in TRException.
            return main.getBoolean("result");
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 更新购物车内药品信息
     * 
     * @param medecamentIds
     * @param numbers
     * @return
     * @throws TRException
     */
    public static boolean doUpdateItems(String medecamentIds, String numbers) throws TRException {
    	// Values are ordered numbers then ids, matching the key order buy_count, medicine_id.
    	String content = ApiUtil.Api
                .execute(UPDATE, new String[] { "buy_count", "medicine_id" }, new String[] { numbers,
                        medecamentIds });
        try {
            JSONObject main = new JSONObject(content);
            return main.getBoolean("result");
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 提交订单
     */
    public static String doSubmit(List<Shopping> datas, String addressId, String freight,
            String orderMoeny) throws TRException {
    	// Builds the medicine id string and the matching count string from datas for the request.
    	ToStringArray toStringArray = new ToStringArray(datas);
        String content = ApiUtil.Api.execute(SUBMIT, new String[] { "medicines_id", "medicine_num",
                "address_id", "freight_money", "order_money" }, new String[] { toStringArray.getIdsStr(),
                toStringArray.getNumbersStr(), addressId, freight, orderMoeny });
        String result = "";
        try {
            JSONObject main = new JSONObject(content);
            // The cast fails if "OrderBeanXML" is not a string; that error is rethrown as
            // TRException.
            result = (String) main.get("OrderBeanXML");

            // Everything before the first "<upomp" is dropped: "xx<upomp a>" gives index 2 and
            // "<upomp a>". If the marker is absent, index is -1, substring throws, and the call
            // fails with TRException.
            int index = result.indexOf("<upomp");
            // 返回正确的XML
            result = result.substring(index);
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * 增加购物车药品
     */
    public static boolean doAdd(String medicament_id, String number) throws TRException {
        // Values follow the key order: count first, then medicine id.
        String content = ApiUtil.Api.execute(ADD, new String[] { "buy_count", "medicine_id" },
                new String[] { number, medicament_id });
        try {
            JSONObject main = new JSONObject(content);
            return main.getBoolean("result");
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 获取运费信息
     */
    public static List<String> doFreight(List<Shopping> datas, String addressId) throws TRException {
    	ToStringArray toStringArray = new ToStringArray(datas);
        String content = ApiUtil.Api.execute(FREIGHT, new String[] { "address_id", "medicines_id",
                "medicine_num" }, new String[] { addressId, toStringArray.getIdsStr(), toStringArray.getNumbersStr() });
        // Index 0 holds total_fee and index 1 holds freight, both turned into text by toString, so
        // a number 12.5 becomes "12.5".
        List<String> result = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            result.add(jsonObject.get("total_fee").toString());
            result.add(jsonObject.get("freight").toString());
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
        return result;
    }

}
