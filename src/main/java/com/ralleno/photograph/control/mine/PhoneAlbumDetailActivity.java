/*
 * Shows the photos of one phone album in a three-column grid and lets the user pick some of them
 * to append to mApplication.mLocalSdPhotos. onCreate reads the photo list from the intent, binds
 * the views, wires the listeners and then builds the adapter. The selection lives in mSelect as
 * string forms of grid positions: the click handlers change it, initCount caps and counts it, and
 * getView reads it to show tick overlays. The cap of 12 counts photos already in mLocalSdPhotos
 * plus the current picks, and confirming appends the chosen paths and returns RESULT_OK.
 */
package com.ralleno.photograph.control.mine;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.ImageItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumDetailActivity extends BaseActivity {

    private ImageButton mBack_btn = null;
    private Button mAll_btn = null;
    private Button mSubmit_btn = null;
    private GridView mPhoto_gv = null;
    private TextView mCount_tv = null;
    private TextView mTitle_tv = null;

    private AlbumAdapter mAdapter = null;
    private String mTitleStr = null;
    /**
     * Positions are stored as strings, so remove(String) in the item click handler drops an entry
     * by value, while remove(int) in initCount drops one by index.
     */
    private List<String> mSelect = new ArrayList<String>();
    private List<ImageItem> mListData = new ArrayList<ImageItem>();
    /**
     * Photos already in mLocalSdPhotos plus the current picks, refreshed by initCount; the item
     * click handler reads it to decide whether a tap may toggle.
     */
    private int totalCount = 0;
    private int num2 = 0;// 0：多选，1：单选（隐藏全选按钮和计数）
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_phone_detail);
        // Replaces the empty list set at declaration; every position in mSelect indexes into this
        // list.
        mListData = (List<ImageItem>) getIntent().getSerializableExtra("AlbumList");
        findViewById();
        setListener();
        // init runs last because it creates mAdapter, which the listeners set above only touch
        // once they are clicked.
        init();
    }

    private void findViewById() {
        mBack_btn = (ImageButton) findViewById(R.id.common_back_btn);
        mAll_btn = (Button) findViewById(R.id.common_right_btn);
        mSubmit_btn = (Button) findViewById(R.id.album_phone_detail_confirm);
        mPhoto_gv = (GridView) findViewById(R.id.album_detail_grid);
        mCount_tv = (TextView) findViewById(R.id.album_phone_detail_count);
        mTitle_tv = (TextView) findViewById(R.id.common_title_txt);
    }

    private void setListener() {
        // Single mode hides select-all and the counter, since at most one pick is kept.
        num2 = getIntent().getIntExtra("num2",0);
         CommonUtils.L("TAG","intent_num-->"+num2);
        if(num2 ==1){
            mAll_btn.setVisibility(View.GONE);
            mCount_tv.setVisibility(View.GONE);
        }else {
            mAll_btn.setVisibility(View.VISIBLE);
            mCount_tv.setVisibility(View.VISIBLE);
        }
        mBack_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Three cases: when all are selected it clears them, when some are selected it
                    // adds the missing positions, and when none are it adds every position. With 5
                    // photos and picks 1 and 3, positions 0, 2 and 4 are added.
                    if (mSelect.size() == mListData.size()) {
                        mSelect.clear();
                    } else if (mSelect.size() > 0) {
                        for (int i = 0; i < mListData.size(); i++) {
                            if (!mSelect.contains(String.valueOf(i))) {
                                mSelect.add(String.valueOf(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < mListData.size(); i++) {
                            mSelect.add(String.valueOf(i));
                        }
                    }
                if( mSelect.size() == mListData.size()){
                    mAll_btn.setText("反选");
                }else{
                    mAll_btn.setText("全选");
                }
                // initCount may still trim the list to the cap after the button label has been
                // chosen.
                initCount(mSelect.size());
                mAdapter.notifyDataSetChanged();

            }
        });
        mPhoto_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles only in multi-select mode while within the cap. Reaching 12 still lets
                // one more be added, and initCount then removes it with a toast. Any other case
                // keeps at most one selection.
                if(totalCount<=12&&num2 ==0){
                    if (mSelect.contains(String.valueOf(position))) {
                        mSelect.remove(String.valueOf(position));
                    } else {
                        mSelect.add(String.valueOf(position));
                    }
                    if( mSelect.size() == mListData.size()){
                        mAll_btn.setText("反选");
                    }else{
                        mAll_btn.setText("全选");
                    }
                    initCount(mSelect.size());
                }else{
                    mSelect.clear();
                    mSelect.add(String.valueOf(position));
                    // The cap of 12 holds here too, so a pick past it is undone with a toast.
                    initCount(mSelect.size());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // The two true flags pause image loading while the grid scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mPhoto_gv.setOnScrollListener(listener);
        mSubmit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Multi mode appends every pick in the order chosen. Single mode appends only the
                // first entry, which is the sole one the click handler keeps.
                if(mSelect.size() != 0) {
                    if(num2 == 0){
                        for(int i = 0;i < mSelect.size();i++){
                            mApplication.mLocalSdPhotos.add(mListData.get(Integer.parseInt(mSelect.get(i))).imagePath);
                        }
                    }else{
                        mApplication.mLocalSdPhotos.add(mListData.get(Integer.parseInt(mSelect.get(0))).imagePath);
                    }

                    setResult(RESULT_OK);
                    finish();
                }else{
                    CommonUtils.showToast(PhoneAlbumDetailActivity.this,"您还没选择图片");
                }
            }
        });
    }

    private void init() {
        mTitleStr = getIntent().getStringExtra("title");
        mTitle_tv.setText(mTitleStr);

        initCount(mSelect.size());
        mAdapter = new AlbumAdapter();
        mPhoto_gv.setAdapter(mAdapter);


    }

    /**
     * Recounts after each change. Every shown caller passes mSelect.size(), so when the total
     * passes 12 the loop removes the last totalCount - 12 entries by index, which are the most
     * recent picks. Example: 10 photos already chosen plus 4 picks give 14, so j runs from 3 down
     * to 2, removing two entries and leaving a total of 12.
     */
    private void initCount(int count) {
        totalCount = mApplication.mLocalSdPhotos.size() + count;
        if(totalCount > 12){
            for(int j = count - 1;j >= (count - totalCount+12);j--){
                mSelect.remove(j);
            }
            CommonUtils.showToast(this,"一次最多能上传12张照片");
        }
        // Recomputed because the trim may have shrunk mSelect.
        totalCount = mApplication.mLocalSdPhotos.size() + mSelect.size();
        if (totalCount > 0) {
            mCount_tv.setText("已选择" + totalCount+"张");
        } else {
            mCount_tv.setText("暂未选择");
        }
    }

    /**
     * Grid position is the item identity: getItemId returns it and mSelect stores it, while
     * getItem returns null.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 40dp converted to pixels is taken off the screen width before it is split into three
            // equal cells. For example, 1080px wide at density 3 gives (1080 - 120) / 3 = 320px
            // squares.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PhoneAlbumDetailActivity.this).inflate(R.layout.album_list_item, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
                holder.select = (ImageView) convertView.findViewById(R.id.album_item_select);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = (Constants.SCREEN_WIDTH - padding) / 3;
                params.height = (Constants.SCREEN_WIDTH - padding) / 3;
                holder.photo.setLayoutParams(params);
                // The tick overlay gets the same size so that it covers the photo exactly.
                holder.select.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Clearing the recycled cell's bitmap keeps the previous photo from showing until
                // the new one loads.
                resetHolder(holder);
            }

            ImageLoader.getInstance().displayImage("file://" + mListData.get(position).imagePath, holder.photo, ImageLoaderConfig.initDisplayOptions());
            if (mSelect.contains(String.valueOf(position))) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            return convertView;
        }

        void resetHolder(ViewHolder holder) {
            holder.photo.setImageBitmap(null);
        }

        class ViewHolder {
            ImageView photo;
            ImageView select;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking: onPageEnd here pairs with onPageStart in onResume under the same
        // page name.
        MobclickAgent.onPageEnd("PhoneAlbumDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhoneAlbumDetailActivity");
        MobclickAgent.onResume(this);
    }
}
