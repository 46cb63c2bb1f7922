/*
 * Drives the account settings screen: it shows the cached image size and the installed version
 * name, and links to password, profile, payment-help and about pages. The version check and the
 * APK download run on background threads and report back by sending numeric codes to mHandler,
 * which updates toasts, loading dialogs and the progress bar on the main thread. An update is
 * fetched into the image cache directory and is only installed if its package name and signatures
 * match the running app. Logout clears preferences, takes the XMPP user offline and returns to the
 * login screen.
 */
package com.ralleno.photograph.control.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.AppManager;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.login.LoginActivity;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

public class SettingMineActivity extends BaseActivity {

    /**
     * Used as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
     */
    private String TAG = SettingMineActivity.class.getSimpleName();

    private LinearLayout common_back;
    private RelativeLayout cache_clean, help_alipay, check_version, about, passwordChange, personalData;
    private TextView exit, version;

    /**
     * Set from the HTTP content length in downLoadApp and used as the divisor when the handler
     * computes the percentage.
     */
    private int AppSize; // 文件总大小
    /**
     * Keeps growing by each chunk's length as the worker thread writes it, and the main-thread
     * handler reads it for progress.
     */
    private int downLoadFileSize; // 目前下载文件大小

    private TextView cache_size;
    private String cacheSize;
    /**
     * currentVersionName is read once in findviewById; latestVersionName and downloadUrl are
     * written by loadVersionData on a worker thread and only read after message 4097 arrives.
     */
    private String currentVersionName, latestVersionName, downloadUrl;

    /**
     * Built once here, then shown from the update confirmation dialog and cancelled by the
     * download thread.
     */
    private ProgressDialog pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Views must be looked up before setOnlick runs, because it attaches listeners to those
        // same fields.
        findviewById();
        setOnlick();
        pBar = new ProgressDialog(SettingMineActivity.this);
        pBar.setMessage("正在更新，请稍后");
        pBar.setTitle("版本更新");
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The codes are: 4100 shows loading, 4097 means version data is ready, 3 means no update,
        // 4098 means the request failed, 110 is progress, 2 means the download is done, and -1
        // carries an error text.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        pBar.setMax(AppSize);
                    case 110:
                        // The result is an integer percentage. For example, 512000 bytes read of
                        // 2048000 gives 512000*100/2048000 = 25.
                        int result = downLoadFileSize * 100 / AppSize;
                        Log.i("TAG", result + "%");
                        pBar.setProgress(result);
                        break;
                    case 2:
                        Toast.makeText(SettingMineActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        // The text comes from the Bundle key "error", which doNewVersionUpdate
                        // fills when the signature check fails.
                        String error = msg.getData().getString("error");
                        Toast.makeText(SettingMineActivity.this, error, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 3:
                        // Any exception from hiding the loading dialog is swallowed, so the toast
                        // below is always shown.
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        CommonUtils.showToast(SettingMineActivity.this, "已是最新版本！");
                        break;
                    case 4097:
                        CommonUtils.hideMsgDialog();
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        // 4097 is only sent when the server reports success, but a blank path is
                        // still treated as already up to date instead of offering a download.
                        if (StringUtils.isBlank(downloadUrl)) {
                            CommonUtils.showToast(SettingMineActivity.this, "已是最新版本");
                        } else {
                            doNewVersionUpdate();// 更新新版本
                        }
                        break;
                    case 4098:
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        CommonUtils.showToast(SettingMineActivity.this, "网络连接失败，请检查网络后重试");
                        break;
                    case 4100:
                        try {
                            CommonUtils.showloadingDialog(SettingMineActivity.this, "正在加载中...");
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Besides binding views, this fills the cache-size and version labels once, when the screen is
     * created.
     */
    private void findviewById() {

        common_back = (LinearLayout) findViewById(R.id.common_back_layout);

        cache_clean = (RelativeLayout) findViewById(R.id.cache_clean);
        help_alipay = (RelativeLayout) findViewById(R.id.help_alipay);
        check_version = (RelativeLayout) findViewById(R.id.check_version);
        about = (RelativeLayout) findViewById(R.id.about);

        exit = (TextView) findViewById(R.id.exit);

        passwordChange = (RelativeLayout) findViewById(R.id.passwordChange);
        personalData = (RelativeLayout) findViewById(R.id.personalData);

        cache_size = (TextView) findViewById(R.id.cache_size);

        try {
            long fileSize = FileUtils.getFileSizes(new File(Constants.BASE_CACHE_IMAGE_PATH));

            DecimalFormat df = new DecimalFormat("#.##");
            // Bytes are converted to megabytes and formatted to at most two decimals. For example,
            // 3670016 bytes / 1048576 = 3.5, shown as "3.5MB".
            double fileS = (double) fileSize / (double) (1024 * 1024);
            cacheSize = df.format(fileS);
            cache_size.setText(cacheSize + "MB");
            CommonUtils.L(TAG, "緩存大小》》》》》》" + cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.L(TAG, "异常--" + e.getMessage());
        }

        version = (TextView) findViewById(R.id.version);

        currentVersionName = CommonUtils.getVerName(SettingMineActivity.this);
        version.setText("当前版本:" + currentVersionName);

    }

    private void setOnlick() {

        common_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        passwordChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingMineActivity.this, PasswordChange.class);
                startActivity(intent);

            }
        });

        personalData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingMineActivity.this, PersonInfo.class);
                startActivity(intent);

            }
        });

        cache_clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cacheClean();
            }
        });

        help_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingMineActivity.this, AlipayHelp.class);
                startActivity(intent);
            }
        });

        check_version.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadVersionData blocks on an HTTP call, so it runs on a new thread, and only
                // when a network is reported available.
                if (NetWorkUtils.isNetworkAvailable(SettingMineActivity.this)) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loadVersionData();
                        }
                    }).start();
                } else {
                    CommonUtils.showToast(SettingMineActivity.this, "无法连接到服务器");
                }
            }
        });

        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingMineActivity.this, AboutApp.class);
                startActivity(intent);

            }
        });

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.showMsgDialog(SettingMineActivity.this, false, "退出提示", "确定退出当前账号？",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The clear has to commit before isFirstTime is written, otherwise
                                // the flag would be wiped along with everything else.
                                mApplication.mSharedPreferences.edit().clear().commit();
                                ImageLoader.getInstance().clearMemoryCache();
                                mApplication.mSharedPreferences.edit()
                                        .putBoolean("isFirstTime", false).commit();
                                //进行下线
                                if (XmppConnectionManager.getInstance().isAuthenticated()) {//is login
                                    //下线
                                    Presence presence = new Presence(Presence.Type.unavailable);
                                    // The unavailable presence is sent, and the XMPP service
                                    // stopped, only while the connection is authenticated.
                                    XmppConnectionManager.getInstance().getConnection().sendPacket(presence);// 更改用户状态
                                    stopXService(); // 停止XMPPService后台服务
                                }
                                // Other activities are closed through AppManager before the login
                                // screen is started and this one finishes.
                                AppManager.getInstance().AppExit(SettingMineActivity.this);
                                Intent intent = new Intent(SettingMineActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

            }
        });

    }

    /**
     * 加载版本信息
     */
    private void loadVersionData() {
        // Runs on a worker thread. It shows the loading dialog through the handler, requests the
        // server with the current version name inserted into the path, then sends 4097 or 3
        // depending on the "success" field.
        mHandler.sendEmptyMessage(4100);
        try {
            String result = HttpUtils.getHttpStringWithGet(
                    "http://update.example/website/visioncheck/#/1".replace("#", currentVersionName));
            Log.i("RESULT_TAG", result);
            // Bad JSON, a missing key or a network error all end in the catch block, which sends
            // 4098.
            JSONObject object = new JSONObject(result);
            boolean success = object.getBoolean("success");
            if (success == true) {
                latestVersionName = object.getString("version");
                downloadUrl = object.getString("path");
                mHandler.sendEmptyMessage(4097);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(4098);
        }

    }

    /**
     * 版本更新
     */
    private void doNewVersionUpdate() {

        // Runs on the main thread from message 4097. Confirming starts a thread that downloads,
        // verifies and installs the APK.
        CommonUtils.showMsgDialog(this, false, "", "是否更新到新版本：" + latestVersionName + "？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without mounted external storage nothing is downloaded and only a toast is
                // shown.
                if (isSdCardExsit()) {
                    pBar.show();
                    pBar.setCanceledOnTouchOutside(false);
                    new Thread() {

                        @Override
                        public void run() {

                            CommonUtils.L(TAG, "downloadUrl" + downloadUrl);
                            // This blocks until the stream ends or an exception is caught inside
                            // downLoadApp, so the checks below run on whatever file is left on
                            // disk.
                            downLoadApp(downloadUrl, "photograph.apk");
                            pBar.cancel();
                            // The installer is only started when hasSameSignature accepts the
                            // downloaded file; otherwise an error message (-1) is sent to the
                            // handler.
                            if (hasSameSignature(new File(Constants.BASE_CACHE_IMAGE_PATH + "photograph.apk"))) {
                                install("photograph.apk");
                            } else {
                                Message msg = mHandler.obtainMessage(-1);
                                Bundle data = new Bundle();
                                data.putString("error", "安装包校验失败");
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }.start();
                } else {
                    CommonUtils.showToast(SettingMineActivity.this, "SD卡不存在");
                }
            }
        });

    }

    /**
     * Returns true only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean isSdCardExsit() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 从网络下载Apk
     */
    public void downLoadApp(String urlStr, String name) {
        // Deletes any earlier copy, then streams the URL body into the cache directory in 1 KB
        // chunks, posting 110 after each chunk and 2 at end of stream. I/O errors are logged and
        // not rethrown.
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File root = new File(Constants.BASE_CACHE_IMAGE_PATH);
            if (!root.exists()) {
                root.mkdirs();
            }
            File f = new File(Constants.BASE_CACHE_IMAGE_PATH + name);
            // The file is always recreated so that a partial earlier download is not appended to.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            fos = new FileOutputStream(f);
            CommonUtils.L(TAG, "1111");
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false);
            urlConn.setConnectTimeout(5000);// 设置超时时间为5秒
            urlConn.setReadTimeout(50000);// 设置超时时间为50秒
            urlConn.connect();
            is = urlConn.getInputStream();
            // HttpURLConnection returns -1 here when the server sends no length.
            AppSize = urlConn.getContentLength();
            byte[] buffer = new byte[1024];
            while (true) {
                int length = is.read(buffer);
                // A read of -1 marks end of stream. Only on this path are the streams flushed and
                // closed and the connection disconnected.
                if (length == -1) {
                    mHandler.sendEmptyMessage(2);
                    fos.flush();
                    fos.close();
                    is.close();
                    urlConn.disconnect();
                    break;
                }

                fos.write(buffer, 0, length);
                String data = new String(buffer);
                CommonUtils.L(TAG, "buffer=======>" + data);
                // Counted after the write, so the reported progress covers only bytes already on
                // disk.
                downLoadFileSize += length;
                mHandler.sendEmptyMessage(110);
                CommonUtils.L(TAG, "2222");
            }
        } catch (MalformedURLException e) {
            CommonUtils.L(TAG, "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            CommonUtils.L(TAG, "IOException");
            e.printStackTrace();
        }

    }

    /**
     * Reads the archive's signatures with PackageManager. It returns false if the file can't be
     * parsed, has no signatures, or the current package can't be found.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and every signature must match. Arrays.equals compares them
            // element by element in order.
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, current.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer by viewing the file with the APK MIME type.
     */
    private void install(String name) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(new File(Constants.BASE_CACHE_IMAGE_PATH + name)),
                "application/vnd.android.package-archive");
        // startActivity is called here from the download thread, not from a UI event.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(installIntent);
    }

    /**
     * After confirmation, deletes the cache directory (also where the APK is saved), resets the
     * label to 0.0MB and clears ImageLoader's memory and disk caches.
     */
    private void cacheClean() {

        CommonUtils.showMsgDialog(SettingMineActivity.this, false, "清空缓存", "清空当前缓存？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileUtils.deleteFile(Constants.BASE_CACHE_IMAGE_PATH);
                cache_size.setText("0.0MB");
                cacheSize = "0.0";
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                CommonUtils.hideMsgDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page start and resume recorded here is paired with the page end and pause recorded
        // in onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
