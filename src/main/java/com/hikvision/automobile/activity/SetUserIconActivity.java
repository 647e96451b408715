/*
 * Displays the user's avatar and replaces it through one of two paths: picking from the gallery
 * (request 4) or taking a photo (request 2, after CAMERA permission request 1). Either path then
 * crops (request 3) into user_icon.jpg under StoragePaths.userIconDir. The cropped image is
 * decoded and shown, then uploaded on a background thread. The returned file id is then submitted
 * as the user's head image on the main thread, and on success the bitmap is saved back to the
 * local file. iconUri carries the current image location between these steps, and iconBitmap holds
 * the decoded crop until it is saved. Leaving by Back or the back button always returns RESULT_OK
 * with the local file name.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.CodeMessageCallback;
import com.hikvision.automobile.http.callback.StringCallback;
import com.hikvision.automobile.http.request.HeadImageUpload;
import com.hikvision.automobile.http.request.ResultHandler;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 功能: 显示和更改用户头像
 */
public class SetUserIconActivity extends BaseActivity {
	/** 日志名称 */
	private final String tag = getClass().getSimpleName();
	/** 当前View的Context */
	private Context activityContext = null;
	/** 头部标题栏 */
	private RelativeLayout topLayout = null;
	/** 操作按钮面板 */
	private RelativeLayout bottomLayout = null;
	/** 返回按钮 */
	private LinearLayout backLayout = null;
	/** 头像图片组件 */
	private PhotoView iconView = null;
	/** 表示操作的按钮 */
	private ImageView operView = null;
	/** 从相册选择 */
	private Button albumButton = null;
	/** 拍照 */
	private Button captureButton = null;
	/** 取消 */
	private Button cancelButton = null;
	/** 当前头像图片 */
	private Bitmap iconBitmap = null;
	/** 当前头像路径 */
	private Uri iconUri = null;
	/** 上传文件后返回的文件ID */
	private int uploadedFileId = 0;

	/**
	 * 传递操作结果并关闭当前的Activity
	 */
	private void finishWithResult() {
		// Reports RESULT_OK with the fixed name whether or not the avatar was changed, so the
		// caller can reload from that file.
		Intent intent = new Intent();
		intent.putExtra("userIconFile", "user_icon.jpg");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 功能: 上传头像
	 */
	private void uploadIcon() {
		// Uploads the crop output. If the file is absent, nothing is sent.
		String iconFile = StoragePaths.userIconDir + "user_icon.jpg";
		if (!new File(iconFile).exists()) {
			return;
		}
		// 处理上传文件的回调
		CodeMessageCallback callback = new CodeMessageCallback() {
			// 上传失败
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// Network failure: the error is logged, and the toast is posted to the main thread
				// because this callback may arrive off it.
				Logger.warn(tag, "upload error = " + errorMessage);
				hideLoading();
				ThreadManager.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showRes(activityContext, R.string.user_icon_upload_fail);
					}
				});
			}

			// 上传图片成功
			@Override
			public void onSuccess(int errorCode, String result, int fileId) {
				// The server's id for the uploaded file becomes the mediaId of the head-image
				// request. It is a second request, made only after the first succeeds.
				uploadedFileId = fileId;
				submitIconUpdate(uploadedFileId);
			}
		};
		ResultHandler handler = new ResultHandler(callback);
		RequestManager.getInstance().uploadFile(iconFile, handler, "picture");
	}

	/**
	 * 功能: 提交头像图片ID
	 */
	private void submitIconUpdate(final int mediaId) {
		// The request is built and submitted on the main thread, so the later dialog and toast
		// calls in its callbacks run there too.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 创建上传用户头像对象HeadImageUpload
				HeadImageUpload upload = new HeadImageUpload(new StringCallback() {
					@Override
					public void onError(String code) {
						hideLoading();
						Logger.debug(tag, "error code: " + code);
						String reason = HttpStatusText.getStatusReason(code, activityContext);
						ToastUtils.showText(activityContext, reason);
					}

					@Override
					public void onSuccess(String code, String msg) {
						// The local copy is rewritten only after the server accepts the new
						// avatar, using the bitmap decoded in loadPickedIcon.
						saveIconLocally(iconBitmap);
						hideLoading();
						Logger.debug(tag, "code: " + code + "   msg: " + msg);
						ToastUtils.showRes(activityContext, R.string.user_icon_upload_success);
					}
				});
				// 设置参数
				upload.setSessionId(MyApplication.getInstance().getSessionId());
				upload.setPhoneNum(MyApplication.getInstance().getUserId());
				upload.setMediaId(mediaId);
				// 执行请求
				RequestManager.getInstance().submit(upload);
			}
		});
	}

	/**
	 * 功能: 保存头像到本地
	 */
	private void saveIconLocally(Bitmap bitmap) {
		String filePath = StoragePaths.userIconDir + "user_icon.jpg";
		// The file is recreated empty before the bitmap is written to the same path that loadIcon
		// reads on the next visit.
		MediaUtils.recreateFile(filePath);
		MediaUtils.saveBitmap(filePath, bitmap);
	}

	/**
	 * 功能: 加载操作结果图片
	 */
	private void loadPickedIcon(Uri imageUri) {
		if (imageUri != null) {
			try {
				// The bitmap is decoded from the crop output through the content resolver. Any
				// error is only printed, and in that case no upload starts.
				iconBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(
						imageUri));
				if (iconView != null) {
					iconView.setImageBitmap(iconBitmap);
				}
				// Removes the temporary camera capture. On the gallery path no such file was
				// created.
				MediaUtils.deleteFile(StoragePaths.userIconDir, "user_icon_temp.jpg");
				startUpload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能: 启动裁剪
	 */
	private void cropIcon(Uri imageUri) {
		// The crop output always goes to user_icon.jpg, and iconUri is switched to it, so the
		// result for request 3 loads the cropped file. For example, on the camera path iconUri
		// moves from user_icon_temp.jpg to user_icon.jpg here.
		iconUri = Uri.fromFile(new File(StoragePaths.userIconDir, "user_icon.jpg"));
		Intent intent = MediaUtils.createCropIntent(imageUri, iconUri);
		startActivityForResult(intent, 3);
	}

	/**
	 * 功能: 初始化组件
	 */
	private void initViews() {
		// 获取头部标题栏及其中的按钮,显示功能按钮
		topLayout = (RelativeLayout) findViewById(R.id.rl_icon_top);
		// Null checks guard against layouts that lack these containers. The listeners below still
		// assume the buttons were found.
		if (topLayout != null) {
			operView = (ImageView) topLayout.findViewById(R.id.iv_oper);
			backLayout = (LinearLayout) topLayout.findViewById(R.id.rl_back);
		}
		// 加载照片显示组件
		iconView = (PhotoView) findViewById(R.id.pv_icon);

		// 获得操作按钮面板及按钮组件
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_btn);
		if (bottomLayout != null) {
			albumButton = (Button) bottomLayout.findViewById(R.id.btn_album);
			captureButton = (Button) bottomLayout.findViewById(R.id.btn_capture);
			cancelButton = (Button) bottomLayout.findViewById(R.id.btn_cancel);
		}
		// 显示操作按钮
		operView.setVisibility(View.VISIBLE);
		// 打开头像菜单
		operView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openIconMenu();
			}
		});
		// 从相册选择照片
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromAlbum();
			}
		});
		// 拍照
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		// 关闭头像操作菜单
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIconMenu();
			}
		});
		// 返回按钮的点击事件
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
	}

	/**
	 * 功能: 加载头像的显示
	 */
	private void loadIcon() {
		// Chooses the avatar in order: the local file named by the "userIconFile" extra, then the
		// "userIconUrl" address, then the bundled default image.
		if (getIntent() != null) {
			String userIconFile = getIntent().getStringExtra("userIconFile");
			String iconUrl = getIntent().getStringExtra("userIconUrl");
			// 本地头像文件存在,则加载本地头像
			if (new File(StoragePaths.userIconDir, userIconFile).exists()) {
				String iconFile = StoragePaths.userIconDir + userIconFile;
				MediaUtils.loadLocalHeadImage(activityContext, iconFile, iconView);
			} else if (!CommonUtils.isEmpty(iconUrl)) { // iconUrl 不为空，则加载网络头像
				MediaUtils.loadUrlHeadImage(activityContext, iconUrl, iconView);
			} else { // 否则显示默认头像 - drawable
				Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.img_head_large);
				if (iconView != null) {
					iconView.setImageBitmap(iconBitmap);
				}
			}
		}
	}

	/**
	 * 功能: 隐藏操作面板
	 */
	private void hideBottomPanel() {
		// Hiding the panel re-enables the back button, which showBottomPanel disables while the
		// menu is open.
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
		// 启用返回按钮
		if (backLayout != null) {
			backLayout.setEnabled(true);
		}
	}

	/**
	 * 功能: 显示操作面板
	 */
	private void showBottomPanel() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		if (backLayout != null) {
			backLayout.setEnabled(false);
		}
	}

	/**
	 * 功能: 从相册选择头像
	 */
	private void pickFromAlbum() {
		hideBottomPanel(); // 隐藏操作面板
		// Ensures the output directory exists before the crop later writes user_icon.jpg into it.
		MediaUtils.makeDirectory(StoragePaths.userIconDir);
		// 获得选择图片的界面并启动跳转
		Intent intent = MediaUtils.createPickImageIntent();
		startActivityForResult(intent, 4);
	}

	/**
	 * 功能: 拍摄头像
	 */
	private void takePhoto() {
		hideBottomPanel();
		MediaUtils.makeDirectory(StoragePaths.userIconDir);
		// Creates the temporary file first so that the camera app has a target to write the photo
		// to.
		MediaUtils.createFile(StoragePaths.userIconDir, "user_icon_temp.jpg");
		// 获取到文件路径
		iconUri = Uri.fromFile(new File(StoragePaths.userIconDir, "user_icon_temp.jpg"));
		// 获取使用摄像头权限
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = MediaUtils.createCaptureIntent(iconUri);
			startActivityForResult(intent, 2);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// 请求摄像头权限
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			}
		}
	}

	/**
	 * 功能: 显示头像的操作面板
	 */
	private void openIconMenu() {
		showBottomPanel();
		if (topLayout != null) {
			topLayout.setEnabled(false);
		}

	}

	/**
	 * 功能: 关闭头像操作面板
	 */
	private void closeIconMenu() {
		hideBottomPanel();
		if (topLayout != null) {
			topLayout.setEnabled(true);
		}
	}

	/**
	 * 功能: 上传照片
	 */
	private void startUpload() {
		// The progress dialog is shown before the background work starts. It is hidden by
		// hideLoading in the upload or submit callbacks.
		showProgressDialogRes(R.string.upload_in_progress);
		// Runs the file upload off the main thread.
		ThreadManager.getInstance().executeFixed(new Runnable() {
			@Override
			public void run() {
				uploadIcon();
			}
		});
	}

	/**
	 * 权限请求返回执行处理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1: // 摄像头权限
			// grantResults can be empty when the request is interrupted, which is treated as a
			// denial. On a grant, capture uses the iconUri set in takePhoto.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = MediaUtils.createCaptureIntent(iconUri);
				startActivityForResult(intent, 2);
				// 没有拍照权限,提示用户
			} else {
				showToast(activityContext, getString(R.string.no_camera_permission));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能: 处理拍照、相册选择和裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the user selects a photo from the gallery or takes a picture
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2: // 拍摄头像
				// crop the image we got
				cropIcon(iconUri);
				break;
			case 4: // 从相册中选取图片
				// The gallery returns the chosen image's URI in the result intent, and that image
				// becomes the crop source.
				iconUri = data.getData();
				cropIcon(iconUri);
				break;
			case 3: // 裁剪照片
				loadPickedIcon(iconUri);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 功能: 监听Back键
	 */
	@Override
	public void onBackPressed() {
		finishWithResult();
		// finishWithResult sets the result and calls finish before the default Back handling runs.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_icon);
		// Must be set before any callback or loader uses activityContext for toasts and image
		// loading.
		activityContext = this;
		// 设置标题
		setTopTitle(getResources().getString(R.string.userIcon));

		// 初始化组件
		initViews();
		// 加载头像的显示
		loadIcon();
	}

	@Override
	public void onDestroy() {
		// 释放头像图片占用的内存
		if (iconView != null) {
			try {
				// 获取当前头像
				BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();
				if (drawable != null && drawable.getBitmap() != null
						&& !drawable.getBitmap().isRecycled()) {
					// 将图片释放
					drawable.getBitmap().recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

}
