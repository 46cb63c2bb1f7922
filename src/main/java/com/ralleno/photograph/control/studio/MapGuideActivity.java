/*
 * Shows a Baidu map with a marker at the studio position from the intent's lat and lon extras and
 * a marker for the user, and plans driving, transit or walking routes to the studio. onCreate
 * builds the map and overlays, starts the location client and binds MKSearch to a listener that
 * draws the first plan of each route result. Each fix reaching MyLocationListenner updates
 * currentLat/currentLon; a fix that follows a center-button tap also moves the user marker and
 * recenters the map. A radio check change calls searchButtonProcess, which asks MKSearch for a
 * route from the latest fix to the studio.
 */
package com.ralleno.photograph.control.studio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.widgets.AbSlidingDrawer;
import com.ralleno.photograph.control.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 影楼详情 - 地图导航
 */
public class MapGuideActivity extends BaseActivity {

    /**
     * Serves as the log tag and as the page name reported to MobclickAgent on resume and pause.
     */
    private final String TAG = MapGuideActivity.class.getSimpleName();
    private AbSlidingDrawer panel = null;
    /**
     * Studio coordinates in degrees from the intent; a missing extra leaves them 0, placing the
     * studio marker and route end at 0,0.
     */
    private double studioLat;
    private double studioLon;

    /**
     * Created and started in onCreate, stopped in onDestroy; the center button asks it for an
     * extra fix.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListenner();

    /**
     * Filled from a button-triggered fix and then handed to mLocationOverlay, which draws the user
     * marker from it.
     */
    private LocationData mLocData = null;
    private MyLocationOverlay mLocationOverlay = null;
    private MyLocationListenner mLocationListenner = new MyLocationListenner();
    private MapController mMapController = null;
    private LinearLayout mBackLayout;
    private  MapView mMapView = null;
    private RadioGroup rg;
    private RadioButton cenBtn;
    private OverlayItem item = null;
    private MyOverlay mOverLay = null;
    /**
     * Set by the center button and cleared by the fix that answers it, so only that fix moves the
     * map to the user.
     */
    private boolean isFromBtnLoc = false;
    /**
     * Latest fix in degrees, written by every non-null fix and read as the route start; both stay
     * 0.0 until the first fix arrives.
     */
    private double currentLat,currentLon;
    /**
     * Route planner whose results come back asynchronously to the listener set in onCreate.
     */
    private MKSearch mkSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_guide);
        studioLat = getIntent().getDoubleExtra("lat", 0);
        studioLon = getIntent().getDoubleExtra("lon", 0);
        CommonUtils.L(TAG, "studioLat====>" + studioLat);
        CommonUtils.L(TAG, "studioLon====>" + studioLon);
        mMapView = (MapView) findViewById(R.id.guide_mapview);
        mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
        rg = (RadioGroup) findViewById(R.id.map_radio);
        // Looked up inside the radio group, so checking it also fires the group's check-change
        // listener.
        cenBtn = (RadioButton) rg.findViewById(R.id.map_radio_center);
        //抽屉面板
        panel = (AbSlidingDrawer) findViewById(R.id.map_panel);
        panel.setOpen(false,true);


        //定位中心
        mMapController = mMapView.getController();
        mMapController.setZoom(15);
        mMapController.enableClick(true);
        //禁用内置缩放控件
        mMapView.setBuiltInZoomControls(false);
        //我的位置
        mLocationOverlay = new MyLocationOverlay(mMapView);
        mLocationOverlay.setData(mLocData);
        //显示方向
        mLocationOverlay.enableCompass();
        mLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
        mLocationOverlay.setMarker(getResources().getDrawable(R.drawable.studio_map_userself));
        //按照顺序从下至上，重叠顺序， 先添加的在底层。
        mMapView.getOverlays().add(mLocationOverlay);
        mMapView.refresh();
        //定位获取坐标
        mLocationClient = new LocationClient(this);
        // Made after the overlay was set up, so the overlay only gets this object when a
        // button-triggered fix calls setData.
        mLocData = new LocationData();

        // Options are applied before the listener is registered and the client started, so the
        // first request already uses them.
        initLocationOptions();
        //注册监听函数
        mLocationClient.registerLocationListener(mLocationListenner);
        //开启监听
        mLocationClient.start();

        //影楼
        Drawable drawableSource = getResources().getDrawable(R.drawable.map_pop_studio_icon);
        // Bounds are set to the drawable's intrinsic pixel size before it becomes the overlay's
        // marker.
        drawableSource.setBounds(0,0,drawableSource.getIntrinsicWidth(),drawableSource.getIntrinsicHeight());
        mOverLay = new MyOverlay(drawableSource, mMapView);
        mMapView.getOverlays().add(mOverLay);


        // GeoPoint takes integer microdegrees: a latitude of 31.2989 becomes 31.2989 * 1E6 =
        // 31298900, and the int cast drops digits past the sixth decimal.
        GeoPoint p1 = new GeoPoint((int) (studioLat * 1E6),(int) (studioLon * 1E6));
        item = new OverlayItem(p1, "parmas1","parmas2");
        mOverLay.addItem(item);
        mMapController.animateTo(p1);
        mMapView.refresh();


        //初始化地图查询
        mkSearch = new MKSearch();
        // The three route callbacks each replace every overlay with the result on success; the
        // other callbacks are empty bodies the interface requires.
        mkSearch.init(mApplication.mBMapManager, new MKSearchListener() {
            @Override
            public void onGetPoiResult(MKPoiResult res, int type,
                                       int error) {
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                int error) {
                // A non-zero error or null result only shows a toast; the map and its overlays
                // stay as they were.
                if (error != 0 || res == null) {
                    Toast.makeText(MapGuideActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(MapGuideActivity.this, mMapView);
                // 仅展示第一个方案
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                // Clearing also removes the user-location overlay and the studio marker, so after
                // a search only the route overlay is shown.
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(routeOverlay);
                mMapView.refresh();
                // 移动到路线起点
                mMapView.getController().animateTo(res.getStart().pt);
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res,
                                                int error) {
                if (error != 0 || res == null) {
                    Toast.makeText(MapGuideActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                TransitOverlay routeOverlay = new TransitOverlay(MapGuideActivity.this, mMapView);
                // 仅展示第一个方案
                routeOverlay.setData(res.getPlan(0));
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(routeOverlay);
                mMapView.refresh();
                // 移动到路线起点
                mMapView.getController().animateTo(res.getStart().pt);
            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                int error) {
                // Same steps as driving, but the success test is written positively and the error
                // code is logged before the toast.
                if (error == 0 && res != null) {
                    RouteOverlay routeOverlay = new RouteOverlay(MapGuideActivity.this, mMapView);
                    // 仅展示第一个方案
                    routeOverlay.setData(res.getPlan(0).getRoute(0));
                    mMapView.getOverlays().clear();
                    mMapView.getOverlays().add(routeOverlay);
                    mMapView.refresh();
                    // 移动到路线起点
                    mMapView.getController().animateTo(res.getStart().pt);
                }else {
                    CommonUtils.L("TAG" ,"error--"+error);
                    Toast.makeText(MapGuideActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result, int type,
                                            int error) {
            }
        });

        // Runs last, after the map, client and mkSearch exist, so the first radio change can
        // already start a search.
        initEvent();
    }

    private void initEvent() {
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestLocation asks for one more fix; the listener treats it like any other,
                // except that the flag set first makes it move the map.
                if (mLocationClient != null) {
                    isFromBtnLoc = true;
                    mLocationClient.requestLocation();
                }
            }
        });

        // Every check change starts searchButtonProcess; checking the center button passes its id,
        // which matches no mode, so no search is sent.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                searchButtonProcess(checkedId);
            }
        });

    }

    /**
     * Builds the start node from the latest fix and the end node from the studio, then picks the
     * search by radio id; an id matching none of car, bus or walk builds the nodes but sends
     * nothing.
     */
    void searchButtonProcess(int id) {


        // 起点为当前位置，终点为影楼坐标
        MKPlanNode stNode = new MKPlanNode();
        // Both coordinates are converted to microdegrees the same way as the studio marker; with
        // no fix yet the start is 0,0.
        stNode.pt = new GeoPoint((int) (currentLat * 1E6), (int) (currentLon * 1E6));
        MKPlanNode enNode = new MKPlanNode();
        enNode.pt = new GeoPoint((int) (studioLat * 1E6), (int) (studioLon * 1E6));

        if (R.id.map_radio_car == id) {
            CommonUtils.L(TAG ,"car---"+currentLat);
            // Driving and walking take a city name beside each node, here both 苏州, while transit
            // takes one city for the whole trip.
            mkSearch.drivingSearch("苏州", stNode, "苏州", enNode);
        } else if (R.id.map_radio_bus == id) {
            CommonUtils.L(TAG ,"bus---"+currentLat);
            mkSearch.transitSearch("苏州", stNode, enNode);
        } else if (R.id.map_radio_walk == id) {
            CommonUtils.L(TAG ,"walk---"+currentLat);
            mkSearch.walkingSearch("苏州", stNode, "苏州", enNode);
        }
    }


    /**
     * 当销毁时
     */
    @Override
    protected void onDestroy() {
        mLocationClient.stop();//退出时销毁定位SDK
        super.onDestroy();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化定位设置
     */
    protected void initLocationOptions() {

        // Asks for fixes with address info, GPS on, cache off, at most 3 POIs, bd09ll coordinates
        // and a scan span of 800.
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setPoiExtraInfo(true);
        option.setProdName("paizhaoClient"); // 设置产品线名称
        option.setOpenGps(true);
        option.setPoiDistance(500);
        option.disableCache(true);// 禁止启用缓存定位
        option.setPoiNumber(3); // 最多返回POI个数
        option.setPriority(1);
        option.setCoorType("bd09ll");
        option.setScanSpan(800);

        mLocationClient.setLocOption(option);
    }

    /**
     * 所有接收函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * 实现定位回调监听
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null) {
                //记录定位精度和经纬度
                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
                // Only a fix that follows a center-button tap updates the marker data and moves
                // the map; other fixes just refresh the route start.
                if (isFromBtnLoc) {
                    //点击定位
                    mLocData.latitude = location.getLatitude();
                    mLocData.longitude = location.getLongitude();
                    mLocData.accuracy = location.getRadius();
                    mLocData.direction = location.getDerect();
                    mLocationOverlay.setData(mLocData);
                    //移动到定位坐标
                    mMapController.animateTo(new GeoPoint((int) (mLocData.latitude * 1e6), (int) (mLocData.longitude * 1e6)));
                    mMapView.refresh();
                    GeoPoint po = new GeoPoint((int) (mLocData.latitude * 1E6),(int) (mLocData.longitude * 1E6));
                    //移动到定位坐标
                    mMapController.setCenter(po);
                    isFromBtnLoc = false;
                }
            }
        }

        /**
         * 定位SDK监听函数
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }

    }


    /**
     * 当页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map view along with the activity and ends the MobclickAgent page and session
        // started in onResume.
        mMapView.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * 响应Item窗口点击事件
     */
    public class MyOverlay extends ItemizedOverlay<OverlayItem> {

        public MyOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        /**
         * Claims every item tap by returning true without doing anything else.
         */
        @Override
        protected boolean onTap(int index) {
            return true;
        }

        /**
         * Map taps go to the base class, then return false so the tap is reported as unhandled.
         */
        @Override
        public boolean onTap(GeoPoint arg0, MapView mapView) {
            //在此处理MapView的点击事件
            super.onTap(arg0, mapView);
            return false;
        }
    }

}
