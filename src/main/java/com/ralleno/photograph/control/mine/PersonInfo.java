/*
 * Lets the user change their display name and avatar and send both to a server. onCreate reads the
 * stored name and icon path from shared preferences and shows them. A popup bar starts either a
 * camera capture or an album pick; either result goes through a crop intent. The cropped bitmap is
 * rounded and saved as avatar.png in the upload directory. The save button runs the saveInfoData
 * task, which uploads with or without that file; the reply is posted to mHandler as 4112 or 4113
 * and handled on the main thread.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageCompressUtil;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.utils.UploadFileUitls;
import com.ralleno.photograph.common.widgets.RoundBitmap;
import com.ralleno.photograph.common.widgets.TakePhotoModeBar;
import com.ralleno.photograph.control.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  个人信息编辑界面
 */
public class PersonInfo extends BaseActivity implements TakePhotoModeBar.onTakePhotoModeBtnClickListener{
    
    /**
     * 类标记
     */
    private String TAG = PersonInfo.class.getSimpleName();
    
    /*****************************************************
     * 组件变量
     *****************************************
     */

    
    //修改头像
    private RelativeLayout iconChange;
    //修改个人信息 
    private RelativeLayout usernameChange;
    //返回按钮    
    private LinearLayout common_back;
    //头像 
    private ImageView icon; 
    //保存修改的信息
    private TextView saveChange;
    /**
     * Shows the current name. Both save methods send this view's text as the name, so the dialog
     * must update it before saving.
     */
    private TextView mUsernameTV;
    /**
     * Popup with camera and album buttons. This activity is its button listener, and the two
     * buttons taken from it below also get their own click listeners.
     */
    private TakePhotoModeBar mShowTakePhotoModePopWindow = null;
    private Button mTakePhoto_btn = null;
    private Button mSelectPhoto_btn = null;
    /*****************************************************
     * 变量
     *****************************************
     */
    private static final int REQUEST_CODE_ALBUM = 200;
    /**
     * Each request code picks a separate branch in onActivityResult, so the three values must stay
     * distinct.
     */
    private static final int REQUEST_CODE_CAPTURE = 300;
    private static final int REQUEST_CODE_CROP = 100;
    /**
     * Temp file path set by getCameraTempFile when the camera intent is built; after a capture
     * result it becomes oldIconPath.
     */
    private String mImagePath = null;
    /**
     * Set by a confirmed name edit or a finished crop; the save button only submits when this is
     * true.
     */
    private boolean isUpdate = false;
    private String username;
    /**
     * Written on the background thread from the server reply just before 4113 is sent, then read
     * by the handler on the main thread.
     */
    private String reason;
    
    /**
     * Stored relative icon path, used only to build URLs for showing the current avatar.
     */
    private String iconPath;
    /**
     * Local avatar file: the crop writes here and the save button checks its size to choose the
     * request type.
     */
    private String newIconPath;
    /**
     * Source image for the crop intent, from the camera temp file or the first album pick.
     */
    private String oldIconPath;
    
    /**
     * Icon path returned by the server after a file upload, persisted under "usericon".
     */
    private String usericon;
    
    /**
     * Static, so it outlives this activity; set to true only after a successful save.
     */
    public static Boolean refresh = false;    
    /**
     * 重写父类的方法区域
     ****************************************
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);
        //获取数据
        newIconPath = Constants.BASE_UPLOAD_IMAGE_PATH + "avatar.png";
        // Both values default to empty strings, and an empty iconPath selects the placeholder logo
        // branch in findViewById.
        username = mApplication.mSharedPreferences.getString("username", "");
        iconPath = mApplication.mSharedPreferences.getString("usericon", "");
        //调用相关方法
        findViewById();
        //显示数据
        mUsernameTV.setText(username);

        //消息处理    
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 4112 and 4113 come from saveFileData and saveNoFileData on the background
                // thread. Handling them here keeps the preference write, toasts and finish on the
                // main thread.
                switch (msg.what) {
                case 4112:
                    // Persists the edited username field; commit writes synchronously before
                    // finish closes the screen.
                    mApplication.mSharedPreferences.edit().putString("username", username).commit();
                    CommonUtils.showToast(PersonInfo.this,"修改个人信息成功！");
                    refresh = true;
                    finish();
                    break;
                case 4113:
                    CommonUtils.showToast(PersonInfo.this,reason);
                    break;
                }
            }
        };
    }



    /**
     * 自定义的方法区域
     ********************************************
     */
    // 寻找并且关联控件
    private void findViewById(){
        //获取资源
        iconChange = (RelativeLayout) findViewById(R.id.IconChange);
        usernameChange = (RelativeLayout) findViewById(R.id.UsernameChange);
        common_back = (LinearLayout)findViewById(R.id.common_back_layout);
        icon = (ImageView) findViewById(R.id.icon_imag);
        saveChange = (TextView) findViewById(R.id.saveChange);
        mUsernameTV = (TextView) findViewById(R.id.mUsernameTV);
        //更换方式
        mShowTakePhotoModePopWindow = new TakePhotoModeBar(this,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
       // Routes the bar's camera and album callbacks to onFromCameraBtnClick and
       // onFromAlbumBtnClick.
       mShowTakePhotoModePopWindow.setOnButtonClickListener(this);
        mTakePhoto_btn = (Button) mShowTakePhotoModePopWindow.findViewById(R.id.take_photo_mode_from_camera);
        mSelectPhoto_btn = (Button) mShowTakePhotoModePopWindow.findViewById(R.id.take_photo_mode_from_album);
        
        //显示数据
        //如果用户有头像
        if(!StringUtils.isBlank(iconPath)){
        	// Tries the URL built by getOldWholeUrl first; the listener below falls back to
        	// getWholeUrl. Both loads use the rounded display options with 180.
        	ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(iconPath), icon,ImageLoaderConfig.initRounderDisplayOptions(180),
        			new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						// Retries once with the other URL form. The retry has no listener, so a
						// second failure is not retried.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							//旧图片加载失败，尝试新图片加载
							ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(iconPath), icon, ImageLoaderConfig.initRounderDisplayOptions(180));
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
        	
        }else{
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.login_logo, icon);            
        }  
        //点击图标后返回
        common_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //修改用户名
        usernameChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(PersonInfo.this);
                View layout = inflater.inflate(R.layout.common_msg_dialog, null);
                final TextView tips = (TextView)layout.findViewById(R.id.common_msg_dialog_tips);
                final EditText nameET = (EditText)layout.findViewById(R.id.common_msg_dialog_edit);
                TextView msg = (TextView)layout.findViewById(R.id.common_msg_dialog_msg);
                TextView yes = (TextView)layout.findViewById(R.id.common_msg_dialog_yes);
                TextView no = (TextView)layout.findViewById(R.id.common_msg_dialog_no);
                //Dialog宽度取值
                int dWidth = Constants.SCREEN_WIDTH*4/5;
                final Dialog msgDlg = new Dialog(PersonInfo.this, R.style.msg_dialog);
                // Only the yes or no buttons close the dialog.
                msgDlg.setCanceledOnTouchOutside(false);
                // Width is 4/5 of Constants.SCREEN_WIDTH and height 2/5 of that width, in integer
                // arithmetic; for a width of 1080 that gives 864 by 345.
                msgDlg.setContentView(layout, new LinearLayout.LayoutParams(dWidth, dWidth*2/5));
                msgDlg.show();
                //对该弹窗进行适当调整，以便适应不同的环境
                tips.setVisibility(View.GONE);
                // The shared message dialog layout is adapted here: the tip is hidden and the edit
                // field is shown.
                nameET.setVisibility(View.VISIBLE);
                msg.setText("请输入新的用户名");
                //确定修改的用户名
                yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Input that is empty or only whitespace after trim is rejected with a
                        // toast, and the dialog stays open.
                        if(StringUtils.isBlank(nameET.getText().toString().trim())){
                            CommonUtils.showToast(PersonInfo.this,"用户名不能为空");
                        }else{
                            // Changes the name only locally; nothing is sent until the save button
                            // is pressed.
                            username = nameET.getText().toString().trim();
                            mUsernameTV.setText(username);
                            msgDlg.dismiss();
                            isUpdate = true;
                        }                        
                    }
                });
                
                no.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDlg.dismiss();
                    }
                });
            }
        });
        //保存本次修改
        saveChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                
                // With no name edit and no completed crop, only a toast is shown.
                if(isUpdate){
                    
                    // The branch depends on the state of this file, not on which field was edited.
                    // If it is not below 200 and is non-empty, it is compressed and uploaded. If
                    // its size is 0, the no-file request is used. Otherwise it is uploaded as is.
                    File iconFile = new File(newIconPath);
                    try{
                        if(!FileUtils.isFileLowThan(iconFile, 200)&&FileUtils.getFileSize(iconFile)!=0){                       
                           // Compresses the file at newIconPath with the argument 640 before it is
                           // uploaded.
                           ImageCompressUtil.compressImageFromFile(newIconPath, 640);
                            // Rebuilds the path from the file name inside the upload directory.
                            // Since iconFile came from newIconPath, which is already in that
                            // directory, the value does not change.
                            newIconPath = Constants.BASE_UPLOAD_IMAGE_PATH + iconFile.getName();
                            new saveInfoData().execute(newIconPath);
                            CommonUtils.L(TAG, "修改有图片==11111111=======");
                        }else if(FileUtils.getFileSize(iconFile)==0){
                            
                            // An empty string makes doInBackground choose saveNoFileData.
                            new saveInfoData().execute("");
                            CommonUtils.L(TAG, "修改有图片==22222222=======");                    
                        }else{
                            Log.i("TAG", "iconFile low 200K = " + iconFile.getAbsolutePath());
                            newIconPath = Constants.BASE_UPLOAD_IMAGE_PATH + iconFile.getName();
                            new saveInfoData().execute(newIconPath);
                        }
                    }catch(Exception e){                  
                        // Any exception from the size checks or the compression is reported as a
                        // storage message.
                        CommonUtils.showToast(PersonInfo.this, "请检查SD卡是否存在");
                        e.printStackTrace();
                    }                       
                }else{
                    CommonUtils.showToast(PersonInfo.this, "未做修改，无需保存！");
                }
            }
        });
       //修改头像
        iconChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the choice bar at the bottom of the window.
                mShowTakePhotoModePopWindow.showAtLocation(iconChange, Gravity.BOTTOM, 0, 0);
              
            }
        });
        //选择图库 
       
        mSelectPhoto_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Clears the shared pick list before opening the album, so onActivityResult reads
				 // only this pick; "num" 1 is passed to the album screen.
				 mShowTakePhotoModePopWindow.dismiss();
				 mApplication.mLocalSdPhotos.clear();
	             startActivityForResult(new Intent(PersonInfo.this, PhoneAlbumActivity.class).putExtra("num", 1),
	                        REQUEST_CODE_ALBUM); 
			}
		});
        mTakePhoto_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCameraTempFile also sets mImagePath, which the capture result reads later.
				// Without mounted storage it returns null, and that null goes into EXTRA_OUTPUT.
				mShowTakePhotoModePopWindow.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //获取图片输出的临时文件，并剪裁
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
			}
		});
    }
   
    /*
     * 保存个人信息到服务器,有头像
     */
    private void saveFileData(String iconPath){
    	// Runs on the saveInfoData worker thread. It sends a multipart upload with the file and a
    	// JSON string holding id, token, name, a fixed signature and sex 1. A JSONException is
    	// only printed, so no message is posted and the screen stays open.
    	try{
        JSONObject param = new JSONObject();                    
            param.put("id", mApplication.mSharedPreferences.getInt("userId", -1));
            param.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", ""));
            param.put("name", mUsernameTV.getText());
            param.put("signature", "拍照");
            param.put("sex", 1);
            // Reparsing makes a separate copy, so removing the token affects only the logged text
            // and not the request.
            JSONObject logParam = new JSONObject(param.toString());
            logParam.remove("secrettoken");
            CommonUtils.L(TAG, "profile——param:" + logParam.toString());
            CommonUtils.L(TAG, iconPath);
            // The iconPath parameter here hides the field of the same name; the file being
            // uploaded is the one passed from the task.
            String str = UploadFileUitls.upload(iconPath, "https://api.photo.example/website/updateUserInfo/userinfo", param.toString());
            CommonUtils.L(TAG, "profile——result:" + str);
            JSONObject result = new JSONObject(str);
            boolean success = result.getBoolean("success");
        if(success){
        	// Stores the server's path so the next opening shows the new avatar.
        	usericon = result.getString("path");
        	mApplication.mSharedPreferences.edit().putString("usericon", usericon).commit();
            mHandler.sendEmptyMessage(4112);
        }else{
             reason= result.getString("reason");
            mHandler.sendEmptyMessage(4113);
        }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
     /*
     * 保存个人信息到服务器,无头像
     */
    private void saveNoFileData(){
    	try {
    		// Plain request for the no-file case; its keys "userId" and "username" differ from the
    		// "id" and "name" used by saveFileData. A JSON error posts 4098.
    		JSONObject param = new JSONObject();                    
    		param.put("userId", mApplication.mSharedPreferences.getInt("userId", -1));
    		param.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", ""));
    		param.put("username", mUsernameTV.getText());
    		param.put("signature", "拍照");
    		param.put("sex", 1);
    		JSONObject logParam = new JSONObject(param.toString());
    		logParam.remove("secrettoken");
    		CommonUtils.L(TAG, "profile——param:" + logParam.toString());
    		String str =HttpUtils.getHttpString("https://api.photo.example/website/updateUserInfoNoFile/userinfoNofile", param.toString()); 
    		CommonUtils.L(TAG, "profile——result:" + str);
    		JSONObject result = new JSONObject(str);
    		boolean success = result.getBoolean("success");
    		if(success){
    			mHandler.sendEmptyMessage(4112);
    		}else{
    			reason= result.getString("reason");
    			mHandler.sendEmptyMessage(4113);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		mHandler.sendEmptyMessage(4098);
    	}
    }
    
    
    
    
    
    /****************************************
     * 拍照、选图与裁剪头像的方法
     ****************************************
     */
    /**
     * 重写此方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so cancelling the crop leaves isUpdate and the
        // displayed icon unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        //调用相机拍照
        if (requestCode == REQUEST_CODE_CAPTURE) {
            CommonUtils.L(TAG, "REQUEST_CODE_CAPTURE HAS BEEN CALLED.");
            // Relies on mImagePath still holding the path that was set when the camera intent was
            // built.
            oldIconPath = mImagePath;
            startCropAvatar();
        //调用相册选取    
        } else if ((requestCode == REQUEST_CODE_ALBUM) && (mApplication.mLocalSdPhotos.size() != 0)) {
            CommonUtils.L(TAG, "REQUEST_CODE_ALBUM HAS BEEN CALLED.");
            oldIconPath = mApplication.mLocalSdPhotos.get(0);
            startCropAvatar();
        //调用裁剪
        } else if (requestCode == REQUEST_CODE_CROP) {
            CommonUtils.L(TAG, "newicon>>>>>>>>>>>>>??>>>>" + newIconPath);                         
            // startCropAvatar asked for return-data, so the cropped bitmap arrives in the "data"
            // extra.
            Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
            // The rounded bitmap replaces any earlier avatar.png, and newIconPath is reset so the
            // save button finds it.
            bmp = RoundBitmap.getRoundedCornerBitmap(bmp);
          //保存图片到本地中
            FileUtils.saveUploadBitmap("avatar.png", bmp);
            newIconPath = Constants.BASE_UPLOAD_IMAGE_PATH + "avatar.png";
            //更换头像
            icon.setImageBitmap(bmp);
            isUpdate = true;
           
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics tracking for the page and the session; onPause ends both.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    /**
     * 调用相机拍照
     */
    @Override
    public void onFromCameraBtnClick() {
        // Camera request from the bar callback; an exception, such as having no camera app to
        // handle it, becomes a toast.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //启动相机
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (Exception e) {
            CommonUtils.showToast(this, "没有合适的相机应用程序");
        }
    }
    
    /**
     * 调用图库添加照片
     */
    @Override
    public void onFromAlbumBtnClick() {
        // 判断SD卡是否存在
        if (CommonUtils.isSdCardExsit()) {
            // Opens the album only when the SD card check passes, clearing earlier picks first.
            mApplication.mLocalSdPhotos.clear();
            startActivityForResult(new Intent(this, PhoneAlbumActivity.class).putExtra("num", 1),
            REQUEST_CODE_ALBUM);
        } else {
            CommonUtils.showToast(this, "请检查SD卡是否挂载！");
        }
    }

    /**
     * 生成相机拍照用的临时文件
     * @return 临时文件的Uri，SD卡未挂载时为null
     */
    private Uri getCameraTempFile() {
        // 存在保存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 新建一个临时文件路径
            File savedir = new File(Constants.BASE_TEMP_IMAGE_PATH);
            // Creates the temp directory if it is missing.
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            //以当前系统时间命名文件名
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = sdf.format(curDate);
            // The yyyyMMddHHmmss stamp has one-second resolution, so two captures in the same
            // second get the same file name.
            String imgFileName = "camera_" + str + ".jpg";
            mImagePath = Constants.BASE_TEMP_IMAGE_PATH + imgFileName;
            File protraitFile = new File(mImagePath);
            //返回临时文件
            return Uri.fromFile(protraitFile);
        } else {
            CommonUtils.showToast(this, "无法保存上传的图片，请检查SD卡是否挂载");
            return null;
        }
    }
    
    /**
     * 使用剪切插件剪切头像图片
     */
    private void startCropAvatar() {
        // Builds a crop intent for oldIconPath; the result returns under REQUEST_CODE_CROP.
        Intent intent_avatar = new Intent();
        intent_avatar.setAction("com.android.camera.action.CROP");
        intent_avatar.setDataAndType(Uri.fromFile(new File(oldIconPath)), "image/*");
        intent_avatar.putExtra("return-data", true);
        intent_avatar.putExtra("crop", "true");
        // Equal aspect values give a square crop, scaled to 300 by 300 pixels.
        intent_avatar.putExtra("aspectX", 2);
        intent_avatar.putExtra("aspectY", 2);
        intent_avatar.putExtra("outputX", 300);
        intent_avatar.putExtra("outputY", 300);
        intent_avatar.putExtra("scale", true);
        intent_avatar.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent_avatar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_avatar.putExtra("noFaceDetection", true);
        // Also names newIconPath as the output, but onActivityResult uses the returned bitmap and
        // saves it itself.
        intent_avatar.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newIconPath)));
        startActivityForResult(intent_avatar, REQUEST_CODE_CROP);
    }
    
    //保存个人信息
    private class saveInfoData extends AsyncTask<String,Integer,Void>{

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
      
        // Runs on the main thread before the work starts; any failure to show the loading dialog
        // is ignored.
        try {
            CommonUtils.showloadingDialog(PersonInfo.this, "正在加载中...");
        } catch (Exception e) {

        }    
    }


    @Override
    protected Void doInBackground(String... params) {
    	// A blank first argument selects the no-file request; any other value is treated as the
    	// file path to upload.
    	if(!StringUtils.isBlank(params[0])){
            saveFileData(params[0]);
            CommonUtils.L(TAG, "修改有图片=========");
        }else{
            CommonUtils.L(TAG, "修改无图片=========");
            saveNoFileData();       
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        // Runs on the main thread after the request returns; it may run after the 4112 handler has
        // already called finish, and any exception while hiding is ignored.
        try {
            CommonUtils.hideLoadingDialog();
        } catch (Exception e) {

        } 
    }  
    }
}
