/*
 * Runs the personal-profile screen. It fills the views from the DoctorDetailData passed in the
 * intent and re-fetches the profile on every resume to refresh the verification state. It opens
 * editor screens for name, sex, office and introduction with request codes 300, 500, 200 and 600,
 * and writes their results back into the views in onActivityResult. Avatar changes go through a
 * bottom dialog, permission callbacks and the inherited picker; the cropped file is then uploaded.
 * Logout and account deletion both clear stored user data and restart at LoginActivity. The
 * activity-wide state is mUser, volley and tempFile.
 */
package com.dratator.dratator.activity.mycenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.Const;
import com.dratator.dratator.LocalConfig;
import com.dratator.dratator.MainActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.data.ZhuxiaoResultData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ACache;
import com.dratator.dratator.utils.FileUtil;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.PermissionUtils;
import com.dratator.dratator.utils.Preferences;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.ZhuxiaoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 个人信息
 */
public class MyInfoActivity extends PickImageActivity {
	
	/**
	 * Clickable rows: setListener registers each one with this activity, and onClick dispatches on
	 * the view id.
	 */
	private View headerSet;
	private TextView isRealNameText, no_real_auth_warn_id, isSetBankcardText;
	private ImageView headerImage;
	private View userNameSet;
	private View userSexSet;
	private TextView nameText;
	private TextView sexText;
	private View titlePositionSet;
	private TextView titlePositionText;
	private ArrayList<String> department;
	private String grade;
	private TextView phoneText;
	
	private View personIntroduce;
	private TextView gerenjianjieText;

    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
	
	private View passwrodSet;
	private View accountLogoff;
	private TextView exitBtn;
	
	private TextView title;
	private ImageView leftBtn;
	public static final String SELECT_OFFICE = "select_office";
	public static final String IS_INTENT_PHONE = "intent_phone";
	
	/**
	 * Profile received as the "user" extra in initData. It may be null, so the name and
	 * introduction rows check it before opening their editors. Its name is updated from the name
	 * editor's result.
	 */
	private DoctorDetailData mUser;
	private BaseVolley volley;
	private Bitmap bmp;
	/**
	 * Last image file created by camera or SavePicInLocal; onDestroy deletes it.
	 */
	private File tempFile;
	
	/**
	 * Request codes for the gallery, camera and crop intents. They differ from the editor codes
	 * 200/300/500/600 and the permission codes 7/8, so each result can be routed by its code.
	 */
	private int SELECT_PICTURE = 1;
	private int SELECT_CAMER = 2;
	private int SELECT_CUT = 3;

	private ACache mCache;
    private ProgressBar progressBar;
    /**
     * Created at field initialisation with this activity. Account deletion calls DeleteFolder on
     * it.
     */
    private FileUtil fileUtil = new FileUtil(this);
	private final static String TAG = "MyInfoActivity";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_myinfo);
		// Must run after the layout is set, because it looks up the action bar views in that
		// layout.
		initActionBar();
		mCache = ACache.get(this);
	}

	@Override
	public void findIDs() {
		volley = BaseVolley.getInstance(this);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // On API 23 and above (SDK_INT > 22), the spinner gets a separate indeterminate drawable.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable loading = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            progressBar.setIndeterminateDrawable(loading);
        }

		headerSet = findViewById(R.id.header_set);
		headerImage = (ImageView) findViewById(R.id.header_id);
		userNameSet = findViewById(R.id.user_name_set);
		userSexSet = findViewById(R.id.user_sex_set);
		titlePositionSet = findViewById(R.id.title_position_set);

		personIntroduce = findViewById(R.id.person_introduce);

		passwrodSet = findViewById(R.id.password_set);
		accountLogoff = findViewById(R.id.account_logoff);
		exitBtn = (TextView) findViewById(R.id.exit_btn);

		nameText = (TextView) findViewById(R.id.name_id);
		sexText = (TextView) findViewById(R.id.sex_id);
		titlePositionText = (TextView) findViewById(R.id.position_id);
		phoneText = (TextView) findViewById(R.id.phone_text);

		gerenjianjieText = (TextView) findViewById(R.id.m_gerenjianjie);
		isRealNameText = (TextView) findViewById(R.id.is_real_name_text);
		no_real_auth_warn_id = (TextView) findViewById(R.id.no_real_auth_warn_id);
	}

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
            @Override
            public void onResponse(Result<DoctorDetailData> responseData) {
                if (responseData != null && responseData.isSuccess()) {
                    // Only a null or empty is_verified switches the label to unverified and shows
                    // the warning. Any other value leaves the text from the layout.
                    if (responseData.data.is_verified == null || responseData.data.is_verified.equals("")) {
                        isRealNameText.setText(getResources().getString(R.string.wei_renzheng));
                        no_real_auth_warn_id.setVisibility(View.VISIBLE);
                    }
                    // The spinner is hidden only in the success branch. A failed result or
                    // onErrorResponse leaves it visible.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
	public void initData() {
		// Requires the starting intent to carry extras. A null "user" leaves every view at its
		// layout default.
		mUser = (DoctorDetailData) getIntent().getExtras().getSerializable("user");
        if (mUser != null) {
            department = mUser.department;
            final String defaultUrl = Const.ServerUrl.Base_url + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
            String have_http = Utils.AvatarHaveHttp(mUser.avatar);
            if (StringUtils.isNotEmptyWithTrim(mUser.avatar)) {
                GlideLoadUtils.getInstance().glideCircleLoad(this, Utils.AvatarHaveHttp(have_http), headerImage);
            } else {
                GlideLoadUtils.getInstance().glideCircleLoad(this, Utils.AvatarHaveHttp(have_http), headerImage);
            }
            nameText.setText(mUser.name);
            // "0" maps to the male string and "1" to the female string; any other value leaves the
            // sex text unchanged.
            if (mUser.sex != null) {
                if (mUser.sex.equals("0")) {
                    sexText.setText(getResources().getString(R.string.man));
                } else if (mUser.sex.equals("1")) {
                    sexText.setText(getResources().getString(R.string.woman));
                }
            }
            phoneText.setText(mUser.mobile);
            // The introduction and the title overwrite the layout text only when they are
            // non-empty.
            if (mUser.comment != null && !mUser.comment.equals("")) {
                gerenjianjieText.setText(mUser.comment);
            }
            if (mUser.grade != null && !mUser.grade.equals("")) {
                titlePositionText.setText(mUser.grade);
            }
        }
	}

	@Override
	public void setListener() {
		headerSet.setOnClickListener(this);
		userNameSet.setOnClickListener(this);
		userSexSet.setOnClickListener(this);
		titlePositionSet.setOnClickListener(this);

		personIntroduce.setOnClickListener(this);

		passwrodSet.setOnClickListener(this);
		accountLogoff.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	private void initActionBar() {
		title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.geren_xinxi));
		leftBtn = (ImageView) findViewById(R.id.bar_left_image);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_set:
			new AvatarDialog(this).show();
			break;
		case R.id.user_name_set:
            if (mUser != null) {
                Intent intent = new Intent(this, EditNameActivity.class);
                // Passes false under IS_INTENT_PHONE and the current name as "oldname". The result
                // returns under request code 300.
                intent.putExtra(IS_INTENT_PHONE, false);
                intent.putExtra("oldname", mUser.name);
                startActivityForResult(intent, 300);
            }
			break;
		case R.id.user_sex_set: {
            Intent intent = new Intent(this, EditSexActivity.class);
            // Sends the displayed, trimmed sex label rather than the raw code from mUser.
            intent.putExtra("sex", sexText.getText().toString().trim());
			startActivityForResult(intent, 500);
			break;
		}
		case R.id.title_position_set: {
			Intent intent = new Intent(this, EditMyOfficeActivity.class);
			// Passes false under SELECT_OFFICE. The chosen office name comes back as "office_name"
			// under code 200.
			intent.putExtra(SELECT_OFFICE, false);
			startActivityForResult(intent, 200);
			break;
		}

		case R.id.person_introduce:
            if (mUser != null) {
                Intent intent = new Intent(this, PersonIntroduce.class);
                intent.putExtra("comment", gerenjianjieText.getText().toString().trim());
                startActivityForResult(intent, 600);
            }
			break;

		case R.id.password_set:
			startActivity(new Intent(MyInfoActivity.this, ResetLoginPassword.class));
			break;

		case R.id.account_logoff:
            ZhuxiaoDialog.Builder builder = new ZhuxiaoDialog.Builder(this);
            builder.setMessage("注销用户后，您的账号数据将会被删除，无法登陆，是否确定注销？");
            builder.setTitle("");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming sends the account-deletion request. Cancel only closes the
                    // dialog.
                    volley.zhuxiaoZhanghao(new BaseVolley.ResponseListener<ZhuxiaoResultData>() {
                        @Override
                        public void onResponse(Result<ZhuxiaoResultData> responseData) {
                            Log.e(TAG, "onResponse: " + responseData.serverCode);
                            // Success needs both serverCode 200 and data.state true; anything else
                            // shows the failure toast. A network error is only logged.
                            if (responseData.serverCode == 200 && responseData.data.state) {
                                Toast.makeText(MyInfoActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                                // Clears stored user info, logs out of Oranger, resets the latest
                                // IM user and deletes the local folder before going to login.
                                Preferences.clearUserInfo();
                                Oranger.getInstance().logout();
                                LocalConfig.resetLatestIMUser();
                                fileUtil.DeleteFolder();
                                Intent i = new Intent(MyInfoActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every existing activity, so
                                // Back cannot return to this profile.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                MyInfoActivity.this.finish();
                            } else {
                                Toast.makeText(MyInfoActivity.this, "注销失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        }
                    });
                    // Dismissed right after the request is issued, without waiting for its
                    // response.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Showing a dialog for a finishing activity can fail with a window token error, so the
            // dialog is skipped in that case.
            if(!this.isFinishing())
                builder.create().show();
			break;

		case R.id.exit_btn:
            showLogoutDialog();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
        // The confirming button calls forceLogout; cancel just dismisses.
        new AlertDialog
                .Builder(MyInfoActivity.this)
                .setTitle(R.string.logout)
                .setMessage(getString(R.string.logout_confirm))
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forceLogout();
                    }


                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
	}

	public void forceLogout() {
        // Does nothing once the activity is finishing, so a late dialog click cannot launch login
        // a second time.
        if (MyInfoActivity.this.isFinishing()) {
            return;
        }
        authLogout();
	}

	/**
	 * Finishes MainActivity when its static instance is set. It then resets user preferences,
	 * Oranger and the IM user, starts LoginActivity in a cleared task and finishes this screen.
	 * The MainActivity check is repeated at the end.
	 */
	public void authLogout() {
		if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
		Preferences.resetUserInfo();
        Oranger.getInstance().logout();
        LocalConfig.resetLatestIMUser();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
	}

	@Override
	protected void onCropImageResult(String path) {
		// Receives the cropped image path from the inherited picker. A path with no file on disk
		// is ignored.
		Log.e(TAG, "onCropImageResult: " + path );
		File file = new File(path);
		if (!file.exists()) {
            return;
        }
		// Uploads the avatar. On success it shows a toast, redraws the circular avatar from the
		// returned URL and stores that URL in Preferences. On failure it toasts with the server
		// message or the Volley error.
		volley.uploadAvatar(path, new BaseVolley.ResponseListener<User>() {
			@Override
			@SuppressLint("NewApi")
			public void onResponse(Result<User> responseData) {
				if (responseData != null && responseData.isSuccess()) {
                    Toast.makeText(MyInfoActivity.this, getResources().getString(R.string.xiugai_chenggong), Toast.LENGTH_SHORT).show();
                    // isDestroyed needs API 17, hence the lint suppression. The image is not
                    // loaded into a destroyed activity, but the preference is still updated.
                    if (!isDestroyed()) {
                        GlideLoadUtils.getInstance().glideCircleLoad(MyInfoActivity.this, Utils.AvatarHaveHttp(responseData.data.avatar), headerImage);
                    }
                    Preferences.updateAvatar(Utils.AvatarHaveHttp(responseData.data.avatar));
				} else {
					Toast.makeText(MyInfoActivity.this, getResources().getString(R.string.xiugai_shibai) + responseData.msg,Toast.LENGTH_SHORT).show();
					Log.e(TAG, "onResponse: " + responseData.msg );
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyInfoActivity.this, getResources().getString(R.string.xiugai_shibai) + error.getMessage(),Toast.LENGTH_SHORT).show();
                Log.i(TAG, "修改失败---" + error.getMessage());
            }
		});
        // Stores the local path as soon as uploadAvatar returns. A successful response later
        // replaces it with the server URL.
        Preferences.updateAvatar(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Each editor code has its own result extra: office_name (200), user_name (300), user_sex
        // (500) and content (600). Nothing is applied unless the result is RESULT_OK.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                titlePositionText.setText(intent.getExtras().getString("office_name"));
            }
        } else if (requestCode == 300) { //修改用户名
            if (resultCode == RESULT_OK) {
                nameText.setText(intent.getExtras().getString("user_name"));
                // Keeps mUser.name in step with the view, so the next name edit sends the new
                // value as "oldname".
                mUser.name = intent.getExtras().getString("user_name");
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                sexText.setText(intent.getExtras().getString("user_sex"));
            }
        } else if (requestCode == 600) {  //个人介绍
            if (resultCode == RESULT_OK) {
                gerenjianjieText.setText(intent.getExtras().getString("content"));
            }
        }
	}

	/** 从相册中取图片 */
	public void gallery(View view) {
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setType("image/*");
		startActivityForResult(it, SELECT_PICTURE);
	}

	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT is set only when an SD card is available. The photo then goes to a
		// timestamped file in external storage, whose parent directory is created if missing.
		if (Utils.isSdCardAvailable()) {
			tempFile = new File(Environment
					.getExternalStorageDirectory(), getPhotoFileName());
			if (!tempFile.getParentFile().exists())
				tempFile.getParentFile().mkdirs();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		startActivityForResult(intent, SELECT_CAMER);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Quoting IMG makes it a literal prefix, followed by 14 digits (year through second) and
		// ".jpg". Two captures within the same second therefore get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 裁剪图片
	 */
	private void crop(Uri uri) {
		// Asks the system crop action for a 1:1 crop scaled to 250×250 JPEG. return-data true asks
		// for the bitmap in the result extras, which arrive under SELECT_CUT (3).
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 指定要剪裁的图片的uri及类型
		intent.setDataAndType(uri, "image/*");
		// 指定可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// 剪裁图片的输出格式
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);

		startActivityForResult(intent, SELECT_CUT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Codes 7 and 8 match those passed to PermissionUtils in AvatarDialog. Each one re-checks
		// the permission through PackageManager for the fixed package name instead of reading
		// grantResults.
		boolean isGranted;
		switch (requestCode) {
		case 7: { // For camera
			isGranted = getPackageManager().checkPermission(
					Manifest.permission.CAMERA, "com.dratator.dratator") == PackageManager.PERMISSION_GRANTED;
			if (isGranted) {
				pickFromCamera();
			} else {
				Toast.makeText(this, getResources().getString(R.string.paizhao_quanxian_jujue), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 8: { // For album
			isGranted = getPackageManager().checkPermission(
					Manifest.permission.CAMERA, "com.dratator.dratator") == PackageManager.PERMISSION_GRANTED;
			if (isGranted) {
				pickFromGallery();
			} else {
				Toast.makeText(this, getResources().getString(R.string.xiangce_quanxian_jujue), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			// Codes other than 7 and 8 go to the parent class.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	/**
	 * 保存bitmap到本地
	 */
	private void SavePicInLocal(Bitmap bmp) {
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream outputStream2 = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output. The bytes are
			// written to a new timestamped file, which replaces tempFile.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			tempFile = new File(Environment.getExternalStorageDirectory(),
					getPhotoFileName());
			if (!tempFile.getParentFile().exists())
				tempFile.getParentFile().mkdirs();
			outputStream2 = new FileOutputStream(tempFile);
			bos = new BufferedOutputStream(outputStream2);
			bos.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try block, so an exception from one close does not
			// stop the others from closing.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (outputStream2 != null) {
				try {
					outputStream2.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Avatar source chooser: a full-width sheet anchored to the bottom of the screen, with camera,
	 * gallery and cancel options.
	 */
	private class AvatarDialog extends Dialog implements View.OnClickListener {
		private View mFromCamera;
		private View mFromGallery;
		private View mCancel;

		public AvatarDialog(Context context) {
			super(context, R.style.transparentDialog);
			setCanceledOnTouchOutside(true);
			// Window animation, gravity and width are set on this dialog's own window before
			// initWidgets looks up its views.
			getWindow().setWindowAnimations(R.style.dialogWindowAnim);

			setContentView(R.layout.dialog_avatar);
			getWindow().setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
			initWidgets();
		}

		private void initWidgets() {
			mFromCamera = findViewById(R.id.from_camera);
			mFromGallery = findViewById(R.id.from_gallery);
			mCancel = findViewById(R.id.cancel);

			mFromGallery.setOnClickListener(this);
			mFromCamera.setOnClickListener(this);
			mCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == mFromCamera) {
				// When PermissionUtils returns true, the picker starts at once. Otherwise the same
				// code (7 for camera, 8 for gallery) is handled later in
				// onRequestPermissionsResult. The dialog is dismissed in both cases.
				if (PermissionUtils.isCameraPermission(MyInfoActivity.this, 7)) {
					pickFromCamera();
                }
				dismiss();
			} else if (v == mFromGallery) {
                if (PermissionUtils
						.isCameraPermission(
								MyInfoActivity.this, 8)) {
					pickFromGallery();
                }
				dismiss();
			} else if (v == mCancel) {
				dismiss();
			}
		}
	}

	/**
	 * Returned through getImageName, which lets the inherited picker name the avatar image file.
	 */
	public static final String AVATAR_IMAGE_NAME = "chengyi_avatar.jpg";

	@Override
	protected String getImageName() {
		return AVATAR_IMAGE_NAME;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes whichever temp file was created last. Earlier files replaced in tempFile are not
		// tracked.
		if (tempFile != null) {
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void checkError(VolleyError error) {
		// Only delegates to the parent's Volley error handling.
		super.checkError(error);
	}

}
