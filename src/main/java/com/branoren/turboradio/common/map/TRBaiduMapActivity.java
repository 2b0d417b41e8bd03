/*
 * Shows a Baidu map with numbered markers for a serialized list of MapLoadData taken from the
 * intent, plus a my-location marker placed from HotelSearchView's latitude and longitude. onCreate
 * sets up the map manager, overlays and zoom, then hands the list to addDate. addDate turns each
 * entry into a GeoPoint and passes it to the inner OverItemT overlay, which renders a numbered
 * marker view into a drawable and keeps its item and data lists in step. Tapping a marker opens
 * BaiduMapPopupView, and popup taps and back presses are forwarded to the static
 * MapForwardListenner fields. In multi-point mode other code can refresh the markers through the
 * static trMapActivity and updateMapView.
 */
package com.branoren.turboradio.common.map;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.branoren.turboradio.R;
import com.branoren.turboradio.common.MapForwardListenner;
import com.branoren.turboradio.hotel.HotelSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图
 *
 */
public class TRBaiduMapActivity extends MapActivity implements BaiduMapPopupView.PopupViewTapListener
{
    private MapView mapView; //地图显示
    private MapController controller; //地图控制器
    private Projection projection; //地图投影,用来,经纬度-象素 的转换器
    private List<Overlay> overlays; // 图层
    private BMapManager mapManager;
    /**
     * Passed to BMapManager.init in onCreate, before initMapActivity binds the manager to this
     * activity.
     */
    private String key = "YOUR_BAIDU_MAP_KEY";
    private OverItemT mOverItemT; // 地图图层(添加点)
    private BaiduMapPopupView mMapPopupView; //点击弹出显示
    private ArrayList mapDatas;
    private LayoutInflater inflater;
    /**
     * Static handle for other code to reach the live multi-point map; it is set only when
     * isShowOneMap is false and cleared in onDestroy only if it still points to this instance.
     */
    public static TRBaiduMapActivity trMapActivity;
    /**
     * Both listeners are static and must be assigned before a popup tap or back press reaches this
     * activity: forwardListenner serves the multi-point map, forwardListennerMapOne the
     * single-point map.
     */
    public static MapForwardListenner forwardListenner;
    public static MapForwardListenner forwardListennerMapOne;
    private boolean isShowOneMap = false; //是否只显示单个地点的地图
    /**
     * Running marker number: each data point gets preCount as its index, so labels read 1, 2, 3...
     * and keep counting across load-more batches until updateMapView resets it.
     */
    private int preCount = 0;
    
    @Override
    protected boolean isRouteDisplayed()
    {
        // No route is drawn on this map.
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_baidu);
        //创建BMapManager对象
        mapManager = new BMapManager(getApplication());
        // The manager must be initialised with the key before initMapActivity, which is why these
        // two calls come first.
        mapManager.init(key, null);
        super.initMapActivity(mapManager);
        inflater = getLayoutInflater();
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(true);
        controller = mapView.getController();
        projection = mapView.getProjection();
        controller.setZoom(13); //设置地图级别
        mOverItemT = new OverItemT(getResources().getDrawable(R.drawable.map));
        mMapPopupView = new BaiduMapPopupView(this, getResources().getDrawable(R.drawable.map), this);
        mMapPopupView.setPopupViewListener(this);
        // The long-press overlay is built in both modes but only added to the map when several
        // points are shown.
        LongBaiduMapPressOverlay longPressOverlay = new LongBaiduMapPressOverlay(mapView);
        overlays = mapView.getOverlays();
        overlays.add(mOverItemT);
        overlays.add(mMapPopupView);
        isShowOneMap = getIntent().getBooleanExtra("isShowOneMap", false);
        if (!isShowOneMap)
            overlays.add(longPressOverlay);
        // The extra is expected to hold MapLoadData entries, because addDate casts each element to
        // that type.
        mapDatas = (ArrayList) getIntent().getSerializableExtra("mapDatas");
        if (mapDatas != null)
            addDate(mapDatas);
        // The zoom level is applied again after the points are added and the centre has moved.
        controller.setZoom(13); //设置地图级别
        if (!isShowOneMap)
            trMapActivity = this;
        
    }
    
    /**
     * 标示当前位置
     */
    private void setMyLocation()
    {
        GeoPoint point = null;
        double latitude = HotelSearchView.latitude;
        double longitude = HotelSearchView.longitude;
        // Degrees are scaled to integer microdegrees and truncated toward zero, so latitude
        // 31.2304 becomes 31230400.
        point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        // Index 999 makes OverItemT's count 1000, which selects the my-location icon instead of a
        // number label; the null data entry keeps mapDatas aligned with the item list.
        mOverItemT.addOverlay(new OverlayItem(point, getResources().getString(R.string.hotel_my_location), ""), point, 999, null);
        controller.setCenter(point);
    }
    
    //点击弹出对话框回调
    @Override
    public void onPopupViewTap(MapLoadData mapLoadData)
    {
        // In single-point mode popup taps are ignored.
        if (!isShowOneMap)
            forwardListenner.forword(mapLoadData);
    }
    
    /**
     * 添加点
     * @param alData 地理数据
     */
    private void addDate(ArrayList alData)
    {
        // My location is added only to an empty map, so a load-more batch does not add it again.
        // For a non-empty batch, the centre is then taken by the first data point.
        if (mOverItemT.size() == 0)
            setMyLocation();
        Double longitude;
        Double latitude;
        for (int i = 0; i < alData.size(); i++)
        {
            MapLoadData mapLoadData = (MapLoadData) alData.get(i);
            // Coordinates arrive as strings; a value that is not a number makes parseDouble throw
            // NumberFormatException and stops the batch part-way.
            longitude = Double.parseDouble(mapLoadData.getLongitude());
            latitude = Double.parseDouble(mapLoadData.getLatitude());
            int lon = (int) (longitude * 1E6);
            int lat = (int) (latitude * 1E6);
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            if (i == 0)
            {
                //initialize the map view to show the first point
                controller.setCenter(geoPoint);
            }
            OverlayItem overlayItem = new OverlayItem(geoPoint, mapLoadData.getLocationName(), mapLoadData.getLocationAddress());
            // preCount is passed before it is incremented, so the first point of a fresh map is
            // drawn with label 1.
            mOverItemT.addOverlay(overlayItem, geoPoint, preCount, mapLoadData);
            preCount++;
        }
    }
    
    /**
     * 更新地图信息
     * @param mapDatas 地理数据
     * @param isDoMore 是否是加载更多信息
     */
    public void updateMapView(ArrayList mapDatas, boolean isDoMore)
    {
        // With isDoMore false the old markers and counter are cleared, so addDate sees an empty
        // overlay and adds my location again; with isDoMore true a batch of five after a first
        // batch of ten is labelled 11 to 15.
        controller.setZoom(13);
        if (!isDoMore)
        {
            mOverItemT.removeAll();
            preCount = 0;
        }
        addDate(mapDatas);
    }
    
    /**
     * 将一个view转换为drawable
     * @param view 要转换的view
     * @return 由view的绘图缓存生成的drawable
     */
    public Drawable view2drawable(View view)
    {
        view.setDrawingCacheEnabled(true);
        // The view is inflated without a parent, so it is measured with no size limit and laid out
        // at its natural size before the drawing cache is built; the returned drawable wraps that
        // bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return new BitmapDrawable(view.getDrawingCache());
    }
    
    @Override
    public void onBackPressed()
    {
        // Back is routed to the listener that matches the mode rather than finishing the activity
        // here.
        if (isShowOneMap)
            forwardListennerMapOne.backpress();
        else
            forwardListenner.backpress();
    }
    
    /**
     * create class extends ItemizedOverlay
     *
     */
    private class OverItemT extends ItemizedOverlay<OverlayItem>
    {
        private GeoPoint geoPoint;
        private int count = 1; //标示
        ArrayList<OverlayItem> itemList = new ArrayList<OverlayItem>();
        /**
         * Holds the MapLoadData for each marker at the same index as itemList, so onTap(int) can
         * find the data for a tapped item; my location is stored as null.
         */
        ArrayList<MapLoadData> mapDatas = new ArrayList<MapLoadData>();
        
        public OverItemT(Drawable mark)
        {
            super(mark);
        }
        
        public void removeAll()
        {
            itemList.clear();
            mapDatas.clear();
            // populate must follow any change to itemList so the overlay re-reads size() and
            // createItem.
            populate();
        }
        
        /**
         * @param overlay 一个坐标点实例
         * @param geoPoint 一个经纬度点
         * @param checkNum 坐标时序,给图片上标记序号用
         */
        public void addOverlay(OverlayItem overlay, GeoPoint geoPoint, int checkNum, MapLoadData mapLoadData)
        {
            if (overlay != null)
            {
                this.geoPoint = geoPoint;
                this.count = checkNum + 1;
                mapDatas.add(mapLoadData);
                // 将每个点根据序号定制
                FrameLayout view = (FrameLayout) inflater.inflate(R.layout.map_point, null);
                TextView text = (TextView) view.findViewById(R.id.map_point_tv);
                ImageButton button = (ImageButton) view.findViewById(R.id.map_point_ib);
                // Only checkNum 999, from setMyLocation, reaches 1000 here; every other point
                // shows checkNum + 1 as text.
                if (this.count == 1000)
                {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.map_my_lacation_point));
                }
                else
                    text.setText((checkNum + 1) + "");
                
                // An entry with a null location name gets the choose-point icon and no number,
                // overriding the label set above.
                if ((mapLoadData != null) && (mapLoadData.getLocationName() == null))
                {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.map_choose_point));
                    text.setText(null);
                }
                
                Drawable marker = view2drawable(view);
                overlay.setMarker(marker);
                // 这里我们将mark的下边界设为y轴坐标
                boundCenterBottom(marker);
                // 保存上全部的信息
                itemList.add(overlay);
                populate();
            }
        }
        
        @Override
        protected boolean onTap(int i)
        {
            MapLoadData mapLoadData = mapDatas.get(i);
            // My location (null data) and unnamed points open the popup with true as the last
            // argument; named points pass isShowOneMap instead.
            if ((mapLoadData == null) || (mapLoadData.getLocationName() == null))
            {
                mMapPopupView.dismiss();
                // 这里我们只需要把当前点击的点及信息传进PopView
                OverlayItem item = itemList.get(i);
                setFocus(item);
                mMapPopupView.addOverlay(item, item.getPoint(), mapLoadData, true);
                // The map pans to the tapped marker after the popup is placed.
                controller.animateTo(item.getPoint());
                return true;
            }
            
            mMapPopupView.dismiss();
            // 这里我们只需要把当前点击的点及信息传进PopView
            OverlayItem item = itemList.get(i);
            setFocus(item);
            mMapPopupView.addOverlay(item, item.getPoint(), mapLoadData, isShowOneMap);
            controller.animateTo(item.getPoint());
            return true;
        }
        
        @Override
        public boolean onTap(GeoPoint point, MapView mapView)
        {
            // super.onTap returns false when no marker lies under the tap, and the open popup is
            // then closed; true is always returned, so the tap is consumed either way.
            if (!super.onTap(point, mapView))
            {
                //map点击弹出消失
                mMapPopupView.dismiss();
            }
            return true;
        }
        
        @Override
        public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow)
        {
            // The shadow flag is discarded, so every draw pass renders with shadow false.
            super.draw(canvas, mapView, false);
        }
        
        @Override
        protected OverlayItem createItem(int i)
        {
            return itemList.get(i);
        }
        
        @Override
        public int size()
        {
            return itemList.size();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The manager is destroyed and nulled so the null checks in onPause and onResume skip it
        // afterwards.
        if (mapManager != null)
        {
            mapManager.destroy();
            mapManager = null;
        }
        // The static handle is cleared only if it still points here, since a newer multi-point
        // instance may have replaced it.
        if (trMapActivity == this)
            trMapActivity = null;
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        if (mapManager != null)
        {
            // The map manager is stopped while paused and restarted in onResume.
            mapManager.stop();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        if (mapManager != null)
        {
            mapManager.start();
        }
        super.onResume();
    }
}
