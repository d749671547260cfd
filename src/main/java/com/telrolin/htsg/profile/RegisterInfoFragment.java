/*
 * Second registration step, where the user gets an avatar and a username and the account is then
 * created on the server. The avatar comes from the album (request 13) or the camera (request 14),
 * goes through a square crop (request 15), and SavaBitmapToSDTask writes it to filePath. Pressing
 * done validates the input and then runs a chain that hops between worker threads and
 * RegisterHandler: CheckUserNameTask; on 4353 UploadAvatarTask, which uploads the large image and
 * the thumbnail; on UPLOAD_AVATAR_SUCCESS RegisterInfoToServiceTask; on 4356 jump() to the welcome
 * page. All steps share mAsyncTaskCache, whose early-exit flag is set when the loading dialog is
 * cancelled, and each failure ends in failedFetch.
 */
package com.telrolin.htsg.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.WelcomePageActivity;
import com.telrolin.ui.common.util.ImageUtil;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.telrolin.ui.localcenter.album.AlbumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.FileEntity;

/**
 * Must be hosted by RegisterActivity: init() casts getActivity() to it and reads the login code
 * and password from it.
 */
public class RegisterInfoFragment extends Fragment {

	private View rootview;

	private RegisterActivity activity;

	private Resources resources;

	private ZTLoadingDialog loadingDialog;

	/**
	 * Created by showPickDialog with mkdirs before the camera is asked to write into it.
	 */
	private String fileDir = Environment.getExternalStorageDirectory()
			+ File.separator + "zhitu";

	private String avatarFileName = "register_userAvater.jpg";// 用户上传的头像文件名

	/**
	 * One fixed file serves as the camera output, the crop source after capture, the PNG write
	 * target and the input to both uploads, so each new pick overwrites the last.
	 */
	public String filePath = fileDir + File.separator + avatarFileName;// 用户上传的头像路径

	/**
	 * Set to filePath only when the handler gets SAVE_SUCCESS_AVATAR_TO_SDCARD; registerDone tests
	 * whether this file exists before anything else.
	 */
	public String avatarPath = "";

	/**
	 * Every bitmap returned by the crop and each rounded copy is kept here so onDestroy can
	 * recycle them.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private String emailStr;// 注册的邮箱

	private String password;// 注册邮箱的密码

	private ImageView userAvatar;// 用户头像

	private EditText userName;// 用户名

	private Button doneBtn;// 完成按钮

	private RelativeLayout backBtn;// 返回按钮

	private AsyncTaskCache mAsyncTaskCache;

	private UserInfoService userInfoService;// 用户信息service

	private RegisterHandler registerHandler;

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;

		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The watcher removes itself before editing s, because s.delete would otherwise call
		// afterTextChanged again from inside itself.
		public void afterTextChanged(Editable s) {
			editStart = userName.getSelectionStart();
			editEnd = userName.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			userName.removeTextChangedListener(mTextWatcher);
			int userNameLen = s.toString().trim().length();
			// The toast is shown once, before the loop, however many characters end up removed.
			if (userNameLen > 50) {
				activity.showToast(activity,
						activity.getString(R.string.username_length_exceed));
			}
			// Each pass deletes from one character before the selection start up to the selection
			// end, then moves both back by one. With 51 characters and the cursor at the end, one
			// pass removes the last character and leaves the cursor at 50.
			while (userNameLen > 50) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
				userNameLen = StringUtil.getStrLen(s.toString().trim());
			}
			// Puts the cursor back at the adjusted position, since the deletions may have moved
			// it.
			userName.setSelection(editStart);

			// 恢复监听器
			userName.addTextChangedListener(mTextWatcher);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.zhitu_profile_register_info, null);
		// init must run before initLisnter, because the listeners are attached to views that init
		// looks up.
		init();
		initLisnter();
		return rootview;
	}

	private void init() {
		activity = (RegisterActivity) getActivity();
		// 获取邮箱
		emailStr = activity.getLoginCode();
		password = activity.getPassword();
		userAvatar = (ImageView) rootview.findViewById(R.id.register_avatar);
		userName = (EditText) rootview.findViewById(R.id.register_user_name);
		backBtn = (RelativeLayout) rootview
				.findViewById(R.id.relativeLayout_back);
		doneBtn = (Button) rootview.findViewById(R.id.register_done);
		resources = activity.getResources();
		// Created on the thread running onCreateView; every worker task reaches the fragment back
		// through this handler.
		registerHandler = new RegisterHandler(this);
		userInfoService = UserInfoService.getInstance(activity);
	}

	private void initLisnter() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPickDialog();
			}
		});

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registerDone();
			}
		});

		userName.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Goes back to the account step with a new RegisterAccountFragment, so anything entered there
	 * is not restored from this fragment.
	 */
	public void back() {
		switchFragment(getString(R.string.pro_register_account),
				new RegisterAccountFragment());
	}

	/**
	 * Checks run in a fixed order: the saved avatar file first, then an empty name, then a name
	 * over 50 characters. Only when all pass does the network chain start.
	 */
	public void registerDone() {
		// 判断头像是否上传
		File file = new File(avatarPath);
		if (!file.exists()) {
			activity.showToast(activity,
					resources.getString(R.string.useravatar_null));
		} else {
			// 判断用户名是否输入
			String userNameValue = userName.getText().toString().trim();
			// Writes the trimmed name back into the field, because CheckUserNameTask and
			// saveRegisterInfoToService both read it from the EditText later.
			userName.setText(userNameValue);

			int userNameLen = userNameValue.length();
			if (userNameLen <= 0) {

				activity.showToast(activity,
						resources.getString(R.string.username_null));

			} else if (userNameLen > 50) {
				activity.showToast(activity,
						activity.getString(R.string.username_length_exceed));
			} else {
				// 检查用户名是否合法
				mAsyncTaskCache = new AsyncTaskCache();
				showWaitDialog(getResources()
						.getString(R.string.logining));
				new CheckUserNameTask(this).start();
			}

		}
	}

	/**
	 * Called by the handler once the name check reports 4353.
	 */
	public void uploadAvatarToService() {
		new UploadAvatarTask(this).start();
	}

	/**
	 * The first argument is the thumbnail URL and the second the large one, matching the keys that
	 * UploadAvatarTask puts into its message.
	 */
	public void saveRegisterInfoToService(String userAvatar, String userAvatarL) {
		UserInfo userInfo = new UserInfo();
		userInfo.setLoginCode(emailStr);
		userInfo.setPassword(password);
		userInfo.setUserName(userName.getText().toString());
		userInfo.setUserAvatar(userAvatar);
		userInfo.setUserAvatarL(userAvatarL);
		// The stored push client id is sent with the registration data.
		userInfo.setPushToken(GexinPushClientIdKeeper.readPushClientId(getActivity()));

		// 清除本地缓存Keeper中的第三方账号信息
		UserSocialAccountKeeper.removeAllSocialAccount(getActivity());

		// Uses the same mAsyncTaskCache as the earlier steps, so cancelling still reaches this
		// last request.
		new RegisterInfoToServiceTask(this, userInfo).start();
	}

	/**
	 * 显示登录中的自定义窗口
	 */
	private void showWaitDialog(String tip) {
		// Cancelling this dialog sets the shared early-exit flag through cancelRegister; it does
		// not hide any pending error or success handling.
		loadingDialog = new ZTLoadingDialog(getActivity(), tip, true);
		loadingDialog.showDialog();
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancelRegister();
			}
		});
	}

	public void cancelRegister() {
		// registerDone puts in one AsyncTaskCache for the whole check, upload and register chain,
		// so this stops whichever step runs or is still to start.
		if (mAsyncTaskCache != null) {
			mAsyncTaskCache.setIsEarlyExit(true);
		}
	}

	/**
	 * loadingDialog is null until the first registration attempt, so both checks are needed.
	 */
	private void hideWaitDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * 请求失败以后的相关处理
	 */
	private void failedFetch(String msg) {
		hideWaitDialog();
		activity.showToast(activity, msg);
	}

	/**
	 * 跳转到欢迎页
	 */
	public void jump() {
		// 收键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
		// 关闭所有的Activity（除了当前的Activity）
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);

		// 关闭Loading窗口
		hideWaitDialog();

		Intent intent = new Intent();
		intent.setClass(getActivity(), WelcomePageActivity.class);
		startActivity(intent);

		activity.finish();

		activity.overridePendingTransition(R.anim.slide_in_top, R.anim.save_state);
	}

	/**
	 * 显示软键盘
	 */
	private void showInputMethod(final View v) {
		// 1)自动获取焦点
		v.requestFocus();
		// 2)让软键盘弹出来
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		}, 200);

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInputMethod(final View v) {
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}, 200);

	}

	/**
	 * 显示选择对话框
	 */
	public void showPickDialog() {
		// The camera writes to fileDir, so the directory is created before the menu is shown.
		new File(fileDir).mkdirs();
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, getString(R.string.albums), new View.OnClickListener() {
			public void onClick(View arg0) {
				frag.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request 13: onActivityResult passes the picked content URI straight to the crop.
				startActivityForResult(intent, 13);
			}
		});
		frag.addButton(0, getString(R.string.capture), new View.OnClickListener() {
			public void onClick(View arg0) {
				frag.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 必须确保路径存在
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(fileDir, avatarFileName)));
				// Request 14: the camera writes the full image to filePath, and onActivityResult
				// crops that file.
				startActivityForResult(intent, 14);
			}
		});
		frag.addButton(1, getString(R.string.cancle), new View.OnClickListener() {
			public void onClick(View arg0) {
				frag.dismiss();
			}
		});
		frag.show(getActivity(), null, true);
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to the avatar dimension. Because of return-data, the cropped
		// bitmap comes back as the "data" extra of request 15 instead of being written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", resources.getDimensionPixelSize(R.dimen.profile_register_user_avatar));
		intent.putExtra("outputY", resources.getDimensionPixelSize(R.dimen.profile_register_user_avatar));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 15);
	}

	/**
	 * The rounded copy is what is displayed, and it is also added to bitmaps for recycling; the
	 * PNG on disk stays square.
	 */
	private void setPicToView(Bitmap photo) {
		if (photo != null) {
			photo = ImageUtil.toRoundCorner(photo, 10);
			userAvatar.setImageBitmap(photo);
			bitmaps.add(photo);
		}
	}

	/**
	 * Runs the save on its own thread; the outcome comes back as SAVE_SUCCESS or SAVE_FAILD
	 * messages to registerHandler.
	 */
	public void savaBitmapToSD(Bitmap bitmap) {
		new SavaBitmapToSDTask(this, bitmap).start();
	}

	/**
	 * 上传图片到云存储
	 */
	private String cloudStorageWorldFile(String filePath, int storageType) {
		Message msg = new Message();
		String cloudStoragePath = null;
		File file = new File(filePath);
		if (!file.exists()) {
			msg.what = RegisterHandler.UPLOAD_AVATAR_FAILED;
			msg.getData().putString("errorMsg", "上传失败，本地图片不存在");
			registerHandler.sendMessage(msg);
		} else {
			String oriPath = file.getAbsolutePath();
			// The original path and modification time are sent with the processed copy; the
			// original file is left in place.
			long lastModified = file.lastModified();
			CloudStorageFile cacheCloudFile = null;
			switch (storageType) {
			case 0:
				cacheCloudFile = AlbumHelper.processImageToCache(filePath,
						180, 180);

				break;
			case 1:
				cacheCloudFile = AlbumHelper.processThumbToCache(filePath, 50,
						50);

				break;
			default:
				break;
			}
			try {
				if (cacheCloudFile == null) {
					throw new ZTException("cache file not written");
				}
				File file1 = new File(cacheCloudFile.getStoragePath());
				FileEntity fileEntity = new FileEntity(file1, "UTF-8");
				cloudStoragePath = userInfoService.cloudStorageWorldFile(
						storageType, oriPath, file1.getAbsolutePath(),
						lastModified, cacheCloudFile.getWidth(),
						cacheCloudFile.getHeight(), fileEntity);

				// Delete cache data
				file1.delete();
			} catch (ZTException e) {

				msg.what = RegisterHandler.UPLOAD_AVATAR_FAILED;
				msg.getData()
						.putString("errorMsg", getString(R.string.network_error));
				registerHandler.sendMessage(msg);
			}
		}
		return cloudStoragePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pick or capture returns early, skipping super. Request 15 needs a non-null
		// data intent with extras, or it silently does nothing.
		switch (requestCode) {
		case 13:
			if (resultCode != Activity.RESULT_CANCELED) {
				startPhotoZoom(data.getData());
			} else {
				return;
			}
			break;
		case 14:
			// 点击取消按钮
			if (resultCode != Activity.RESULT_CANCELED) {
				File temp = new File(filePath);
				startPhotoZoom(Uri.fromFile(temp));
			} else {
				return;
			}
			break;
		case 15:
			if (data != null) {
				final Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						activity.showToast(activity,"加载不到图片，请再试");
					} else {
						// Added to bitmaps before saving, so onDestroy recycles it whether or not
						// the save succeeds.
						bitmaps.add(photo);
						savaBitmapToSD(photo);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing once detached, and only swaps content when the host is a RegisterActivity; the
	 * keyboard is hidden before the swap.
	 */
	private void switchFragment(String navId, Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof RegisterActivity) {
			RegisterActivity activity = (RegisterActivity) getActivity();
			// 收键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
			activity.switchContent(navId, fragment, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; each bitmap is recycled only once, because already-recycled
		// ones are skipped.
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	// 异步任务检查用户名
	private static class CheckUserNameTask extends Thread {
		private WeakReference<RegisterInfoFragment> weakReference;
		private RegisterInfoFragment activity;

		public CheckUserNameTask(RegisterInfoFragment registerInfoFragment) {
			super();
			weakReference = new WeakReference<RegisterInfoFragment>(
					registerInfoFragment);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			String name = activity.userName.getText().toString();
			activity.userInfoService.checkUserName(name,
					activity.registerHandler, activity.mAsyncTaskCache);
		}

	}

	/**
	 * Writes the cropped bitmap to filePath as PNG; PNG is lossless, so the quality of 100 has no
	 * effect. Each failure path sends SAVE_FAILD_AVATAR_TO_SDCARD with a message and returns
	 * without a success message.
	 */
	static class SavaBitmapToSDTask extends Thread {
		private WeakReference<RegisterInfoFragment> weakReference;
		private RegisterInfoFragment activity;
		private Bitmap bitmap;

		public SavaBitmapToSDTask(RegisterInfoFragment activity, Bitmap bitmap) {
			weakReference = new WeakReference<RegisterInfoFragment>(activity);
			this.activity = weakReference.get();
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();

			// Only a null bitmap reaches this branch; onActivityResult already filters null crops.
			if (bitmap == null) {
				msg.what = RegisterHandler.SAVE_FAILD_AVATAR_TO_SDCARD;
				msg.getData().putString("errorMsg", "加载不了图片");
				activity.registerHandler.sendMessage(msg);
			} else {

				boolean isSuccess = true;

				File f = new File(activity.filePath);

				FileOutputStream fOut = null;
				try {
					// If the file already exists, createNewFile just returns false; the
					// FileOutputStream then truncates it, so an old avatar is overwritten.
					f.createNewFile();
					fOut = new FileOutputStream(f);
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
					msg.what = RegisterHandler.SAVE_FAILD_AVATAR_TO_SDCARD;
					msg.getData().putString("errorMsg", "访问文件失败");
					activity.registerHandler.sendMessage(msg);
				} finally {
					// The finally block returns only on failure; on success control falls through
					// to compress, with fOut still open.
					if (!isSuccess) {
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return;
					}
				}

				boolean isCompressed = bitmap.compress(
						Bitmap.CompressFormat.PNG, 100, fOut);
				if (!isCompressed) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.what = RegisterHandler.SAVE_FAILD_AVATAR_TO_SDCARD;
					msg.getData().putString("errorMsg", "图片存储失败");
					activity.registerHandler.sendMessage(msg);
				} else {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							fOut.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						msg.what = RegisterHandler.SAVE_FAILD_AVATAR_TO_SDCARD;
						msg.getData().putString("errorMsg", "图片存储失败");
						activity.registerHandler.sendMessage(msg);
						return;
					}
					// The success message carries the square bitmap; the handler makes the rounded
					// copy before showing it.
					msg.what = RegisterHandler.SAVE_SUCCESS_AVATAR_TO_SDCARD;
					msg.obj = bitmap;
					activity.registerHandler.sendMessage(msg);
				}
			}

		}

	}

	/**
	 * 注册时候上传头像
	 */
	private static class UploadAvatarTask extends Thread {
		private WeakReference<RegisterInfoFragment> weakReference;
		private RegisterInfoFragment activity;

		public UploadAvatarTask(RegisterInfoFragment registerInfoFragment) {
			super();
			weakReference = new WeakReference<RegisterInfoFragment>(
					registerInfoFragment);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			if (!activity.mAsyncTaskCache.getIsEarlyExit()) {
				// 0: 大图, 1: 缩略图
				String userAvatarL = activity
						.cloudStorageWorldFile(
								activity.filePath,
								0);
				if (!activity.mAsyncTaskCache.getIsEarlyExit()
						&& userAvatarL != null) {
					String userAvatar = activity
							.cloudStorageWorldFile(
									activity.filePath,
									1);
					if (!activity.mAsyncTaskCache.getIsEarlyExit()
							&& userAvatar != null) {
						Message msg = new Message();
						msg.what = RegisterHandler.UPLOAD_AVATAR_SUCCESS;
						Bundle data = new Bundle();
						// These keys must match the ones read in the UPLOAD_AVATAR_SUCCESS case of
						// RegisterHandler.
						data.putString("userAvatar", userAvatar);// 缩略图
						data.putString("userAvatarL", userAvatarL);// 大图
						msg.setData(data);
						activity.registerHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * 注册时候把用户信息提交到服务器
	 */
	private static class RegisterInfoToServiceTask extends Thread {
		private WeakReference<RegisterInfoFragment> weakReference;
		private RegisterInfoFragment activity;
		private UserInfo userInfo;

		public RegisterInfoToServiceTask(
				RegisterInfoFragment registerInfoFragment, UserInfo userInfo) {
			super();
			weakReference = new WeakReference<RegisterInfoFragment>(
					registerInfoFragment);
			activity = weakReference.get();
			this.userInfo = userInfo;
		}

		@Override
		public void run() {
			super.run();
			activity.userInfoService.registerUserInfo(userInfo,
					activity.registerHandler, activity.mAsyncTaskCache);
		}

	}

	/**
	 * Codes 1 to 5 are messages from this fragment's own threads; 4098, 4103, 4353 and 4356 are
	 * handled as described in the comments below. Only the constructor that takes the fragment
	 * sets the fragment reference.
	 */
	public static class RegisterHandler extends BaseHandler {
		private WeakReference<RegisterInfoFragment> weakReference;
		private RegisterInfoFragment activity;

		public static final int REGISTER_SUCCESS = 0X0001;
		public static final int UPLOAD_AVATAR_SUCCESS = 0X0002;
		public static final int SAVE_SUCCESS_AVATAR_TO_SDCARD = 0X0003;
		public static final int SAVE_FAILD_AVATAR_TO_SDCARD = 0X0004;
		public static final int UPLOAD_AVATAR_FAILED = 0X0005;

		public RegisterHandler(Context context) {
			super(context);
		}

		public RegisterHandler(RegisterInfoFragment activity) {
			super(activity.getActivity());
			weakReference = new WeakReference<RegisterInfoFragment>(activity);
			this.activity = weakReference.get();
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every error code funnels into failedFetch with the "errorMsg" string from the
			// message bundle.
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// 服务器错误
			case 4103:
			case 4098:
				activity.failedFetch(bundle.getString("errorMsg"));
				break;
			case UPLOAD_AVATAR_FAILED:
				activity.failedFetch(bundle.getString("errorMsg"));
				break;

			case SAVE_FAILD_AVATAR_TO_SDCARD:
				activity.failedFetch(bundle.getString("errorMsg"));
				break;

			// 注册成功
			case 4356:
				activity.jump();
				break;
			case UPLOAD_AVATAR_SUCCESS:
				String userAvatar = bundle.getString("userAvatar");
				String userAvatarL = bundle.getString("userAvatarL");

				activity.saveRegisterInfoToService(userAvatar, userAvatarL);
				break;
			// 用户名检查通过
			case 4353:
				activity.uploadAvatarToService();
				break;
			case SAVE_SUCCESS_AVATAR_TO_SDCARD:
				// avatarPath is updated whenever the save succeeded, even before the bitmap check
				// below, because that path is what registerDone tests.
				activity.avatarPath = activity.filePath;
				Bitmap photo = (Bitmap) msg.obj;
				if (photo != null) {
					activity.setPicToView(photo);
					// After the avatar appears, focus moves to the name field and the keyboard
					// opens for the next input.
					activity.showInputMethod(activity.userName);
				}
				break;
			default:
				break;
			}
		}

	}

}
