/*
 * Shows a company's position on a Baidu map and draws a bus, driving or walking route from the
 * device's current location to it. onCreate reads the company coordinates from the launching
 * Intent, builds the map and the search module, and then wires the buttons. The location listener
 * keeps myPoint current and the reverse-geocode callback fills city; every route button needs
 * myPoint, and the bus button also needs city. Route searches answer asynchronously through one
 * MKSearchListener, whose route handlers replace every map overlay with the chosen route. Location
 * updates and the map manager are started in onResume and stopped in onPause.
 */
package com.renrorio.tkw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.renrorio.tkw.R;
import com.renrorio.tkw.application.StsApplication;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// 公司地图标注定位
public class NavigationMerchantActivity extends MapActivity {
    MapView mMapView = null;	//地图View
    MKSearch mSearch = null;	//搜索模块
    /**
     * Last known device position in integer microdegrees; stays null until the location listener
     * receives its first fix, and each route button checks it before searching.
     */
    GeoPoint myPoint;
    MyLocationOverlay mLocationOverlay = null;	//定位图层
    /**
     * Route destination and marker position, set by getdata before any other setup step reads it.
     */
    GeoPoint companyPoint;
    TextView page_title;
    RelativeLayout map_driving;
    RelativeLayout map_bus;
    RelativeLayout map_walk;
    ImageView map_driving_img;
    ImageView map_walk_img;
    ImageView map_bus_img;
    LinearLayout back_img_id;
    ImageView search_img_id;
    /**
     * Assigned only in getdata's fallback branch, when the Intent carries no coordinates.
     */
    private Double longitude;
    private Double latitude;

    /**
     * The call order matters: initmapview sets the content view that findviewbyid searches and
     * creates mLocationOverlay, which filldata adds back; initsearch must create mSearch before
     * initlistener uses it for the reverse geocode.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // 从上一个页面获取公司经纬度信息
        getdata();
        // 初始化mapview
        initmapview();
        findviewbyid();
        // 填充数据
        filldata();
        // 初始化搜索模块
        initsearch();
        // 初始化事件
        initlistener();
    }

    /**
     * City of the company point, filled by the reverse-geocode callback; it stays null until that
     * answer arrives, and transit search cannot run without it.
     */
    String city;

    private void initlistener() {
        // Starts the asynchronous lookup whose onGetAddrResult sets city.
        mSearch.reverseGeocode(companyPoint);

        back_img_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 公共汽车的显示方案
        map_bus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a fix the click only asks for location updates again, so the user must
                // tap once more after a fix arrives to get a route.
                if (myPoint != null) {
                    // 我的定位所在地
                    showMyLocation();
                    // 列出各方案
                    MKPlanNode stNode = new MKPlanNode();
                    stNode.pt = myPoint;
                    MKPlanNode enNode = new MKPlanNode();
                    enNode.pt = companyPoint;
                    // If the reverse geocode has not answered yet, the click recenters on the user
                    // but searches nothing and leaves the icons unchanged.
                    if (city != null) {
                        mSearch.transitSearch(city, stNode, enNode);
                        // Each button sets its own icon to the drawable ending in 2 and the other
                        // two to the ones ending in 1, so the icons show which mode was searched
                        // last.
                        map_bus_img.setImageResource(R.drawable.map_bus2);
                        map_driving_img
                                .setImageResource(R.drawable.map_taxi1);
                        map_walk_img.setImageResource(R.drawable.map_walk1);
                    }

                } else {
                    Toast.makeText(NavigationMerchantActivity.this,
                            "正在定位您的位置，请稍候。。。", Toast.LENGTH_SHORT).show();
                    // 定位
                    StsApplication app = (StsApplication) NavigationMerchantActivity.this
                            .getApplication();
                    app.mBMapMan
                            .getLocationManager()
                            .requestLocationUpdates(
                                    NavigationMerchantActivity.this.myLocationListenner);
                }

            }
        });
        // 驾车的显示方案
        map_driving.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (myPoint != null) {
                    Log.i("map", myPoint.toString() + companyPoint.toString());

                    // 我的定位所在地
                    showMyLocation();
                    // 列出各方案
                    MKPlanNode stNode = new MKPlanNode();
                    stNode.pt = myPoint;
                    MKPlanNode enNode = new MKPlanNode();
                    enNode.pt = companyPoint;
                    mSearch.drivingSearch("我的位置", stNode, "搜索的位置", enNode);
                    map_bus_img.setImageResource(R.drawable.map_bus1);
                    map_driving_img.setImageResource(R.drawable.map_taxi2);
                    map_walk_img.setImageResource(R.drawable.map_walk1);
                } else {
                    Toast.makeText(NavigationMerchantActivity.this,
                            "正在定位您的位置，请稍候。。。", Toast.LENGTH_SHORT).show();
                    // 定位
                    StsApplication app = (StsApplication) NavigationMerchantActivity.this
                            .getApplication();
                    app.mBMapMan
                            .getLocationManager()
                            .requestLocationUpdates(
                                    NavigationMerchantActivity.this.myLocationListenner);
                }

            }
        });
        // 步行的显示方案
        map_walk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (myPoint != null) {
                    // 我的定位所在地
                    showMyLocation();
                    // 列出各方案
                    MKPlanNode stNode = new MKPlanNode();
                    stNode.pt = myPoint;
                    MKPlanNode enNode = new MKPlanNode();
                    enNode.pt = companyPoint;
                    // Unlike the driving search, the walking search passes no place names, only
                    // the two coordinate nodes.
                    mSearch.walkingSearch(null, stNode, null, enNode);
                    map_bus_img.setImageResource(R.drawable.map_bus1);
                    map_driving_img.setImageResource(R.drawable.map_taxi1);
                    map_walk_img.setImageResource(R.drawable.map_walk2);
                } else {
                    Toast.makeText(NavigationMerchantActivity.this,
                            "正在定位您的位置，请稍候。。。", Toast.LENGTH_SHORT).show();
                    // 定位
                    StsApplication app = (StsApplication) NavigationMerchantActivity.this
                            .getApplication();
                    app.mBMapMan
                            .getLocationManager()
                            .requestLocationUpdates(
                                    NavigationMerchantActivity.this.myLocationListenner);
                }

            }
        });

    }

    // 填充数据
    private void filldata() {
        // 公司标注
        locationCompany();
        // 地图初始化位置为公司
        mMapView.getController().animateTo(companyPoint);

    }

    /**
     * Re-registers the listener and re-enables the overlay and compass that onPause turned off;
     * nothing happens if the map manager was never created.
     */
    @Override
    protected void onResume() {
        Log.i("BMMapActivity", "onresume");
        StsApplication app = (StsApplication) this.getApplication();
        if (app.mBMapMan != null) {
            app.mBMapMan.getLocationManager().requestLocationUpdates(
                    myLocationListenner);
            // 需要调用以下两个函数使"我的位置 "图层生效
            mLocationOverlay.enableMyLocation();
            mLocationOverlay.enableCompass();
            app.mBMapMan.start();
        }
        super.onResume();
    }

    /**
     * Mirrors onResume so no location updates or compass work continue while the activity is
     * hidden.
     */
    @Override
    protected void onPause() {
        StsApplication app = (StsApplication) this.getApplication();
        app.mBMapMan.getLocationManager().removeUpdates(myLocationListenner);
        // 需要调用以下两个函数使"我的位置 "图层失效
        mLocationOverlay.disableMyLocation();
        mLocationOverlay.disableCompass();
        app.mBMapMan.stop();
        super.onPause();
    }

    private LocationListener myLocationListenner = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.i("location", location.toString());
                // Degrees are scaled to the integer microdegrees GeoPoint takes; for example
                // latitude 30.25 becomes 30250000, and the cast truncates any remaining fraction
                // toward zero.
                int latiude = (int) (location.getLatitude() * 1e6);
                int longitude = (int) (location.getLongitude() * 1e6);
                myPoint = new GeoPoint(latiude, longitude);
            }
        }
    };

    // 开启定位并将地图移到我的位置
    private void showMyLocation() {

        // All three callers check myPoint first, so animateTo always receives a point, though it
        // may be an older fix than the one just requested.
        StsApplication app = (StsApplication) getApplication();

        app.mBMapMan.getLocationManager().enableProvider(0);
        app.mBMapMan.getLocationManager().enableProvider(1);
        app.mBMapMan.getLocationManager().requestLocationUpdates(myLocationListenner);
        // 将地图View中心位置切换
        mMapView.getController().animateTo(myPoint);
        // 设置定位数据更新周期
        app.mBMapMan.getLocationManager().setNotifyInternal(5, 2);

    }

    private void locationCompany() {
        Drawable marker = getResources().getDrawable(R.drawable.icon_pitch1);// 得到需要标在地图上的资源
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());// 为maker定义位置和边界
        // Clearing first keeps repeated calls from stacking duplicate company markers.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(new OverItemT(marker, this, companyPoint, ""));
        mMapView.getOverlays().add(mLocationOverlay);	// 清掉的“我的位置”放回去
    }

    // 初始化mapview
    private void initmapview() {
        setContentView(R.layout.activity_navigationmerchant);
        StsApplication app = (StsApplication) this.getApplication();
        // The manager is kept on the application object and reused on later launches of this
        // activity; it is created and initialised with the key only when absent.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(this.getApplication());
            app.mBMapMan.init(getString(R.string.baidu_key),
                    new StsApplication.MyGeneralListener());
        }

        app.mBMapMan.start();
        this.initMapActivity(app.mBMapMan);

        app.mBMapMan.getLocationManager().requestLocationUpdates(myLocationListenner);
        mMapView = (MapView) findViewById(R.id.bmapView_id);
        mMapView.setBuiltInZoomControls(true);
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        // The overlay list starts with only the my-location layer; filldata clears it again and
        // adds the company marker ahead of that layer.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mLocationOverlay);
        mMapView.setTraffic(true);
        mMapView.getController().setZoom(15);
    }

    private void findviewbyid() {
        page_title = (TextView) findViewById(R.id.page_title4);
        page_title.setText(this.getString(R.string.location_title));
        map_driving = (RelativeLayout) findViewById(R.id.map_driving);
        map_bus = (RelativeLayout) findViewById(R.id.map_bus);
        map_walk = (RelativeLayout) findViewById(R.id.map_walk);
        map_driving_img = (ImageView) findViewById(R.id.map_driving_img);
        map_walk_img = (ImageView) findViewById(R.id.map_walk_img);
        map_bus_img = (ImageView) findViewById(R.id.map_bus_img);
        back_img_id = (LinearLayout) findViewById(R.id.back_img_id4);
        search_img_id = (ImageView) findViewById(R.id.search_img_id);
    }

    // 获取公司点的经纬度信息
    private void getdata() {
        Intent intent = getIntent();
        // The extra is "longitude,latitude", so index 1 is latitude and index 0 longitude, the
        // reverse of GeoPoint's argument order; "104.5,30.25" gives latitude 30250000 and
        // longitude 104500000. A value with no comma or a non-number throws here and ends
        // onCreate.
        if (intent.hasExtra("long_lat")) {
            String long_lat = intent.getStringExtra("long_lat");
            companyPoint = new GeoPoint(
                    (int) (Double.parseDouble(long_lat.split(",")[1]) * 1e6),
                    (int) (Double.parseDouble(long_lat.split(",")[0]) * 1e6));

        } else {
            // Fixed fallback destination used when no coordinates are passed.
            longitude = 104.04;
            latitude = 30.4;
            companyPoint = new GeoPoint((int) (latitude * 1e6),
                    (int) (longitude * 1e6));
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void initsearch() {
        StsApplication app = (StsApplication) this.getApplication();
        mSearch = new MKSearch();
        // One listener serves every search this screen starts; only walking, transit, driving and
        // reverse-geocode results are handled, and the other callbacks do nothing.
        mSearch.init(app.mBMapMan, new MKSearchListener() {

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult result,
                                                int error) {
                // 步行路线的结果回调
                if (error == 0 && result != null) {
                    RouteOverlay routeOverlay = new RouteOverlay(
                            NavigationMerchantActivity.this, mMapView);
                    // Only the first route of the first plan is drawn, and clearing the overlays
                    // removes the company marker and the my-location layer, so the route becomes
                    // the only layer shown.
                    routeOverlay.setData(result.getPlan(0).getRoute(0));
                    mMapView.getOverlays().clear();
                    mMapView.getOverlays().add(routeOverlay);
                    mMapView.invalidate();
                }

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult result,
                                                int error) {
                // 公交路线的结果回调
                if (error == 0 && result != null && result.getNumPlan() > 0) {
                    // 此处仅展示一个方案
                    Log.d("liuyq", "公交换乘方案数：" + result.getNumPlan());
                    // Plan 0 is drawn the same way as the other routes, replacing all overlays;
                    // the check above guarantees at least one plan exists.
                    TransitOverlay transitOverlay = new TransitOverlay(
                            NavigationMerchantActivity.this, mMapView);
                    transitOverlay.setData(result.getPlan(0));
                    mMapView.getOverlays().clear();
                    mMapView.getOverlays().add(transitOverlay);
                    mMapView.invalidate();
                    // The loop only logs each plan; the line-count guard keeps getLine(0) from
                    // running on a plan that has no lines.
                    for (int i = 0; i < result.getNumPlan(); i++) {
                        Log.i("wowo", "m" + result.getAddrResult());
                        MKTransitRoutePlan plan = result.getPlan(i);
                        if (plan.getNumLines() > 0) {	// 全程步行的方案没有线路
                            Log.i("wowo", "b"
                                    + i
                                    + plan.getLine(0).getGetOnStop().toString()
                                    + plan.getNumLines() + plan.getNumRoute());
                        }
                    }
                }

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

            }

            @Override
            public void onGetRGCShareUrlResult(String arg0, int arg1) {

            }

            @Override
            public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

            }

            @Override
            public void onGetPoiDetailSearchResult(int arg0, int arg1) {

            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                int error) {
                // 驾车路线的结果回调
                if (error == 0 && res != null) {
                    RouteOverlay routeOverlay = new RouteOverlay(
                            NavigationMerchantActivity.this, mMapView);
                    routeOverlay.setData(res.getPlan(0).getRoute(0));
                    mMapView.getOverlays().clear();
                    mMapView.getOverlays().add(routeOverlay);
                    mMapView.invalidate();
                }

            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
                // A failed or empty lookup leaves city null, which keeps the bus button from
                // searching.
                if (error != 0 || res == null) {
                    return;
                } else {
                    MKGeocoderAddressComponent component = res.addressComponents;
                    city = component.city;
                }
            }
        });

    }

    /**
     * 公司标注图层
     */
    class OverItemT extends ItemizedOverlay<OverlayItem> {

        /**
         * Holds exactly the one item the constructor adds; size and createItem both read from it.
         */
        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

        public OverItemT(Drawable marker, Context context, GeoPoint pt,
                         String title) {
            // boundCenterBottom anchors the marker image's bottom center on the point, so the
            // pin's tip rests on the company location.
            super(boundCenterBottom(marker));
            mGeoList.add(new OverlayItem(pt, title, null));

            populate();// createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
        }

        @Override
        protected OverlayItem createItem(int i) {
            return mGeoList.get(i);
        }

        @Override
        public int size() {
            return mGeoList.size();
        }

        @Override
        public boolean onSnapToItem(int arg0, int arg1, Point arg2,
                                    MapView arg3) {
            return false;
        }

        /**
         * Returning true consumes taps on the marker with no other action, and onSnapToItem
         * returning false turns off snapping to it.
         */
        @Override
        protected boolean onTap(int i) {
            return true;
        }

    }
}
