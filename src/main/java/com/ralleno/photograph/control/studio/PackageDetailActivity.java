/*
 * Shows a photo package's details, all passed in as Intent extras, and lets the user place an
 * order for it. onCreate reads the extras and splits the image string on "|". It then shows either
 * one static image or an auto-advancing ViewPager carousel with indicator dots, and initEvent
 * fills in the texts and wires the clicks. The one mHandler drives both flows on the main thread:
 * AUTO_IMAGE_CODE messages advance the carousel while the screen is resumed, and the background
 * loadData posts 4097 or 4098 to start payment or report failure. Order values reach Alipay
 * through static PartnerConfig fields that loadData sets just before posting 4097.
 */
package com.ralleno.photograph.control.studio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.alipay.Alipay;
import com.ralleno.photograph.common.alipay.PartnerConfig;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.QuerySeriesOrderEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套系详情界面
 */
public class PackageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
     * onPause.
     */
    private final String TAG = PackageDetailActivity.class.getSimpleName();
    private LinearLayout mBackLayout;
    private ViewGroup dotGroup;
    private LinearLayout mWebviewLayout;
    private ViewPager viewPager;
    /**
     * One view per image, reused by TopAdapter; only created in carousel mode (more than one
     * image), so it stays null otherwise.
     */
    private ImageView[] mImageViews;
    /**
     * Indicator dots, index-aligned with mImageViews; also only created in carousel mode.
     */
    private ImageView[] tips;
    private ImageView mSingleIV;
    private TextView attentionTV;
    private TextView mUnrealPrice;
    private TextView mRealPrice;
    private TextView mPackageTitleTV;
    private TextView mPackageContentTV;
    private Button mPayBtn;
    /**
     * Paths parsed from the "images" extra; its size selects single-image or carousel mode and
     * decides whether onResume and onStop schedule or cancel the auto-scroll.
     */
    private List<String> imageList = new ArrayList<String>();
    private String images;
    private String oldprice;
    private String price;
    private String name;
    private String content;
    private String url;
    private String picture;
    private String attention;
    /**
     * seriesId and studioId fall back to 0 when the extras are absent; both are sent with the
     * order request.
     */
    private int seriesId;
    private int studioId;
    /**
     * Message code for one carousel tick; it reschedules itself and is removed in onStop.
     */
    private final int AUTO_IMAGE_CODE = 291;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        // Built here on the main thread, so the worker thread's results and the delayed carousel
        // ticks are all handled on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AUTO_IMAGE_CODE:
                        // Picks the next item: it goes back to 0 only when the current item is
                        // exactly the last index totalcount-1; otherwise it adds one. Because the
                        // pager starts at length*100, the index normally just keeps growing, and
                        // TopAdapter's modulo maps it onto the images.
                        int totalcount = mImageViews.length;
                        int currentItem = viewPager.getCurrentItem();
                        int i = 0;
                        if ((currentItem + 1) == totalcount) {
                            i = 0;
                        } else {
                            i = currentItem + 1;
                        }
                        viewPager.setCurrentItem(i, true);
                        // Keeps the tick chain going every 3500 ms until onStop removes pending
                        // AUTO_IMAGE_CODE messages.
                        sendEmptyMessageDelayed(AUTO_IMAGE_CODE, 3500);
                        break;
                    // Posted by loadData after the order is saved; Alipay is created only after
                    // the PartnerConfig fields have been set.
                    case 4097:
                        Alipay pay = new Alipay(PackageDetailActivity.this);
                        pay.pay();
                        break;
                    // Posted when the server reports failure or its reply cannot be parsed as
                    // JSON.
                    case 4098:
                        CommonUtils.showToast(PackageDetailActivity.this, "下单失败，请稍后重试");
                        break;
                    default:
                        break;
                }
            }
        };
        mSingleIV = (ImageView) findViewById(R.id.package_detail_auto_imageview);
        mUnrealPrice = (TextView) findViewById(R.id.package_unreal_price_text);
        mRealPrice = (TextView) findViewById(R.id.package_real_price_text);
        mPackageTitleTV = (TextView) findViewById(R.id.package_detail_name);
        mPackageContentTV = (TextView) findViewById(R.id.package_detail_description);
        mPayBtn = (Button) findViewById(R.id.package_detail_pay_btn);
        mBackLayout = (LinearLayout) findViewById(R.id.package_back_layout);
        mWebviewLayout = (LinearLayout) findViewById(R.id.package_detail_webview_layout);
        dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.package_detail_auto_viewPager);
        attentionTV = (TextView) findViewById(R.id.package_detail_attention);
        // Missing string extras come back as null and are later passed straight to setText.
        url = getIntent().getStringExtra("url");
        images = getIntent().getStringExtra("images");
        oldprice = getIntent().getStringExtra("oldprice");
        price = getIntent().getStringExtra("price");
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        picture = getIntent().getStringExtra("picture");
        seriesId = getIntent().getIntExtra("seriesId", 0);
        studioId = getIntent().getIntExtra("studioId", 0);
        attention = getIntent().getStringExtra("attention");
        CommonUtils.E(TAG, "msg_images-----" + images);
        CommonUtils.E(TAG, "msg_oldprice-----" + oldprice);
        CommonUtils.E(TAG, "msg_price-----" + price);
        CommonUtils.E(TAG, "msg_name-----" + name);
        CommonUtils.E(TAG, "msg_content-----" + content);
        CommonUtils.E(TAG, "msg_attention-----" + attention);
        // With a blank or missing image string, neither the pager nor the single image is set up,
        // and mImageViews and tips stay null.
        if (!StringUtils.isBlank(images)) {
            if (images.contains("|")) {
                // The bar is escaped because split takes a regex, in which "|" means alternation;
                // "a.jpg|b.jpg" yields two entries, while trailing empty parts are dropped by
                // split.
                String[] topImg = images.split("\\|");
                for (String img : topImg) {
                    imageList.add(img);
                }
            } else {
                imageList.add(images);
            }
            // A string with no "|", or one that splits into a single part, shows a static image
            // instead of the pager.
            if (imageList.size() == 1) {
                viewPager.setVisibility(View.GONE);
                dotGroup.setVisibility(View.GONE);
                mSingleIV.setVisibility(View.VISIBLE);
                // Tries the getOldWholeUrl form first and retries once with getWholeUrl if loading
                // fails; there is no further fallback.
                ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(imageList.get(0)),
                        mSingleIV, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(imageList.get(0)),
                                        mSingleIV);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                viewPager.setVisibility(View.VISIBLE);
                dotGroup.setVisibility(View.VISIBLE);
                mSingleIV.setVisibility(View.GONE);
                // The dots are created before the pages, with the first one focused to match the
                // starting page, whose modulo index is 0.
                tips = new ImageView[imageList.size()];
                for (int i = 0; i < tips.length; i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                    tips[i] = imageView;
                    if (i == 0) {
                        tips[i].setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.dot_normal);
                    }
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    layoutparams.leftMargin = 5;
                    layoutparams.rightMargin = 5;
                    dotGroup.addView(imageView, layoutparams);
                }
                // 将广告栏资源文件载入图片视图列表中
                mImageViews = new ImageView[imageList.size()];
                for (int i = 0; i < mImageViews.length; i++) {
                    // pos and imageView are captured by the listener so the fallback reload
                    // targets the same view with the same path.
                    final int pos = i;
                    final ImageView imageView = new ImageView(this);
                    mImageViews[i] = imageView;
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mImageViews[i].setLayoutParams(imgParams);
                    // FIT_XY stretches each image to the page bounds without keeping its aspect
                    // ratio.
                    mImageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(imageList.get(i)), imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(imageList.get(pos)), imageView);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                viewPager.setAdapter(new TopAdapter());
                // Starts far from zero so the user can also swipe backwards; with 3 images this is
                // item 300, and 300 % 3 = 0 shows the first image.
                viewPager.setCurrentItem(mImageViews.length * 100);
            }


        }
        // Runs in every mode, including when there are no images.
        initEvent();
    }

    private void initEvent() {
        mPackageTitleTV.setText(name);
        mPackageContentTV.setText(content);
        mRealPrice.setText(price);
        mUnrealPrice.setText(oldprice);
        attentionTV.setText(attention);
        // Draws the original price struck through, next to the real price.
        mUnrealPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mUnrealPrice.getPaint().setFakeBoldText(true);
        mRealPrice.getPaint().setFakeBoldText(true);
        mPayBtn.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mWebviewLayout.setOnClickListener(this);
        // Maps the raw pager position to a dot by modulo, e.g. position 301 with 3 images focuses
        // dot 1 and clears the others.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tips.length; i++) {
                    if (i == position % mImageViews.length) {
                        tips[i].setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Same condition as in onResume, because only carousel mode posts ticks.
        if (imageList.size() > 1) {
            mHandler.removeMessages(AUTO_IMAGE_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package_back_layout:
                this.finish();
                break;
            case R.id.package_detail_pay_btn:
                // Sends the order request off the main thread; each click starts a new task.
                new LoadDataTask().execute();
                break;
            case R.id.package_detail_webview_layout:
                // Opens the web page screen, passing the large picture path and the page url from
                // this screen's extras.
                Intent i = new Intent();
                i.setClass(this, PackageWebviewActivity.class);
                i.putExtra("largeImage", picture);
                i.putExtra("url", url);
                startActivity(i);
                break;

        }
    }

    /**
     * Wraps loadData in a loading dialog; any exception thrown while showing or hiding the dialog
     * is ignored.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                CommonUtils.showloadingDialog(PackageDetailActivity.this, "正在加载中...");
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // The outcome is reported through mHandler rather than onPostExecute, so the dialog is
            // hidden independently of the payment starting.
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                CommonUtils.hideLoadingDialog();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the worker thread: it builds the order from the stored userId (default 0) and token
     * plus the studio, series, name and price, posts it as JSON and branches on the reply's
     * "success" flag.
     */
    private void loadData() {
        QuerySeriesOrderEntity entity = new QuerySeriesOrderEntity(
                mApplication.mSharedPreferences.getInt("userId", 0),
                mApplication.mSharedPreferences.getString("secrettoken", null), studioId, seriesId, name, price);
        Gson gson = new Gson();
        String params = gson.toJson(entity);
        String result = HttpUtils.getHttpString("https://orders.studio-service.example/website/orders/save", params);
        try {
            // Malformed JSON, or a missing "success" or later key, throws JSONException, which
            // leads to the failure message.
            JSONObject object = new JSONObject(result);
            boolean success = object.getBoolean("success");
            if (success) {
                PartnerConfig.PRICE = price;// 商品价格
                PartnerConfig.SUBJECT = name;// 商品名称
                PartnerConfig.BODY = name;
                // All spaces are stripped from each returned value, so " AB 12 " becomes "AB12".
                PartnerConfig.ORDER_NUM = object.getString("orderNo").replace(" ", "").trim();
                PartnerConfig.PARTNER = object.getString("partnerId").replace(" ", "").trim();
                PartnerConfig.SELLER = object.getString("sellerId").replace(" ", "").trim();
                PartnerConfig.RSA_ALIPAY_PUBLIC = object.getString("publicKey").replace(" ", "").trim();
                PartnerConfig.RSA_PRIVATE = object.getString("privateKey").replace(" ", "").trim();
                // Sent only after every PartnerConfig field is written, so the handler's Alipay
                // sees the full set.
                mHandler.sendEmptyMessage(4097);
            } else {
                mHandler.sendEmptyMessage(4098);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(4098);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session that onResume started.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        if (imageList.size() > 1) {
            // The first tick comes after 2000 ms; later ticks follow every 3500 ms from
            // handleMessage.
            mHandler.sendEmptyMessageDelayed(AUTO_IMAGE_CODE, 2000);
        }
    }

    /**
     * 轮播图适配器，页数近乎无限，按下标取模循环显示图片。
     */
    public class TopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A practically endless page count lets swiping continue in both directions from the
            // middle start position.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The pages are their own keys, because instantiateItem returns the view it adds.
            return arg0 == arg1;
        }

        /**
         * Views are left attached, so the same ImageView may be added again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Any exception from addView is swallowed, such as the one thrown when the reused view
            // still has a parent.
            try {
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            } catch (Exception e) {
            }
            // Wraps the position onto the image list, e.g. position 302 with 3 images returns view
            // 2.
            return mImageViews[position % mImageViews.length];
        }
    }

}
