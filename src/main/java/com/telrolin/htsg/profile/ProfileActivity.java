/*
 * Runs a profile editing screen: on creation it loads the stored user record on a background
 * thread, copies it into an editable ProfileInfo and fills the form, and lets the user change
 * name, gender, birthday, region, email, label, avatar and, when the platform code is 0, password.
 * Background steps run on small Thread subclasses that post results to ProfileHander, whose
 * handleMessage applies each result to the activity. Saving validates the form, creates a fresh
 * cancel flag, then either uploads the avatar in two sizes first or goes straight to the profile
 * update; the success message sets the result and finishes. The avatar path runs album or camera,
 * then system crop, then a PNG write to a fixed temp file that the upload later reads.
 */
package com.telrolin.htsg.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.profile.pojo.ProfileInfo;
import com.telrolin.htsg.profile.service.AddressHelper;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageUtil;
import com.telrolin.ui.common.util.RoundAngleImageFetcherCutter;
import com.telrolin.ui.common.widget.dialog.PopupDateDialogFragment;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.RollSelectorDialogFragment;
import com.telrolin.ui.common.widget.view.InputMonitorLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.telrolin.ui.localcenter.album.AlbumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.FileEntity;

/**
 * 完善资料界面
 * 
 */
public class ProfileActivity extends BaseActivity {

	private static final String TAG = ProfileActivity.class.getSimpleName();

	private TextView gender;
	private EditText userName;
	private TextView address;
	private EditText email;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText affirmPassword;
	private LinearLayout passwordContent;
	private ImageView userAvatar;
	private ZTLoadingDialog loadingDialog;
	private ProfileHander profileHander;
	/**
	 * Loaded user record; stays null until the handler receives the load-success message, and save
	 * and modifyLabel refuse to run while it is null.
	 */
	private UserInfo userInfo;
	/**
	 * Payload for the server. It is filled from the loaded record, overwritten from the form by
	 * refreshUpdateProfileInfo before each update, and given the uploaded avatar paths by the
	 * handler before the update runs.
	 */
	private ProfileInfo updateProfileInfo;
	/**
	 * Becomes true only when the expand animation ends and false when the collapse ends, so
	 * passwordChange chooses the next animation from the last completed one; a tap during an
	 * animation still sees the old value.
	 */
	private boolean mExpanded = false;
	private Animation expandAnimation = null;
	private Animation collapseAnimation = null;
	/**
	 * Temp avatar location under external storage. The camera writes its photo here,
	 * saveBitmapToSD overwrites it with the cropped image, and UploadAvatarTask reads it for both
	 * upload sizes.
	 */
	private String tempAvatarFileDir = Environment.getExternalStorageDirectory() + File.separator + "zhitu";
	private String tempAvatarFileName = "userAvater.jpg";
	private String tempAvatarFilePath = tempAvatarFileDir + File.separator + tempAvatarFileName;
	/**
	 * Set on the UI thread only after a cropped image has been written; save uses it to choose the
	 * upload path, and the success handler returns it to the caller as the avatarChanged extra.
	 */
	private boolean mAvatarChanged = false;

	private Bitmap avatarLoadingBitmap = null;
	private ImageResizer mImageWorker;
	private ImageCache mImageCache;
	/**
	 * Side of the square avatar bitmaps, the larger of the two avatar dimensions.
	 */
	private int imageSize;

	private Resources resources = null;

	/**
	 * The same object as this, used by anonymous listeners and passed to helpers and threads.
	 */
	private ProfileActivity context = this; // 上下文，子类线程使用

	private UserInfoService userInfoService;

	/**
	 * Inclusive length bounds used by validatePasswordLen for both old and new passwords.
	 */
	private int minPasswordLen = 6;
	private int maxPasswordLen = 16;

	private TextView birthday;
	private TextView constellation;

	/**
	 * Cancel flag for the running save. It is null until the first save, replaced with a new false
	 * flag by each save, and set by cancelRegister when the wait dialog is cancelled.
	 */
	private AtomicBoolean mAsyncTaskCache;
	private ImageView birthdayDivider;
	private InputMonitorLayout rootContainer;
	private ScrollView scrollContainer;
	private LinearLayout passwordContainer;
	private TextView userLabel;
	private ImageView genderImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_profile_index);
		init();
	}

	/**
	 * Views are looked up first, then the service, handler, image cache and worker are built;
	 * loadUserInfoFromDB must come last because its handler callback fills these views and loads
	 * the avatar through mImageWorker.
	 */
	private void init() {
		gender = (TextView) findViewById(R.id.textview_gender);
		userName = (EditText) findViewById(R.id.edittext_username);
		address = (TextView) findViewById(R.id.textview_address);
		email = (EditText) findViewById(R.id.edittext_email);
		oldPassword = (EditText) findViewById(R.id.edittext_password_old);
		newPassword = (EditText) findViewById(R.id.edittext_password_new);
		affirmPassword = (EditText) findViewById(R.id.edittext_password_affirm);
		passwordContent = (LinearLayout) findViewById(R.id.linerlayout_password_setting);
		userAvatar = (ImageView) findViewById(R.id.imageview_user_avatar);
		birthday = (TextView) findViewById(R.id.textview_birthday);
		constellation = (TextView) findViewById(R.id.textview_constellation);
		birthdayDivider = (ImageView) findViewById(R.id.imageview_birthday_divider);
		genderImage = (ImageView) findViewById(R.id.imageview_gender);
		userLabel = (TextView) findViewById(R.id.textview_user_label);
		rootContainer = (InputMonitorLayout) findViewById(R.id.viewgroup_root_container);
		scrollContainer = (ScrollView) findViewById(R.id.scrollview_container);
		passwordContainer = (LinearLayout) findViewById(R.id.linerlayout_password_container);

		// Any platform code other than 0 hides the whole password section and skips the keyboard
		// listener, whose only job is scrolling to the password fields.
		if (BaseApplication.getInstance().getPlatformCode().intValue() != 0) {
			passwordContainer.setVisibility(View.GONE);
		} else {
			initListener();
		}

		resources = getResources();
		userInfoService = UserInfoService.getInstance(context);
		profileHander = new ProfileHander(context);
		updateProfileInfo = new ProfileInfo();
		int avatarWidth = resources.getDimensionPixelSize(R.dimen.profile_settings_avatar_width);
		int avatarHeight = resources.getDimensionPixelSize(R.dimen.profile_settings_avatar_height);
		// Example: a 120 by 100 avatar dimension gives imageSize 120, so both the placeholder and
		// fetched images are decoded as 120 by 120 squares.
		imageSize = avatarWidth > avatarHeight ? avatarWidth : avatarHeight;
		Bitmap bmp = ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.zhitu_common_bg_avatar_large_empty, imageSize, imageSize);
		avatarLoadingBitmap = ImageUtil.toRoundCorner(bmp, getResources().getDimensionPixelSize(R.dimen.commont_avatar_round_size_loading));

		// 缓存设置
		ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams("zhitu_profile_settings");
		// Cache size grows with the square of imageSize and the device memory class; for example
		// imageSize 120 and memory class 64 give 120 * 120 * 64 = 921600.
		mParams.memCacheSize = imageSize * imageSize * Utils.getMemoryClass(context);
		mParams.compressQuality = 100;
		mImageCache = ImageCache.findOrCreateCache(context, mParams);

		// The worker produces rounded imageSize-square images, stores them in the cache above and
		// shows the rounded placeholder while a fetch is in progress.
		mImageWorker = new RoundAngleImageFetcherCutter(context, imageSize, imageSize);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(avatarLoadingBitmap);

		initAnimation();
		loadUserInfoFromDB();
	}

	/**
	 * 初始化界面数据
	 */
	private void initWidgetData(ProfileInfo updateProfileInfo) {
		// A null profile leaves every field as laid out.
		if (null != updateProfileInfo) {
			userName.setText(updateProfileInfo.getUserName());
			showGender(updateProfileInfo.getSex());
			address.setText(updateProfileInfo.getAddress());
			email.setText(updateProfileInfo.getEmail());
			userLabel.setText(updateProfileInfo.getUserLabel());

			String birthdayValue = updateProfileInfo.getBirthday();
			// With a birthday, the date, the divider and the constellation derived from that date
			// are shown and the optional-edit hint is hidden; without one the initial layout
			// visibility is kept.
			if (!StringUtil.checkIsEmpty(birthdayValue)) {
				birthday.setText(birthdayValue);
				birthdayDivider.setVisibility(View.VISIBLE);
				constellation.setVisibility(View.VISIBLE);
				constellation.setText(DateUtil.date2Constellation(DateUtil.getCalendar(birthdayValue)));
				birthday.setVisibility(View.VISIBLE);
				findViewById(R.id.textview_optional_edit).setVisibility(View.GONE);
			}

			// The large avatar is preferred; the small one is loaded only when no large path
			// exists.
			if (updateProfileInfo.getUserAvatarL() != null) {
				mImageWorker.loadImage(updateProfileInfo.getUserAvatarL(), context.userAvatar);
			} else if (updateProfileInfo.getUserAvatar() != null) {
				mImageWorker.loadImage(updateProfileInfo.getUserAvatar(), context.userAvatar);
			}
		}
	}

	/**
	 * 将userInfo的更新数据组装
	 * 
	 * @param userInfo
	 */
	private void fillUpdateProfileInfo(UserInfo userInfo) {
		// Password fields are not copied here; refreshUpdateProfileInfo fills them from the form
		// at save time.
		if (null != userInfo) {
			updateProfileInfo.setUserName(userInfo.getUserName());
			updateProfileInfo.setSex(userInfo.getSex());
			updateProfileInfo.setAddress(userInfo.getAddress());
			updateProfileInfo.setEmail(userInfo.getEmail());
			updateProfileInfo.setUserAvatar(userInfo.getUserAvatar());
			updateProfileInfo.setUserAvatarL(userInfo.getUserAvatarL());
			updateProfileInfo.setUserId(userInfo.getUserId());
			updateProfileInfo.setBirthday(userInfo.getBirthday());
			updateProfileInfo.setUserLabel(userInfo.getUserLabel());
		}
	}

	/**
	 * Value 0 clears the text and hides the icon, 1 and 2 set the text and icon; any other value
	 * changes nothing. The text set here is read back at save time by getSexValue, so the
	 * displayed label is the only store of the chosen gender.
	 */
	private void showGender(int sex) {
		switch (sex) {
		case 0:
			gender.setText("");
			genderImage.setVisibility(View.GONE);
			break;
		case 1:
			gender.setText(getString(R.string.profile_male));
			Drawable maleDrawable = getResources().getDrawable(R.drawable.zhitu_profile_icon_male);
			genderImage.setVisibility(View.VISIBLE);
			genderImage.setBackgroundDrawable(maleDrawable);
			break;

		case 2:
			gender.setText(getString(R.string.profile_female));
			Drawable femaleDrawable = getResources().getDrawable(R.drawable.zhitu_profile_icon_female);
			genderImage.setVisibility(View.VISIBLE);
			genderImage.setBackgroundDrawable(femaleDrawable);
			break;
		}
	}

	/**
	 * 初始化动画 密码展开收起动画
	 */
	private void initAnimation() {
		expandAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_password_expand_in);
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the content is visible while it expands rather than
				// only at the end.
				passwordContent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the final state is set; once expanded, the
				// scroll brings the password fields into view.
				passwordContent.clearAnimation();
				passwordContent.setVisibility(View.VISIBLE);
				scrollForPswEdit();
				mExpanded = true;
			}
		});

		collapseAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_password_collapse_out);
		collapseAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				passwordContent.clearAnimation();
				// GONE is applied only when the collapse finishes, so the content stays visible
				// while it shrinks.
				passwordContent.setVisibility(View.GONE);
				mExpanded = false;
			}
		});
	}

	private void initListener() {
		// Keyboard shown scrolls to the password fields; keyboard dismissed scrolls back to the
		// top, posted so it runs after the layout change.
		rootContainer.setOnImeListener(new InputMonitorLayout.OnImeListener() {

			@Override
			public void onShow(ViewGroup view) {
				scrollForPswEdit();
			}

			@Override
			public void onDismiss(ViewGroup view) {
				rootContainer.post(new Runnable() {
					@Override
					public void run() {
						scrollContainer.scrollTo(0, 0);
					}
				});

			}

		});

	}

	private void scrollForPswEdit() {
		rootContainer.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the root view so measured sizes are available. The scroll target is
				// the smaller of the maximum scroll and the password section top plus 20; for
				// example content 1500, viewport 1000 and section top 420 give min(500, 440) =
				// 440.
				View child = scrollContainer.getChildAt(0);
				int offsetY = child.getMeasuredHeight() - scrollContainer.getMeasuredHeight();
				int top = passwordContainer.getTop() + 20;
				if (offsetY >= top) {
					offsetY = top;
				}
				scrollContainer.smoothScrollTo(0, offsetY);
			}
		});
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param tip
	 */
	private void showWaitDialog(String tip) {
		// A new dialog is created for each call and the field points at the latest one; cancelling
		// it raises the save's cancel flag through cancelRegister.
		loadingDialog = new ZTLoadingDialog(this, tip, true);
		loadingDialog.showDialog();
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRegister();
			}
		});
	}

	/**
	 * 取消所有操作
	 */
	public void cancelRegister() {
		// The flag is null until save() has started, so a cancel before then does nothing.
		if (mAsyncTaskCache != null) {
			mAsyncTaskCache.set(true);
		}
	}

	/**
	 * 隐藏等待对话框
	 */
	private void hideWaitDialog() {
		// Tolerates being called before any dialog was created or after it was dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * 编辑标签
	 * 
	 * @param v
	 */
	public void modifyLabel(View v) {
		// The current label is passed in; request code 25 is matched in onActivityResult, which
		// stores the selection in userInfo and the label view.
		if (userInfo == null) {
			Toast.makeText(context, "获取本地用户信息失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, UserLabelActivity.class);
		intent.putExtra("extra_user_label", userInfo.getUserLabel());
		startActivityForResult(intent, 25);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * 保存完善后的信息
	 * 
	 * @param v
	 */
	public void save(View v) {
		if (userInfo == null) {
			Toast.makeText(context, "获取本地用户信息失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The && chain stops at the first failure, so only that validator's toast appears.
		if (validateUserName() && validateAddress() && validateEmail() && validatePassword()) {
			// The flag is created before the dialog and any thread start, so every task of this
			// save reads the same flag.
			mAsyncTaskCache = new AtomicBoolean(false);
			showWaitDialog(getResources().getString(R.string.saving));
			// 保存包含了修改头像的
			if (mAvatarChanged) {
				new UploadAvatarTask(this).start();
			}
			// 普通保存
			else {
				updateProfileToService();
			}
		}
	}

	/**
	 * 用户名验证
	 * 
	 * @return
	 */
	private boolean validateUserName() {
		boolean isPass = false;
		String userNameValue = userName.getEditableText().toString();
		// Only emptiness is checked here; the value is trimmed later in refreshUpdateProfileInfo.
		if (StringUtil.checkIsEmpty(userNameValue)) {
			Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * 地址验证
	 * 
	 * @return
	 */
	private boolean validateAddress() {
		// Accepts any region value.
		return true;
	}

	/**
	 * 邮箱验证
	 * 
	 * @return
	 */
	private boolean validateEmail() {
		boolean isPass = false;
		String emailValue = email.getEditableText().toString();
		// An empty email passes; only a non-empty value that fails isEmail is rejected.
		if (!StringUtil.checkIsEmpty(emailValue) && !StringUtil.isEmail(emailValue)) {
			Toast.makeText(context, "邮箱格式有误", Toast.LENGTH_SHORT).show();
		} else {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * 密码验证
	 * 
	 * @return
	 */
	private boolean validatePassword() {
		boolean isPass = true;
		// On other platforms the password fields are hidden and this check always passes.
		if (BaseApplication.getInstance().getPlatformCode() == 0) {
			String oldPasswordValue = oldPassword.getEditableText().toString();
			String newPasswordValue = newPassword.getEditableText().toString();
			String affirmPasswordValue = affirmPassword.getEditableText().toString();
			
			// If no old password is entered, no change is intended, so the new and confirm fields
			// must also be empty. If an old password is entered, it must be 6–16 characters, the
			// new one 6–16 letters or digits, and the confirmation must match exactly.
			if (!StringUtil.checkIsEmpty(oldPasswordValue)) {
				if (!validatePasswordLen(oldPasswordValue, minPasswordLen, maxPasswordLen)) {
					Toast.makeText(context, context.getString(R.string.password_requirement), Toast.LENGTH_SHORT).show();
					isPass = false;
				} else if (StringUtil.checkIsEmpty(newPasswordValue)) {
					Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
					isPass = false;
				} else if (!validatePasswordLen(newPasswordValue, minPasswordLen, maxPasswordLen) || !StringUtil.isLetterOrNum(newPasswordValue)) {
					Toast.makeText(context, "新密码应为" + minPasswordLen + "\u2013" + maxPasswordLen + "位,数字或字母", Toast.LENGTH_SHORT).show();
					isPass = false;
				} else {
					if (!newPasswordValue.equals(affirmPasswordValue)) {
						Toast.makeText(context, "确认密码有误", Toast.LENGTH_SHORT).show();
						isPass = false;
					}
				}

			} else if (!StringUtil.checkIsEmpty(newPasswordValue) || !StringUtil.checkIsEmpty(affirmPasswordValue)) {
				Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
				isPass = false;
			}

		}

		return isPass;
	}

	/**
	 * 验证password长度
	 * 
	 * @param passwordValue
	 * @return
	 */
	private boolean validatePasswordLen(String passwordValue, int minLen, int maxLen) {
		// Length is measured after trimming; for example "  abc123  " counts as 6 and passes with
		// bounds 6 and 16.
		if (!StringUtil.checkIsEmpty(passwordValue)) {
			String realPasswordValue = passwordValue.trim();
			if (realPasswordValue.length() >= minLen && realPasswordValue.length() <= maxLen) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 性别选择
	 * 
	 * @param view
	 */
	public void genderChange(View view) {
		// Group 0 holds the three choices and group 1 the cancel button; each choice only updates
		// the displayed label and icon through showGender.
		final PopupListMenuDialogFragment genderDialog = new PopupListMenuDialogFragment();
		genderDialog.addButton(0, getString(R.string.profile_male), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				genderDialog.dismiss();
				showGender(1);

			}
		});
		genderDialog.addButton(0, getString(R.string.profile_female), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				genderDialog.dismiss();
				showGender(2);
			}
		});
		genderDialog.addButton(0, getString(R.string.profile_unselect), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				genderDialog.dismiss();
				showGender(0);
			}
		});
		genderDialog.addButton(1, getString(R.string.profile_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				genderDialog.dismiss();
			}
		});
		genderDialog.show(this, null, true);
	}

	/**
	 * 生日
	 * 
	 * @param view
	 */
	public void birthdayChange(View view) {
		final PopupDateDialogFragment dateDialogFragment = new PopupDateDialogFragment("生日");
		dateDialogFragment.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, an empty date hides the birthday, divider and constellation and
				// shows the optional hint; otherwise the constellation is recomputed from the new
				// date.
				String dateStr = dateDialogFragment.getSelectedDate(null);
				birthday.setText(dateStr);
				if (StringUtil.checkIsEmpty(dateStr)) {
					birthdayDivider.setVisibility(View.GONE);
					constellation.setVisibility(View.GONE);
					birthday.setVisibility(View.GONE);
					findViewById(R.id.textview_optional_edit).setVisibility(View.VISIBLE);
				} else {
					constellation.setText(DateUtil.date2Constellation(DateUtil.getCalendar(dateStr)));
					birthdayDivider.setVisibility(View.VISIBLE);
					constellation.setVisibility(View.VISIBLE);
					birthday.setVisibility(View.VISIBLE);
					findViewById(R.id.textview_optional_edit).setVisibility(View.GONE);
				}
				dateDialogFragment.dismiss();
			}
		});
		dateDialogFragment.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialogFragment.dismiss();
			}
		});

		// The picker opens highlighting the date currently shown.
		Calendar calendar = DateUtil.getCalendar(birthday.getText().toString());
		dateDialogFragment.setHightlight(calendar);
		dateDialogFragment.show(this, true);

	}

	/**
	 * 地区
	 * 
	 * @param view
	 */
	public void addressChange(View view) {
		// Region data is held statically by AddressHelper; if it is still empty it is loaded on a
		// thread and the handler opens the selector on success, otherwise the selector opens at
		// once.
		List<String> provinceList = AddressHelper.getProvinceList();
		Map<String, List<String>> cityMap = AddressHelper.getCityMap();

		if (provinceList.size() == 0 || cityMap.size() == 0) {
			new LoadAddressTask(this).start();
		} else {
			String[] addressArray = getAddressArray();
			showAddressChange(provinceList, cityMap, addressArray[0], addressArray[1]);
		}

	}

	private String[] getAddressArray() {
		// Example: "A B" splits into ["A", "B"]; an empty value or one with any other number of
		// space-separated parts returns two nulls, so nothing is preselected.
		String[] addressArray = new String[2];
		String addressValue = address.getText().toString();
		if (!StringUtil.checkIsEmpty(addressValue)) {
			String[] ss = addressValue.split(" ");
			if (ss.length == 2) {
				return ss;
			}
		}
		return addressArray;

	}

	private void showAddressChange(List<String> provinceList, Map<String, List<String>> cityMap, String provinceSelected, String citySelected) {
		// The selector is preselected with the current province and city; on confirm the two are
		// joined with one space, the same format getAddressArray splits.
		final RollSelectorDialogFragment addressDialogFragment = new RollSelectorDialogFragment("地区", provinceList, cityMap, provinceSelected, citySelected);
		addressDialogFragment.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String addressValue = addressDialogFragment.getCurrentleftValue() + " " + addressDialogFragment.getCurrentRightValue();
				address.setText(addressValue);
				addressDialogFragment.dismiss();
			}
		});
		addressDialogFragment.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressDialogFragment.dismiss();
			}
		});
		addressDialogFragment.show(this, true);

	}

	/**
	 * 密码展开
	 * 
	 * @param view
	 */
	public void passwordChange(View view) {
		// Resetting and clearing before starting restarts the animation even if one is still
		// running.
		if (mExpanded) {
			collapseAnimation.reset();
			passwordContent.clearAnimation();
			passwordContent.startAnimation(collapseAnimation);
		} else {
			expandAnimation.reset();
			passwordContent.clearAnimation();
			passwordContent.startAnimation(expandAnimation);
		}
	}

	/**
	 * 用户头像修改
	 * 
	 * @param view
	 */
	public void userAvatarChange(View view) {
		// The directory is created first so the camera can write to the temp path.
		new File(tempAvatarFileDir).mkdirs();
		final PopupListMenuDialogFragment userAvatarDialog = new PopupListMenuDialogFragment();
		userAvatarDialog.addButton(0, getString(R.string.profile_select_from_album), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userAvatarDialog.dismiss();
				// Album pick uses request code 13; its result goes to the crop step.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 13);
			}
		});
		userAvatarDialog.addButton(0, getString(R.string.profile_select_from_camera), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userAvatarDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is told to write its photo to the temp file, so the request 14 result
				// is read from that path rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempAvatarFileDir, tempAvatarFileName)));
				startActivityForResult(intent, 14);
			}
		});
		userAvatarDialog.addButton(1, getString(R.string.profile_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userAvatarDialog.dismiss();
			}
		});
		userAvatarDialog.show(this, null, true);
	}

	/**
	 * 显示裁剪之后的图片
	 * 
	 * @param bitmap
	 */
	private void setPicToView(Bitmap bitmap) {
		// Only the on-screen preview is rounded; the file written by saveBitmapToSD holds the
		// unrounded crop.
		Bitmap roundBitmap = ImageUtil.toRoundCorner(bitmap, 10);
		userAvatar.setImageBitmap(roundBitmap);
	}

	/**
	 * 读取本地用户信息
	 */
	private void loadUserInfoFromDB() {
		// The dialog is shown before the thread starts; the handler hides it on both the success
		// and the not-found messages.
		showWaitDialog(getResources().getString(R.string.loading));
		new LoadUserInfoTask(context).start();
	}

	/**
	 * Uploads a resized copy of filePath and returns the stored path. It returns null when the
	 * source file does not exist or the upload throws. On ZTException the error message is sent to
	 * the handler, and the caller stops at the null result.
	 */
	private String cloudStorageWorldFile(String filePath, int storageType) {
		String cloudStoragePath = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// Original path and modification time are taken from the source file before the resized
		// copy is made and sent with the upload.
		String oriPath = file.getAbsolutePath();
		long lastModified = file.lastModified();
		CloudStorageFile cacheCloudFile = null;
		// Type 0 makes a 180 by 180 image and type 1 a 50 by 50 thumbnail; any other type leaves
		// the cache file null, which is turned into the error path below.
		switch (storageType) {
		case 0:
			cacheCloudFile = AlbumHelper.processImageToCache(filePath, 180, 180);
			break;

		case 1:
			cacheCloudFile = AlbumHelper.processThumbToCache(filePath, 50, 50);
			break;
		}
		FileEntity fileEntity;
		try {
			if (cacheCloudFile == null) {
				throw new ZTException("cache file not written");
			}
			File file1 = new File(cacheCloudFile.getStoragePath());
			fileEntity = new FileEntity(file1, "UTF-8");
			cloudStoragePath = userInfoService.cloudStorageWorldFile(storageType, oriPath, file1.getAbsolutePath(), lastModified, cacheCloudFile.getWidth(), cacheCloudFile.getHeight(), fileEntity);
			// The resized cache copy is deleted only after the upload call returns; if it throws,
			// the copy is left in place.
			file1.delete();
		} catch (ZTException e) {
			e.printStackTrace();
			// Failure is reported as UPLOAD_AVATAR_ERROR with a network error text, which makes
			// the handler hide the wait dialog and show the text.
			Message msg = new Message();
			msg.what = ProfileHander.UPLOAD_AVATAR_ERROR;
			Bundle data = new Bundle();
			data.putString("errorMsg", getString(R.string.network_error));
			msg.setData(data);
			profileHander.sendMessage(msg);
		}

		return cloudStoragePath;
	}

	/**
	 * 调用系统自带的图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop is square and sized from a dimension resource; return-data makes the cropped
		// bitmap come back in the "data" extra, which request code 15 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切的图片的宽高
		intent.putExtra("outputX", resources.getDimensionPixelSize(R.dimen.profile_register_user_avatar));
		intent.putExtra("outputY", resources.getDimensionPixelSize(R.dimen.profile_register_user_avatar));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 15);
	}

	/**
	 * 保存bitmap图片到SD卡中
	 * 
	 * @param bitmap
	 */
	public void saveBitmapToSD(final Bitmap bitmap) {
		new Thread(new Runnable() {
			public void run() {
				// The write runs on a new thread; the preview and the changed flag are set only
				// after a successful compress, and both outcomes are posted to the UI thread.
				File f = new File(tempAvatarFilePath);
				FileOutputStream fOut = null;
				boolean isSuccess = false;
				try {
					f.createNewFile();
					fOut = new FileOutputStream(f);
					// Written as PNG at quality 100; compress returning false counts as failure.
					isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (isSuccess) {
						userAvatar.post(new Runnable() {

							@Override
							public void run() {
								setPicToView(bitmap);
								mAvatarChanged = true;
							}
						});
					} else {
						// Toast 须在主线程显示
						userAvatar.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ProfileActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * 上传资料至服务器
	 */
	private void updateProfileToService() {
		// Form values are copied into the payload on the UI thread before the update thread
		// starts.
		refreshUpdateProfileInfo();
		new UpdateProfileToServiceTask(this, updateProfileInfo).start();
	}

	/**
	 * 刷新需要上传的
	 */
	private void refreshUpdateProfileInfo() {
		// Text fields are trimmed except the birthday, which comes from the date picker.
		updateProfileInfo.setUserName(userName.getEditableText().toString().trim());
		updateProfileInfo.setUserId(userInfo.getUserId());
		updateProfileInfo.setSex(getSexValue(gender.getText().toString()));
		updateProfileInfo.setAddress(address.getText().toString().trim());
		updateProfileInfo.setEmail(email.getEditableText().toString().trim());
		updateProfileInfo.setOldPassword(oldPassword.getEditableText().toString().trim());
		updateProfileInfo.setNewPassword(newPassword.getEditableText().toString().trim());
		updateProfileInfo.setBirthday(birthday.getText().toString());
		updateProfileInfo.setUserLabel(userLabel.getText().toString().trim());
	}

	/**
	 * 根据性别汉字返回值 0 未设置 1 男 2 女
	 * 
	 * @param sex
	 * @return
	 */
	private int getSexValue(String sex) {
		// Example: "男" gives 1, "女" gives 2, and an empty or any other text gives 0.
		return sex.equals("男") ? 1 : (sex.equals("女") ? 2 : 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes with the same slide transition as the on-screen back button.
			back(null);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image caches and frees the placeholder bitmap, which is not used after this
		// point.
		mImageCache.clearCaches();
		if (!avatarLoadingBitmap.isRecycled()) {
			avatarLoadingBitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads stop early while paused and resume normally in onResume.
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageWorker.setExitTasksEarly(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		switch (requestCode) {
		case 13:
			if (resultCode != 0) {
				startPhotoZoom(data.getData());
			}
			break;
		case 14:
			if (resultCode != 0) {
				// The camera wrote to the temp path, so that file is cropped.
				File temp = new File(tempAvatarFilePath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 15:
			// The crop result carries the bitmap in its extras; a missing extras bundle does
			// nothing, while a missing bitmap shows a failure toast.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						saveBitmapToSD(photo);
					} else {
						Toast.makeText(ProfileActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 25:
			if (data != null) {
				// The chosen label is stored both in the loaded record and in the label view,
				// which refreshUpdateProfileInfo reads at save time.
				String userLabelStr = data.getStringExtra("extra_user_label_selected");
				userInfo.setUserLabel(userLabelStr);
				userLabel.setText(userLabelStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 执行更新
	 * 
	 * 
	 */
	private static class UpdateProfileToServiceTask extends Thread {
		private WeakReference<ProfileActivity> weakReference;
		private ProfileActivity activity;
		private ProfileInfo updateProfileInfo;

		public UpdateProfileToServiceTask(ProfileActivity profileActivity, ProfileInfo updateProfileInfo) {
			weakReference = new WeakReference<ProfileActivity>(profileActivity);
			// The activity is taken from the weak reference once and kept in a field for run to
			// use.
			activity = weakReference.get();
			this.updateProfileInfo = updateProfileInfo;
		}

		@Override
		public void run() {
			// updateProfile receives the handler for reporting and the current save's cancel flag.
			activity.userInfoService.updateProfile(updateProfileInfo, activity.profileHander, activity.mAsyncTaskCache);
		}
	}

	/**
	 * 上传头像
	 * 
	 * 
	 */
	private static class UploadAvatarTask extends Thread {
		private WeakReference<ProfileActivity> weakReference;
		private ProfileActivity activity;

		public UploadAvatarTask(ProfileActivity profileActivity) {
			weakReference = new WeakReference<ProfileActivity>(profileActivity);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			// save() creates a fresh flag for each save. cancelRegister() sets it, and it is checked
			// before each upload step, so a cancel during the first upload skips the second upload
			// and the success message.
			if (!activity.mAsyncTaskCache.get()) {
				// Type 0 produces the large image stored as userAvatarL and type 1 the thumbnail
				// stored as userAvatar; both read the same temp file.
				String userAvatarL = activity.cloudStorageWorldFile(activity.tempAvatarFilePath, 0);
				if (!activity.mAsyncTaskCache.get() && userAvatarL != null) {
					String userAvatar = activity.cloudStorageWorldFile(activity.tempAvatarFilePath, 1);
					if (!activity.mAsyncTaskCache.get() && userAvatar != null) {
						// Sent only when both uploads returned a path and no cancel was seen; the
						// handler then starts the profile update.
						Message msg = Message.obtain();
						msg.what = ProfileHander.UPLOAD_AVATAR_SUCCESS;
						Bundle data = new Bundle();
						data.putString("userAvatar", userAvatar);
						data.putString("userAvatarL", userAvatarL);
						msg.setData(data);
						activity.profileHander.sendMessage(msg);
					}
				}
			}
		}

	}

	/**
	 * 加载用户信息
	 * 
	 * 
	 */
	private static class LoadUserInfoTask extends Thread {
		private WeakReference<ProfileActivity> weakReference;
		private ProfileActivity activity;

		public LoadUserInfoTask(ProfileActivity profileActivity) {
			weakReference = new WeakReference<ProfileActivity>(profileActivity);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			// A null record gives message 4098, shown as a failure toast; otherwise 4353 carries
			// the record in obj.
			UserInfo userInfo = activity.userInfoService.getUserInfo(BaseApplication.getInstance().getUserId_2());
			if (userInfo == null) {
				msg.what = 4098;
			} else {
				msg.what = 4353;
				msg.obj = userInfo;
			}
			activity.profileHander.sendMessage(msg);
		}
	}

	/**
	 * 加载地址数据文件
	 * 
	 * 
	 */
	private static class LoadAddressTask extends Thread {
		private WeakReference<ProfileActivity> weakReference;
		private ProfileActivity activity;

		public LoadAddressTask(ProfileActivity profileActivity) {
			weakReference = new WeakReference<ProfileActivity>(profileActivity);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			// loadData fills AddressHelper's static lists; if either is still empty afterwards the
			// error text goes into the message's data bundle.
			AddressHelper.loadData(activity);
			if (AddressHelper.getProvinceList().size() == 0 || AddressHelper.getCityMap().size() == 0) {
				msg.getData().putString("errorMsg", "读取地址文件失败");
				msg.what = ProfileHander.LOAD_ADDRESS_ERROR;
			} else {
				msg.what = ProfileHander.LOAD_ADDRESS_SUCCESS;
			}
			activity.profileHander.sendMessage(msg);
		}
	}

	/**
	 * Applies results from the helper threads and from updateProfile to the activity, using the
	 * activity reference captured when it was built.
	 */
	static class ProfileHander extends BaseHandler {
		public static final int UPLOAD_PROFILE_ERROR = 0x0006;
		public static final int UPLOAD_PROFILE_SUCCESS = 0x0005;

		public static final int UPLOAD_AVATAR_SUCCESS = 0x0004;
		public static final int UPLOAD_AVATAR_ERROR = 0x0007;
		public static final int LOAD_ADDRESS_SUCCESS = 0x0008;
		public static final int LOAD_ADDRESS_ERROR = 0x0009;

		private WeakReference<ProfileActivity> weakReference;
		private ProfileActivity activity;

		public ProfileHander(Context context) {
			weakReference = new WeakReference<ProfileActivity>((ProfileActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String errorMsg;
			switch (msg.what) {
			case UPLOAD_AVATAR_ERROR:
				// The wait dialog is hidden and the error text is shown; the save does not
				// continue to the profile update.
				activity.hideWaitDialog();
				errorMsg = bundle.getString("errorMsg");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_AVATAR_SUCCESS:
				// Both returned paths replace the payload's avatar fields, then the update runs
				// while the wait dialog stays open.
				String userAvatar = bundle.getString("userAvatar");
				String userAvatarL = bundle.getString("userAvatarL");
				activity.updateProfileInfo.setUserAvatar(userAvatar);
				activity.updateProfileInfo.setUserAvatarL(userAvatarL);
				activity.updateProfileToService();
				break;
			case 4353:
				activity.hideWaitDialog();
				// The record is kept, copied into the payload and then shown in the form.
				activity.userInfo = (UserInfo) msg.obj;
				activity.fillUpdateProfileInfo(activity.userInfo);
				activity.initWidgetData(activity.updateProfileInfo);
				break;
			case 4098:
				activity.hideWaitDialog();
				Toast.makeText(activity.getApplicationContext(), "获取本地用户信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				activity.hideWaitDialog();
				// The error text comes from the message's data bundle under errorMsg.
				errorMsg = bundle.getString("errorMsg");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 4103:
				activity.hideWaitDialog();
				// Shows the permission dialog with the errorMsg text from the message data.
				activity.showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			case 4354:
				activity.hideWaitDialog();
				Toast.makeText(activity.getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
				// The avatarChanged extra is added to the intent that started this activity and
				// returned as the result before finishing, so the caller refreshes after any change.
				Intent intent = activity.getIntent();
				if (intent != null) {
					intent.putExtra("avatarChanged", activity.mAvatarChanged);
					activity.setResult(RESULT_OK, intent);
				}
				activity.back(null);
				break;
			case LOAD_ADDRESS_SUCCESS:
				// Region data is now loaded, so the selector opens preselected from the current
				// address text.
				String[] addressArray = activity.getAddressArray();
				activity.showAddressChange(AddressHelper.getProvinceList(), AddressHelper.getCityMap(), addressArray[0], addressArray[1]);
				break;
			case LOAD_ADDRESS_ERROR:
				// No wait dialog is shown during the address load, so there is none to hide here.
				errorMsg = bundle.getString("errorMsg");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
