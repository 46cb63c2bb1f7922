/*
 * Hosts two fragment tabs in a FragmentTabHost: a map view (StudioMapFragment, index 0) and a list
 * view (StudioListFragment, index 1). The two buttons switch tabs instead of the tab indicators.
 * The tab-change listener restyles the strip background and both button colours for the current
 * tab. The search button opens SearchListActivity. The back control moves temporary album data
 * into mShowAlbumData before finishing. onResume and onPause report page start and end to
 * MobclickAgent under TAG.
 */
package com.ralleno.photograph.control.studio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 影楼列表入口Activity
 */
public class StudioActivity extends BaseFragmentActivity {
	
	private static final String TAG = StudioActivity.class.getSimpleName();
	/**
	 * Both tags serve as tab spec ids and are compared against tabId in the tab-change listener,
	 * so they must stay unique.
	 */
	public static final String SHOW_OF_STUDIO_LIST_TAG = "StudioListFragment";// 显示列表视图标志
	public static final String SHOW_OF_STUDIO_MAP_TAG = "StudioMapFragment";// 显示地图视图标志
	
	private LinearLayout mBackLayout;//返回键
	private Button mapTabBtn = null;// 地图视图切换标签
	private Button listTabBtn = null;// 列表视图切换标签
	private LinearLayout mTabLayout;//切换视图标签	
	private Button mSearchBtn;//搜索控件
	private FragmentTabHost mTabHost=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.studio_tabhost_fragment);
	    mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);//返回键监听
	    mTabLayout = (LinearLayout) findViewById(R.id.studio_tabhost_layout);
	    mSearchBtn=(Button) findViewById(R.id.common_top_search);
	    mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StudioActivity.this,
						SearchListActivity.class));
			}
		});
	    // 返回键事件
	    mBackLayout.setOnClickListener(new View.OnClickListener() {

	    	@Override
	    	public void onClick(View arg0) {
	    		// Merges the temporary album entries into the shared album list before leaving.
	    		mApplication.mShowAlbumData.addAll(mApplication.mShowAlbumDataTemp);
	    		finish();
	    	}
	    });
	    
	    mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	    // The tab host must be set up with the fragment manager and content container before any
	    // tab is added.
	    mTabHost.setup(this, getSupportFragmentManager(), R.id.studio_tabhost_content);
	    
		// The order of addTab calls fixes the indices: map is added first, so it is index 0 and
		// list is index 1.
		TabHost.TabSpec tabSpec0 = mTabHost.newTabSpec(SHOW_OF_STUDIO_MAP_TAG)
		.setIndicator("0");
		mTabHost.addTab(tabSpec0, StudioMapFragment.class, null);
		
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(SHOW_OF_STUDIO_LIST_TAG)
				.setIndicator("1");
		mTabHost.addTab(tabSpec1, StudioListFragment.class, null);
		
	    mapTabBtn = (Button) findViewById(R.id.studio_show_of_map);
	    mapTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mTabHost.setCurrentTab(0);
			}
		});
	    listTabBtn = (Button) findViewById(R.id.studio_show_of_list);
	    listTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mTabHost.setCurrentTab(1);
			}
		});
	    // Applies the map styling at startup, since the host already starts on tab 0 and selecting
	    // it again does not call the tab-change listener.
	    mTabLayout.setBackgroundResource(R.drawable.studio_map_pressed);
	    mapTabBtn.setTextColor(this.getResources().getColor(R.color.white));
	    listTabBtn.setTextColor(this.getResources()
				.getColor(R.color.studio_tabhost_selected_color));
	    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	    	@Override
	    	public void onTabChanged(String tabId) {
	    		if (tabId.equals(SHOW_OF_STUDIO_MAP_TAG)) {//切换到地图视图
					mTabLayout.setBackgroundResource(R.drawable.studio_map_pressed);
					mapTabBtn.setTextColor(StudioActivity.this.getResources().getColor(R.color.white));
					listTabBtn.setTextColor(StudioActivity.this.getResources().getColor(R.color.studio_tabhost_selected_color));
				}else if(tabId.equals(SHOW_OF_STUDIO_LIST_TAG)){//切换到列表视图
					mTabLayout.setBackgroundResource(R.drawable.studio_list_press);
					mapTabBtn.setTextColor(StudioActivity.this.getResources().getColor(R.color.studio_tabhost_selected_color));
					listTabBtn.setTextColor(StudioActivity.this.getResources().getColor(R.color.white));
				}
	    	}
	    });
	    mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onStop() {

	    super.onStop();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();

	}

	@Override
	protected void onPause() {

	    super.onPause();
	    // Page end is reported before the session pause, mirroring the order in onResume.
	    MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(TAG);
	    MobclickAgent.onResume(this);
	}
}
