/*
 * Wraps the ticket-order submit, cancel, detail and list endpoints. Each method sends parallel key
 * and value arrays through ApiUtil.Api.execute and copies the JSON response onto SceneryOrder or
 * SceneryOrderDetail with JSONUtil.JSONToObject. createOrder, getSceneryOrderDetail and
 * SceneryOrderList rethrow failures as TRException. cancelOrder prints and swallows them.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneryOrderApi {

    public static final String SUBMIT = "scenery/order_submit.json";

    public static final String ORDER_CANCEL = "scenery/order_cancel.json";

    public static final String ORDER_DETAIL = "scenery/order_detail.json";

    public static final String ORDER_LIST = "scenery/order_list.json";

    /**
     * 创建门票订单
     */
    public static SceneryOrder createOrder(String[] params_k, String[] params_v)
            throws TRException {
        SceneryOrder order = new SceneryOrder();
        try {
            // execute sits inside the try here, so its own failures are wrapped in a new
            // TRException too.
            String content = ApiUtil.Api.execute(SUBMIT, params_k, params_v);
            JSONObject jsonObj = new JSONObject(content);
            JSONUtil.JSONToObject(jsonObj, order);
            return order;
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }

    /**
     * 取消门票订单
     */
    public static SceneryOrder cancelOrder(String[] params_k, String[] params_v) {
        // Any failure, including one from execute, is printed and swallowed; the returned order
        // then holds only the fields mapped before the failure, possibly none.
        SceneryOrder order = new SceneryOrder();
        try {
            String content = ApiUtil.Api.execute(ORDER_CANCEL, params_k, params_v);
            JSONObject jsonObj = new JSONObject(content);
            JSONUtil.JSONToObject(jsonObj, order);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return order;
    }

    /**
     * 查看门票订单详情
     */
    public static SceneryOrderDetail getSceneryOrderDetail(String[] params_k, String[] params_v)
            throws TRException {
        SceneryOrderDetail orderDetail = new SceneryOrderDetail();
        // execute is called outside the try, so its TRException propagates unwrapped; only parse
        // and mapping errors are rewrapped.
        String content = ApiUtil.Api.execute(ORDER_DETAIL, params_k, params_v);
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONUtil.JSONToObject(jsonObj, orderDetail);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TRException(e.getMessage(), e);
        }

        return orderDetail;
    }

    /**
     * 查看门票订单列表
     */
    public static SceneryOrder SceneryOrderList(String[] params_k, String[] params_v)
            throws TRException {
        SceneryOrder order = new SceneryOrder();
        // As in getSceneryOrderDetail, execute failures propagate directly, not through the catch.
        String content = ApiUtil.Api.execute(ORDER_LIST, params_k, params_v);
        try {
            JSONObject jsonObj = new JSONObject(content);
            order.orders = new ArrayList<SceneryOrder.Order>();
            // Checks for an "orders" array in the parsed object; a response without one leaves an empty list,
            // not null.
            if (jsonObj.optJSONArray("orders") != null) {
                JSONArray orderArray = jsonObj.getJSONArray("orders");
                for (int i = 0; i < orderArray.length(); i++) {
                    SceneryOrder.Order orders = new SceneryOrder.Order();
                    order.orders.add(orders);
                    JSONUtil.JSONToObject(orderArray.getJSONObject(i), orders);
                }

            }
            // Top-level fields such as page and totalCount are copied after the orders list is
            // built.
            JSONUtil.JSONToObject(jsonObj, order);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TRException(e.getMessage(), e);
        }
        return order;

    }
}
