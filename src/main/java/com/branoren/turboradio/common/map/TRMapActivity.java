/*
 * Shows a Google map with numbered markers for a serialized list of MapLoadData taken from the
 * intent, plus a my-location marker placed from HotelSearchView's coordinates. onCreate wires the
 * zoom buttons so zooming out stops at level 3. It adds the OverItemT marker overlay and the
 * MapPopupView, and in multi-point mode also a LongPressOverlay and the static trMapActivity
 * handle. addDate turns each entry into a GeoPoint for OverItemT, which renders a numbered marker
 * view into a drawable and keeps its item and data lists index-aligned. Marker taps open the
 * popup, while popup taps and back presses go to the static MapForwardListenner fields, which
 * other code must set first.
 */
package com.branoren.turboradio.common.map;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.branoren.turboradio.R;
import com.branoren.turboradio.common.MapForwardListenner;
import com.branoren.turboradio.hotel.HotelSearchView;

import java.util.ArrayList;
import java.util.List;

public class TRMapActivity extends MapActivity implements MapPopupView.PopupViewTapListener
{
    private MapView mapView; //地图显示
    private MapController controller; //地图控制器
    private Projection projection; //地图投影,用来,经纬度-象素 的转换器
    private List<Overlay> overlays; // 图层
    private OverItemT mOverItemT; // 地图图层(添加点)
    private MapPopupView mMapPopupView; //点击弹出显示
    private ArrayList mapDatas;
    private LayoutInflater inflater;
    /**
     * Static handle for other code to reach the live multi-point map; it is cleared in onDestroy
     * only if it still points to this instance.
     */
    public static TRMapActivity trMapActivity;
    /**
     * Both listeners are static and must be assigned before a popup tap or back press:
     * forwardListenner serves the multi-point map, forwardListennerMapOne the single-point map.
     */
    public static MapForwardListenner forwardListenner;
    public static MapForwardListenner forwardListennerMapOne;
    
    private boolean isShowOneMap = false; //是否只显示单个地点的地图
    /**
     * Taken from the map view so the zoom listener can be attached and onPause can hide the
     * buttons.
     */
    ZoomButtonsController buttonsController;
    /**
     * Kept as a field because OverItemT reads and lowers its isScroll flag on each map tap.
     */
    LongPressOverlay longPressOverlay;
    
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
        setContentView(R.layout.map);
        inflater = getLayoutInflater();
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(true);
        controller = mapView.getController();
        projection = mapView.getProjection();
        buttonsController = mapView.getZoomButtonsController();
        // This listener limits zooming out to level 3.
        buttonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
            
            @Override
            public void onVisibilityChanged(boolean visible)
            {
                // When the buttons appear or hide with the map at or below level 3, the zoom is
                // pinned to 3.
                if (mapView.getZoomLevel() <= 3)
                {
                    controller.setZoom(3);
                }
                
            }
            
            @Override
            public void onZoom(boolean zoomIn)
            {
                // 缩小时不低于3级
                int level = mapView.getZoomLevel();
                // At level 3 or lower, zooming in proceeds but zooming out sets level 3 again;
                // from level 4 a zoom out reaches 3, and the next one stays there.
                if (level <= 3)
                {
                    try
                    {
                        if (zoomIn)
                            controller.zoomIn();
                        else
                        {
                            controller.setZoom(3);
                        }
                    } catch (OutOfMemoryError e)
                    {
                        // An OutOfMemoryError raised while zooming is caught here: a collection is
                        // requested and the error is logged.
                        System.gc();
                        Log.e("turboradio", e.getMessage(), e);
                    }
                    
                }
                else
                {
                    try
                    {
                        if (zoomIn)
                        {
                            controller.zoomIn();
                        }
                        else
                            controller.zoomOut();
                    } catch (OutOfMemoryError e)
                    {
                        System.gc();
                        Log.e("turboradio", e.getMessage(), e);
                    }
                    
                }
            }
        });
        // Initial zoom; addDate then centres on my location or the first point.
        controller.setZoom(13); //设置地图级别
        mOverItemT = new OverItemT(getResources().getDrawable(R.drawable.map));
        mMapPopupView = new MapPopupView(this, getResources().getDrawable(R.drawable.map), this);
        mMapPopupView.setPopupViewListener(this);
        // Built in both modes but added to the map only when several points are shown.
        longPressOverlay = new LongPressOverlay(mapView);
        overlays = mapView.getOverlays();
        overlays.add(mOverItemT);
        overlays.add(mMapPopupView);
        isShowOneMap = getIntent().getBooleanExtra("isShowOneMap", false);
        if (!isShowOneMap)
            overlays.add(longPressOverlay);
        // The extra is expected to hold MapLoadData entries, because addDate casts each element to
        // that type.
        mapDatas = (ArrayList) (getIntent().getSerializableExtra("mapDatas"));
        if (mapDatas != null)
            addDate(mapDatas);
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
        // number; the null data entry keeps loadDatas aligned with the item list.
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
     * Running marker number: each data point gets preCount as its index, so labels read 1, 2, 3...
     * and keep counting across load-more batches until updateMapView resets it.
     */
    private int preCount = 0;
    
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
            // Coordinates arrive as strings; a value that is not a number makes parseDouble throw
            // NumberFormatException and stops the batch part-way.
            longitude = Double.parseDouble(((MapLoadData) alData.get(i)).getLongitude());
            latitude = Double.parseDouble(((MapLoadData) alData.get(i)).getLatitude());
            int lon = (int) (longitude * 1E6);
            int lat = (int) (latitude * 1E6);
            MapLoadData mapLoadDate = (MapLoadData) alData.get(i);
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            if (i == 0)
            {
                //initialize the map view to show the first point
                controller.setCenter(geoPoint);
            }
            OverlayItem overlayItem = new OverlayItem(geoPoint, mapLoadDate.getLocationName(), mapLoadDate.getLocationAddress());
            // preCount is passed before it is incremented, so the first point of a fresh map gets
            // label 1.
            mOverItemT.addOverlay(overlayItem, geoPoint, preCount, mapLoadDate);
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
    
    /**
     * create class extends ItemizedOverlay
     * add new poi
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
        ArrayList<MapLoadData> loadDatas = new ArrayList<MapLoadData>();
        
        public OverItemT(Drawable mark)
        {
            super(mark);
        }
        
        public void removeAll()
        {
            itemList.clear();
            loadDatas.clear();
            // populate must follow any change to itemList so the overlay re-reads size() and
            // createItem.
            populate();
        }
        
        /**
         * @param overlay 一个坐标点实例
         * @param geoPoint 一个经纬度点
         * @param cheakNum 坐标时序,给图片上标记序号用
         */
        public void addOverlay(OverlayItem overlay, GeoPoint geoPoint, int cheakNum, MapLoadData mapLoadData)
        {
            if (overlay != null)
            {
                this.geoPoint = geoPoint;
                this.count = cheakNum + 1;
                loadDatas.add(mapLoadData);
                // 将每个点根据序号定制
                FrameLayout view = (FrameLayout) inflater.inflate(R.layout.map_point, null);
                TextView text = (TextView) view.findViewById(R.id.map_point_tv);
                ImageButton button = (ImageButton) view.findViewById(R.id.map_point_ib);
                // Only cheakNum 999, from setMyLocation, reaches 1000 here; every other point
                // shows cheakNum + 1 as text.
                if (this.count == 1000)
                {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.map_my_lacation_point));
                }
                else
                    text.setText((cheakNum + 1) + "");
                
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
            MapLoadData mapLodDate = loadDatas.get(i);
            
            // Named points open the popup with isShowOneMap as the last argument; my location
            // (null data) and unnamed points pass true.
            if ((mapLodDate != null) && (mapLodDate.getLocationName() != null))
            {
                mMapPopupView.dismiss();
                // 这里我们只需要把当前点击的点及信息传进PopView
                OverlayItem item = itemList.get(i);
                setFocus(item);
                mMapPopupView.addOverlay(item, item.getPoint(), mapLodDate, isShowOneMap);
                controller.animateTo(item.getPoint());
            }
            else
            {
                mMapPopupView.dismiss();
                // 这里我们只需要把当前点击的点及信息传进PopView
                OverlayItem item = itemList.get(i);
                setFocus(item);
                mMapPopupView.addOverlay(item, item.getPoint(), mapLodDate, true);
                controller.animateTo(item.getPoint());
            }
            
            return true;
        }
        
        @Override
        public boolean onTap(GeoPoint point, MapView mapView)
        {
            // After a scroll flagged by the long-press overlay, the next map tap clamps the zoom
            // to level 3 or higher, requests a collection and lowers the flag, so this runs once
            // per scroll.
            if (longPressOverlay.isScroll)
            {
                int level = mapView.getZoomLevel();
                if (level <= 3)
                    controller.setZoom(3);
                System.gc();
                longPressOverlay.isScroll = false;
            }
            
            // super.onTap returns false when no marker is under the tap, and the popup is then
            // closed; any exception here is logged and swallowed, and true is returned so the tap
            // is always consumed.
            try
            {
                //map点击弹出消失
                if (!super.onTap(point, mapView))
                    mMapPopupView.dismiss();
            } catch (Exception e)
            {
                Log.e("error", "TRMapActivity:" + e.getMessage());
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
    protected void onPause()
    {
        // The zoom buttons are hidden when the activity pauses.
        buttonsController.setVisible(false);
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        if (trMapActivity == this)
            trMapActivity = null;
        super.onDestroy();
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
    
}
