/*
 * Shows nearby studios on a map. A location client is started in onCreateView; its listener saves
 * each fix to shared preferences and recenters the map. On the first fix ever saved, or at once if
 * one is already stored, loadData runs on a worker thread. It posts the saved coordinates and
 * fills mMapList, then reports through mHandler codes: 4100 shows loading, 4097 means done, 4098
 * means the request failed and 4103 means location or overlay failure. On the UI thread, 4097 adds
 * one marker per studio, and tapping a marker shows a popup card that opens the detail screen.
 * onAttach must run before onCreateView, which reads mContext and mApplication.
 */
package com.ralleno.photograph.control.studio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.model.AddressItemData;
import com.ralleno.photograph.control.model.QueryStudioMapEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioMapFragment extends Fragment{
	
    private static final String TAG = StudioMapFragment.class.getSimpleName();

	private Context mContext = null;
	private BaseApplication mApplication = null;
	private LocationData mLocData = null;
	private LocationClient mLocClient = null;
	private MyLocationOverlay mLocationOverlay = null;
	/**
	 * Created with the fragment so that one instance is registered with the location client in
	 * onCreateView.
	 */
	private MyLocationListenner mLocationListenner = new MyLocationListenner();
	private ImageButton mLocBtn;
	private MapController mMapController = null;
	private MapView mBMapView = null;
	private List<AddressItemData> mMapList;
	private AddressItemData mItemData;
	private MyOverlay mOverLay = null;
	private PopupOverlay popupOverlay = null;
	private OverlayItem item = null;
	private View view;
	/**
	 * Set in onDestroy; loadData checks it after the blocking request, so a response that arrives
	 * after teardown is dropped without parsing or messaging.
	 */
	private boolean isDestroy = false;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the UI thread that created the handler, so every map and dialog change
				// made by the worker thread goes through these codes.
				switch (msg.what) {
					case 4097:
						CommonUtils.hideLoadingDialog();
						Drawable marker = mContext.getResources().getDrawable(R.drawable.map_pop_studio_icon);
						// Bounds come from the drawable's intrinsic size so the overlay can draw
						// the marker; a Drawable's default bounds are empty.
						marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
						// An empty or missing list returns before any overlay is added, leaving
						// only the user's location marker on the map.
						if (mMapList==null || mMapList.size()==0) {
							CommonUtils.showToast(mContext, "附近暂无影楼信息！");
							return;
						}
						mOverLay = new MyOverlay(marker, mBMapView);
						mBMapView.getOverlays().add(mOverLay);
						initMapOverlay();
						break;
						
					case 4098:
						CommonUtils.hideLoadingDialog();
						CommonUtils.showToast(mContext, "数据加载失败");
						break;
						
					case 4100:
						try {
							CommonUtils.showloadingDialog(mContext, "正在加载中...");
						} catch (Exception e) {}
						break;
						
					case 4103://定位失败
						CommonUtils.hideLoadingDialog();
						CommonUtils.showToast(mContext, "定位失败，请检查网络");
						break;
						
					default:
						break;
				}
			}
		};
		view = inflater.inflate(R.layout.studio_show_of_map, null);
		mLocBtn = (ImageButton) view.findViewById(R.id.location_btn);
		
		// 获取地图控件引用
		mBMapView = (MapView) view.findViewById(R.id.bmapView);

		// Shared with MyOverlay's onTap, which shows cards in it; a click on the map hides the
		// current card.
		this.popupOverlay = new PopupOverlay(mBMapView, null);
		mBMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudioMapFragment.this.popupOverlay.hidePop();
			}
		});
		this.mMapController = mBMapView.getController();// 获取mapView的控制权
		this.mMapController.setZoom(12f);
		this.mMapController.enableClick(true);
		mBMapView.setBuiltInZoomControls(false);// 不显示内置的缩放控件

		this.mLocationOverlay = new MyLocationOverlay(mBMapView);
		// mLocData is still null at this point; the overlay gets real data in onReceiveLocation
		// once a fix arrives.
		this.mLocationOverlay.setData(this.mLocData);
		this.mLocationOverlay.enableCompass(); // 打开指南针
		this.mLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		this.mLocationOverlay.setMarker(this.mContext.getResources().getDrawable(R.drawable.studio_map_userself));
		this.mBMapView.getOverlays().add(mLocationOverlay);
		this.mBMapView.refresh();// 刷新地图
	
		this.mLocClient = new LocationClient(mContext);
		this.mLocData = new LocationData();
		// initLocationOptions configures mLocClient, so the client must be created first.
		initLocationOptions();
		this.mLocClient.registerLocationListener(this.mLocationListenner);
		this.mLocClient.start();
		CommonUtils.onViewStateChanged(mLocBtn);
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for an immediate fix; the result reaches mLocationListenner like the
				// periodic ones.
				if (mLocClient != null) {
					mLocClient.requestLocation();
				}
			}
		});
		// The saved coordinates persist in preferences, so they may come from an earlier session.
		if (mApplication.mSharedPreferences.getString("mylat", null) != null) {//已有位置时立即查询，否则待首次定位后查询
			// loadData makes a blocking HTTP call, so it must stay off the UI thread.
			new Thread(new Runnable() {//查询附近的影楼
				@Override
				public void run() {
					loadData();
				}
			}).start();
		}
		return view;
	}
	
	/**
	 * 覆写ItemizedOverlay类的onTap函数,方法在用户点击时被系统调用
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * All items in this overlay share the one marker drawable.
		 */
		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}
		@Override
		protected boolean onTap(final int index) {//点击
			// index matches mMapList because initMapOverlay adds items in list order.
			final Double distanceKm = mMapList.get(index).getDistance();
				//点击地图图标响应
			final View popview = LayoutInflater.from(mContext).inflate(R.layout.map_pop, null, false);
			final ImageView logo=(ImageView) popview.findViewById(R.id.map_pop_logoa);
			final RatingBar starBar=(RatingBar) popview.findViewById(R.id.studio_listview_item_ratingbar);
			final TextView name=(TextView) popview.findViewById(R.id.studio_listview_item_name);
			final TextView area=(TextView) popview.findViewById(R.id.studio_listview_item_area);
			final TextView distance=(TextView) popview.findViewById(R.id.studio_listview_item_distance);
			starBar.setRating(mMapList.get(index).getStar());
			area.setText(mMapList.get(index).getAddress());
			// A negative distance hides the text; 2.34 formats as "2.3km".
			if (distanceKm >= 0) {
				String distanceText=String.format("%.1f", distanceKm);
				distance.setText(distanceText+"km");
			} else {
				distance.setText("");
			}
			name.setText(mMapList.get(index).getCompany());
			
			//添加点击事件
			popview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, StudioDetailActivity.class).putExtra("isCollect", mMapList.get(index).getIsCollect()).putExtra("name", mMapList.get(index).getCompany()).putExtra("studioId", mMapList.get(index).getId()).putExtra("logo", mMapList.get(index).getLogo()));
					CommonUtils.L(TAG, "name--->"+mMapList.get(index).getCompany());
				}
			});
			CommonUtils.L(TAG, "name--->"+mMapList.get(index).getThumbnail());
			// Tries the URL from getOldWholeUrl first, then the one from getWholeUrl. The card is
			// shown once the first load completes, or once the second completes or fails. A
			// cancelled load shows no card.
			ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(mMapList.get(index).getThumbnail()), logo, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(mMapList.get(index).getThumbnail()), logo, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							// Lat and lon strings are parsed and scaled to integer microdegrees,
							// e.g. 39.915 becomes 39915000, to anchor the card at the studio.
							popupOverlay.showPopup(popview,
							           new GeoPoint((int)(Double.parseDouble(mMapList.get(index).getLat())*1e6), (int)(Double.parseDouble(mMapList.get(index).getLon())*1e6)),
							           80);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							popupOverlay.showPopup(popview,
							           new GeoPoint((int)(Double.parseDouble(mMapList.get(index).getLat())*1e6), (int)(Double.parseDouble(mMapList.get(index).getLon())*1e6)),
							           80);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
					popupOverlay.showPopup(popview,
					           new GeoPoint((int)(Double.parseDouble(mMapList.get(index).getLat())*1e6), (int)(Double.parseDouble(mMapList.get(index).getLon())*1e6)),
					           80);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
			
			
			

			return super.onTap(index);
		}
			
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Reports every tap on the map as unhandled, whatever the base class returns.
			super.onTap(pt, mMapView);
			return false;
		}

	}
	

	/**
	 * 初始化添加图标和地图
	 */
	private void initMapOverlay() {
		try{
			for (int i = 0; i < mMapList.size(); i++) {
				// Coordinates are converted like the popup's; a null or non-numeric lat/lon throws
				// here.
				GeoPoint p = new GeoPoint((int)(Double.parseDouble(mMapList.get(i).getLat())*1e6), (int)(Double.parseDouble(mMapList.get(i).getLon())*1e6));
				// The item title is the list index as text, e.g. "0", and the snippet is "item1"
				// followed by that index.
				this.item = new OverlayItem(p, "" + i, "item1" + i);
				this.mOverLay.addItem(this.item);
			}
			
			// Moves the view to the first studio in the list.
			this.mMapController.animateTo(new GeoPoint((int)(Double.parseDouble(mMapList.get(0).getLat())*1e6), (int)(Double.parseDouble(mMapList.get(0).getLon())*1e6)));
			this.mBMapView.refresh();
		}
		catch(Exception e){
			// Any exception sends 4103, which shows the location failure toast; items added before
			// the failing entry stay on the overlay.
			mHandler.sendEmptyMessage(4103);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView uses this context for resources and the location client.
		this.mContext = activity;
		this.mApplication = (BaseApplication) activity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.mBMapView != null) {
			// The map view has to receive the fragment's resume and pause calls.
			this.mBMapView.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (this.mBMapView != null) {
			this.mBMapView.onPause();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy");
		// Set first so a pending loadData stops before it parses a late response.
		isDestroy = true;
		if (popupOverlay!=null) {
			popupOverlay.hidePop();//隐藏弹出框
			popupOverlay=null;
		}
		if ((mBMapView != null)) {
			mBMapView.destroy();
		}
		if (mLocClient != null) {
			// Stopping the client ends the periodic fixes that would otherwise keep calling the
			// listener.
			mLocClient.stop();//退出时停止定位
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else {
					// Checked before the save below, so only the first fix ever stored starts
					// loadData.
					boolean isFirstFix = mApplication.mSharedPreferences.getString("mylat", null) == null;
					//保存下位置
					try {
						// Saved as strings because loadData reads them back with getString for the
						// query entity.
						mApplication.mSharedPreferences.edit().putString("mylat", String.valueOf(location.getLatitude())).commit();
						mApplication.mSharedPreferences.edit().putString("mylon", String.valueOf(location.getLongitude())).commit();
					} catch (Exception e) {
						mHandler.sendEmptyMessage(4103);
					}
					mLocData.latitude = location.getLatitude();
					mLocData.longitude = location.getLongitude();
					mLocData.accuracy = 0f;
					mLocData.direction = location.getDerect();
				mLocationOverlay.setData(mLocData);
				// The map animates to the fix and then sets the same point as its center.
				mMapController.animateTo(new GeoPoint((int)(mLocData.latitude* 1e6), (int)(mLocData.longitude *1e6)));

				mBMapView.refresh();
				GeoPoint p = new GeoPoint((int) (mLocData.latitude* 1e6), (int)(mLocData.longitude *1e6));
				mMapController.setCenter(p);
				// When coordinates were already stored, onCreateView has started the query, so
				// later fixes only move the map.
				if (isFirstFix) {//首次定位后查询附近的影楼
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					}).start();
				}
	
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	protected void initLocationOptions() {
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setPoiExtraInfo(true);
		option.setProdName("paizhaoClient");
		option.setOpenGps(true);// 打开gps
		option.setPoiDistance(500f);
		option.disableCache(true);// 禁止启用缓存定位
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setPoiNumber(3); // 最多返回POI个数
		// Fixes are requested every 800 ms, so this listener runs repeatedly, saving coordinates
		// and recentering the map each time.
		option.setScanSpan(800);
		option.setPriority(1);
		this.mLocClient.setLocOption(option);
	}

	private Handler mHandler;
	
	
	private void loadData() {
		mHandler.sendEmptyMessage(4100);
		// When absent, userId defaults to 0 and the token and coordinates default to null.
		QueryStudioMapEntity ent = new QueryStudioMapEntity(mApplication.mSharedPreferences
				.getInt("userId", 0), mApplication.mSharedPreferences
				.getString("secrettoken", null), mApplication.mSharedPreferences
				.getString("mylat", null), mApplication.mSharedPreferences
				.getString("mylon", null));
		try {
			// A new list replaces the old one before the request, and the UI thread reads it only
			// after 4097.
			mMapList = new ArrayList<AddressItemData>();
			Gson gson = new Gson();
			String params = gson.toJson(ent);
			CommonUtils.L(TAG, "loadData");
			String result = HttpUtils.getHttpString("https://request.studio-service.example/website/nearstudio/list", params);
			CommonUtils.L(TAG, result);

			if (!isDestroy) {
				JSONObject src = new JSONObject(result);
				boolean success = src.getBoolean("success");
				if (success) {
					String records = src.getString("records");
					Type listType = new TypeToken<List<AddressItemData>>() {}.getType();
					List<AddressItemData> listVo = gson.fromJson(records, listType);
					// Each record is copied field by field into a new AddressItemData; mItemData
					// ends up holding the last one.
					if (listVo!=null && listVo.size()!=0) {
						for (int i = 0; i < listVo.size(); i++) {
							AddressItemData n = listVo.get(i);
							mItemData=new AddressItemData();
							mItemData.setId(n.getId());
							mItemData.setIsCollect(n.getIsCollect());
							mItemData.setCompany(n.getCompany());
							mItemData.setLogo(n.getLogo());
							mItemData.setThumbnail(n.getThumbnail());
							mItemData.setLat(n.getLat());
							mItemData.setLon(n.getLon());
							mItemData.setAddress(n.getAddress());
							mItemData.setStar(n.getStar());
							mItemData.setDistance(n.getDistance());
							mMapList.add(mItemData);
						}
					}
					// An empty success still sends 4097, which the handler turns into the
					// no-studios toast.
					mHandler.sendEmptyMessage(4097);
				} else {
					mHandler.sendEmptyMessage(4098);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
		
	}
}
