/*
 * Runs the splash screen: it records screen size, a device id and this activity's package identity
 * into shared Constants, then plays a fade animation before routing the user. When the animation
 * ends and a network is present, a worker thread queries the version endpoint and posts message
 * 4101 to mHandler, which either offers an update or calls LoadGuide. LoadGuide sends users
 * without a saved token to the guide or login screen, and users with a token through an automatic
 * login whose result comes back as 4097 or 4102. Worker threads only set fields and post message
 * codes; navigation and toasts happen in handleMessage on the main thread. The update path
 * downloads an APK, reports progress through the same handler, and opens the installer only when
 * the package name and signer set match the running app.
 */
package com.ralleno.photograph.control.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.FunctionEntranceActivity;
import com.ralleno.photograph.control.model.QueryEntityLogin;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Serves as the log tag and as the page name for Umeng page tracking in onResume and onPause.
     */
    private final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Failure text from the login reply, written on the login task's worker thread before 4102 is
     * posted, then shown when that message is handled.
     */
    private String reason;
    /**
     * Holds the update dialog built in showMsgDialog so its "no" listener can dismiss it; the
     * no-network dialog in onCreate uses a separate local Dialog.
     */
    private Dialog msgDlg;// 展示版本更新
    private String currentVersionName;// 当前版本
    private String latestVersionName;// 最新版本
    /**
     * Set from the version reply's "path" only when success is true; a blank value at message 4101
     * means no update is offered.
     */
    private String downloadUrl;
    private ProgressDialog pBar;
    /**
     * Total byte count taken from the download's Content-Length; it is the progress bar maximum in
     * case 0 and the divisor for the percentage.
     */
    private int AppSize;
    /**
     * Running byte total, increased on the download thread and read on the main thread when
     * progress messages arrive.
     */
    private int downLoadFileSize;
    /**
     * Launcher icon decoded in onCreate and kept so onDestroy can recycle it.
     */
    private Bitmap bmp;

    private View mRootView = null;// 根View
    /**
     * Mirrors the stored "isFirstTime" preference; it starts true so a missing key counts as a
     * first launch.
     */
    private boolean isFirstTime = true;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here but shown only after the user accepts an update.
        pBar = new ProgressDialog(WelcomeActivity.this);
        pBar.setMessage("正在更新，请稍后");
        pBar.setTitle("版本更新");
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Read now so the update dialog can show the installed version; it is null if the package
        // lookup fails.
        currentVersionName = getVersion();
        // 获取屏幕分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored in static Constants so dialogs can size themselves, e.g. a width of 1080 gives
        // the no-network dialog 864 by 345 pixels (864 * 2 / 5 with integer division).
        Constants.SCREEN_WIDTH = metrics.widthPixels;
        Constants.SCREEN_HEIGHT = metrics.heightPixels;
        Constants.SCREEN_DENSTY = metrics.density;
        CommonUtils.L(TAG, "width-->" + Constants.SCREEN_WIDTH + ";height-->"
                + Constants.SCREEN_HEIGHT);
        Constants.HOST_ACTIVITY_PACKAGE_NAME = getPackageName();
        Constants.HOST_ACTIVITY_CLASS_NAME = getClass().getName();
        // FileUtils.init runs only when external storage is mounted, and an IOException is only
        // printed, so startup carries on.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                FileUtils.init();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a device id, a random UUID is read back from "uuid" or generated, then written
        // back, so the same id is reused on every later launch.
        if (tm.getDeviceId() == null) {
            Constants.IMEI = mApplication.mSharedPreferences.getString("uuid",
                    CommonUtils.newRandomUUID());
            mApplication.mSharedPreferences.edit()
                    .putString("uuid", Constants.IMEI).commit();
        } else {
            Constants.IMEI = tm.getDeviceId();
        }

        mRootView = getLayoutInflater().inflate(R.layout.activity_welcome, null);
        setContentView(mRootView);
        // Automatic activity duration tracking is turned off because this page is tracked by hand
        // in onResume and onPause.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);

        CommonUtils.L(TAG, CommonUtils.getDeviceInfo(this));
        // Codes: 0 and 110 update progress, 2 ends the download, -1 shows the "error" string from
        // the message data, 4098 means network failure, 4101 ends the version check, and 4097 and
        // 4102 are login results. Every navigation branch calls finish so Back does not return to
        // the splash.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Case 0 falls through into 110, so setting the maximum also applies the
                        // current progress.
                        pBar.setMax(AppSize);
                        // 继续更新进度
                    case 110:
                        // Integer percentage, e.g. 512000 of 2048000 bytes gives 512000 * 100 /
                        // 2048000 = 25.
                        int progress = downLoadFileSize * 100 / AppSize;
                        Log.i("TAG", progress + "%");
                        pBar.setProgress(progress);
                        break;
                    case 2:
                        Toast.makeText(WelcomeActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(WelcomeActivity.this, error, Toast.LENGTH_LONG).show();
                        break;
                    case 4098:// 网络连接失败
                        CommonUtils.showToast(WelcomeActivity.this, "网络连接失败,请检查网络后重试");
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                        break;
                    case 4101:// 版本检查完成
                        // A blank downloadUrl, left so when the check reports no success, skips
                        // the update dialog and goes straight to routing.
                        if (StringUtils.isBlank(downloadUrl)) {
                            LoadGuide();
                        } else
                            doNewVersionUpdate();
                        break;
                    case 4097:// 登录成功
                        // Reached only after loadData has saved the new token.
                        startActivity(new Intent(WelcomeActivity.this,
                                FunctionEntranceActivity.class));
                        // 播放动画
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_right_out);
                        finish();
                        break;
                    case 4102:// 登录失败
                        // Shows the server's reason, which loadData set before posting this code.
                        CommonUtils.showToast(WelcomeActivity.this, reason);
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                        break;
                }
            }
        };

        // The decoded icon is also written out through FileUtils as "paizhao.jpg".
        bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        FileUtils.saveBitmap("paizhao.jpg", bmp);

        // 渐变展示启动屏
        Animation splashAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this,
                R.anim.splash);
        // Routing waits for the animation to end, so the splash always stays up for the full
        // animation.
        mRootView.startAnimation(splashAnimation);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 判断网络是否可用
                if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    // 版本检查
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loadVersionData();
                        }
                    }).start();
                } else {
                    // 弹出网络异常信息对话框
                    View dialogView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.common_msg_dialog, null);
                    TextView tipsTV = (TextView) dialogView
                            .findViewById(R.id.common_msg_dialog_tips);
                    TextView msgTV = (TextView) dialogView
                            .findViewById(R.id.common_msg_dialog_msg);
                    TextView yesTV = (TextView) dialogView
                            .findViewById(R.id.common_msg_dialog_yes);
                    TextView noTV = (TextView) dialogView
                            .findViewById(R.id.common_msg_dialog_no);
                    dialogView.setBackgroundColor(getResources().getColor(
                            R.color.transparentbg));
                    // Dialog is four fifths of the screen width, with its height two fifths of
                    // that width.
                    int dWidth = Constants.SCREEN_WIDTH * 4 / 5;
                    int dHight = dWidth * 2 / 5;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = (int) getResources().getDimension(R.dimen.width_5_160);
                    params.setMargins(margin, 0, margin, margin);
                    msgTV.setLayoutParams(params);
                    // Outside touches do not close it, and both buttons finish the activity, so
                    // the user always leaves the splash from here.
                    final Dialog msgDlg = new Dialog(context, R.style.msg_dialog);
                    msgDlg.setCanceledOnTouchOutside(false);
                    msgDlg.setContentView(dialogView, new RelativeLayout.LayoutParams(
                            dWidth, dHight));
                    msgDlg.show();
                    tipsTV.setVisibility(View.GONE);
                    msgTV.setGravity(Gravity.LEFT);
                    msgTV.setText("检测到当前网络不可用，是否设置网络连接?");
                    yesTV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msgDlg.dismiss();
                            // Opens the system settings screen; this activity finishes, so the app
                            // must be started again once a network is set up.
                            startActivity(new Intent("android.settings.SETTINGS"));
                            finish();
                        }
                    });
                    noTV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msgDlg.dismiss();
                            finish();
                        }
                    });

                }
            }
        });

    }

    /**
     * Runs on the main thread, from message 4101 or from the update dialog's "no" button. A saved
     * "secrettoken" takes priority; otherwise the stored first-launch flag picks the guide or the
     * login screen. Both token-less branches store false, so the guide appears only once per
     * install.
     */
    private void LoadGuide() {
        if (mApplication.mSharedPreferences.getString("secrettoken", null) == null) {// 未保存登录凭证
            isFirstTime = mApplication.mSharedPreferences.getBoolean("isFirstTime",
                    true);// 判断是否第一次登陆
            if (isFirstTime) {
                isFirstTime = false;
                mApplication.mSharedPreferences.edit()
                        .putBoolean("isFirstTime", isFirstTime).commit();
                startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));// 显示引导页
                finish();
            } else {
                isFirstTime = false;
                mApplication.mSharedPreferences.edit()
                        .putBoolean("isFirstTime", isFirstTime).commit();
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));// 显示登陆页
                finish();
            }
        } else {// 已登陆过
            // A token exists, so stored credentials are replayed off the main thread.
            new LoadLoginDataTask().execute();
        }
    }

    /**
     * Exists only to run loadData off the main thread; onPostExecute is empty because results
     * travel through mHandler.
     */
    private class LoadLoginDataTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Posts the stored phone number, the JPush registration ID, the stored password and the fixed
     * value 1 as Gson-serialised JSON. On success it replaces the saved token and posts 4097;
     * otherwise it stores the reply's reason and posts 4102.
     */
    private void loadData() {
        try {
            QueryEntityLogin queryEntityLogin = new QueryEntityLogin(
                    mApplication.mSharedPreferences.getString("phoneNumber",
                            null), JPushInterface
                    .getRegistrationID(WelcomeActivity.this),
                    mApplication.mSharedPreferences.getString("password", null),
                    1);
            Gson gson = new Gson();
            String postData = gson.toJson(queryEntityLogin);
            String httpResult = HttpUtils.getHttpString(
                    "https://api.photoapp.example/website/user/login", postData);
            JSONObject jsonObject = new JSONObject(httpResult);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                // 保存登录凭证
                String secrettoken = jsonObject.getString("secrettoken");
                mApplication.mSharedPreferences.edit()
                        .putString("secrettoken", secrettoken).commit();
                mHandler.sendEmptyMessage(4097);
            } else {
                reason = jsonObject.getString("reason");
                mHandler.sendEmptyMessage(4102);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException, including an unparseable reply or a missing key, is treated like
            // a network failure and sends the user to the login screen.
            mHandler.sendEmptyMessage(4098);// 网络连接失败
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so each visit to this page is timed.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the isRecycled check mean the icon is never recycled twice.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Returns the installed versionName, or null when the package lookup throws.
     */
    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void loadVersionData() {
        try {
            // The installed version replaces the "#" placeholder in the check URL.
            String versionURLString = "http://api.photoapp.example/website/visioncheck/#/1".replace(
                    "#", getVersion());
            String httpResult = HttpUtils
                    .getHttpStringWithGet(versionURLString);
            Log.i("RESULT_TAG", httpResult);
            JSONObject jsonObject = new JSONObject(httpResult);
            boolean success = jsonObject.getBoolean("success");
            // When success is false, latestVersionName and downloadUrl keep their current values,
            // so the 4101 handler sees no download URL and routes normally.
            if (success) {
                latestVersionName = jsonObject.getString("version");
                downloadUrl = jsonObject.getString("path");
            }
            mHandler.sendEmptyMessage(4101);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(4098);
        }
    }

    /**
     * Shows installed and latest version names; "yes" starts the download and "no" continues with
     * routing.
     */
    private void doNewVersionUpdate() {
        String title = "当前版本：" + currentVersionName;
        String msg = "新版本：" + latestVersionName;
        View.OnClickListener yesListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs the SD card because the APK is written under
                // Constants.BASE_CACHE_IMAGE_PATH.
                if (CommonUtils.isSdCardExsit()) {
                    pBar.show();
                    pBar.setCanceledOnTouchOutside(false);
                    new Thread() {
                        public void run() {
                            CommonUtils.L(TAG, "downloadUrl" + downloadUrl);
                            // Download, dismissal and install run one after another on the same
                            // thread, so install starts only after downLoadApp has returned, even
                            // if it failed.
                            downLoadApp(downloadUrl,
                                    "photograph.apk");
                            pBar.cancel();
                            install("photograph.apk");
                        }
                    }.start();
                } else {
                    CommonUtils.showToast(WelcomeActivity.this, "SD卡不存在");
                }
            }
        };
        showMsgDialog(WelcomeActivity.this, true, title, msg, yesListener);

    }

    /**
     * 文件下载
     *
     * @param urlStr
     * @param name
     */
    public void downLoadApp(String urlStr, String name) {
        // Streams the file at urlStr into the cache directory under name, adding to
        // downLoadFileSize and posting 110 after each chunk, then posting 2 when the stream ends.
        try {
            File root = new File(Constants.BASE_CACHE_IMAGE_PATH);
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File(Constants.BASE_CACHE_IMAGE_PATH + name);
            if (file.exists()) {
                // An older copy is removed so the new file starts empty.
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            CommonUtils.L(TAG, "1111");
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false);
            // Gives up after 5 seconds connecting or 50 seconds without data while reading.
            urlConn.setConnectTimeout(5000);// 超时时间
            urlConn.setReadTimeout(50000);// 流读取时间
            urlConn.connect();// 连接
            InputStream inputStream = urlConn.getInputStream();// 输入流
            // HttpURLConnection returns -1 here when the server sends no Content-Length.
            AppSize = urlConn.getContentLength();// 文件字节数

            byte[] buffer = new byte[1024];
            int length = 0;
            // Reads at most 1024 bytes per pass, so a 2048000-byte file posts about 2000 progress
            // messages.
            while ((length = inputStream.read(buffer)) != -1) {// 读取数据放入到缓存中
                out.write(buffer, 0, length);// 将缓存内容写入文件
                String contentString = new String(buffer);
                CommonUtils.L(TAG, "buffer=======>" + contentString);
                downLoadFileSize = downLoadFileSize + length;
                mHandler.sendEmptyMessage(110);
                CommonUtils.L(TAG, "2222");
            }
            // Posted before the streams are closed, so the toast may show just before the file is
            // flushed.
            mHandler.sendEmptyMessage(2);
            out.flush();
            out.close();// 关闭写入流
            inputStream.close();// 关闭读取流
            urlConn.disconnect();// 断开连接
        } catch (MalformedURLException e) {
            CommonUtils.L(TAG, "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            CommonUtils.L(TAG, "IOException");
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     *
     * @param name
     */
    private void install(String name) {
        // Expects the file downLoadApp wrote under the same directory and name.
        File apkFile = new File(Constants.BASE_CACHE_IMAGE_PATH + name);
        // A file that fails the check is deleted and the user sees the "error" text through
        // message -1.
        if (!isSignedLikeThisApp(apkFile)) {
            apkFile.delete();
            Message message = mHandler.obtainMessage(-1);
            Bundle data = new Bundle();
            data.putString("error", "安装包校验失败");
            message.setData(data);
            mHandler.sendMessage(message);
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // NEW_TASK is added because the intent may be launched from the download thread.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
    }

    /**
     * 校验安装包与当前应用的包名及签名是否一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        // Accepts the archive only when it parses, carries at least one signature, has this app's
        // package name, and is signed by exactly the same set of certificates.
        if (!apkFile.exists()) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        // The platform returns null for a file it cannot parse as a package, such as a truncated
        // download.
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            // Compared as sets, so order does not matter, but an extra or missing signer fails,
            // e.g. installed {A} against archive {A, B} returns false.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 展示消息框
     *
     * @param context
     * @param isTipsShow   是否展示提示TV
     * @param tipsStr      提示，为"Tips"或者"注意"等等
     * @param msg          消息主体
     * @param yesListener  “YES"点击监听
     */
    private void showMsgDialog(Context context, boolean isTipsShow,
                               String tipsStr, String msg, android.view.View.OnClickListener yesListener) {
        // Fills the version_check layout and sizes the dialog to five sixths of the screen width
        // and a quarter of its height, e.g. 900 by 480 on a 1080 by 1920 screen.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.version_check, null);
        TextView tipsTV = (TextView) dialogView.findViewById(R.id.currentVersion);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.newVersion);
        TextView yesTV = (TextView) dialogView.findViewById(R.id.common_msg_dialog_yes);
        TextView noTV = (TextView) dialogView.findViewById(R.id.common_msg_dialog_no);
        int dWidth = Constants.SCREEN_WIDTH * 5 / 6;
        msgDlg = new Dialog(context, R.style.msg_dialog);
        msgDlg.setCanceledOnTouchOutside(false);
        msgDlg.setContentView(dialogView, new LinearLayout.LayoutParams(dWidth,
                Constants.SCREEN_HEIGHT / 4));
        msgDlg.show();
        // When false, the tips line is hidden and tipsStr is ignored.
        if (isTipsShow) {
            tipsTV.setVisibility(View.VISIBLE);
            tipsTV.setText(tipsStr);
        } else {
            tipsTV.setVisibility(View.GONE);
        }
        msgTV.setText(msg);
        // The caller's listener decides what "yes" does; this method only wires "no".
        yesTV.setOnClickListener(yesListener);
        noTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining the update dismisses the dialog and continues to normal routing.
                msgDlg.dismiss();
                LoadGuide();
            }
        });

    }

}
