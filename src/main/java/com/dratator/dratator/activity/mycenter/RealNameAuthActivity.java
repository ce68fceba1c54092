/*
 * Lets a doctor submit real-name verification: photos of both sides of an ID card, plus a
 * work-badge photo or a practising-certificate photo, together with the chosen hospital and
 * department. On start it fetches any certificate images the server already holds and shows them
 * in their slots. Tapping one of the four image slots stores the slot in clickPosition and opens a
 * bottom dialog to pick from the camera or gallery. The cropped result comes back through
 * onCropImageResult, which shows the bitmap and keeps the local path for that slot. Submitting
 * uploads those paths with the hospital and department, then reloads the profile to refresh the
 * verified state and closes.
 */
package com.dratator.dratator.activity.mycenter;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.data.CertFilesData;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.RealNameAuthBackData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.PermissionUtils;
import com.dratator.dratator.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实名认证界面
 */
public class RealNameAuthActivity extends PickImageActivity {

    /**
     * Name of a hospital the user typed in, read once from the "hospital_name" preferences in
     * onResume; its level goes into grade and is sent with the upload.
     */
    private String customHospitalName;
    //自定义医院的等级
    private String grade;
    /**
     * Code of a hospital picked from the list, passed to the department picker as the "code"
     * extra.
     */
    private String hospitalCode;
    /**
     * Shared image loader used to show the certificate images already stored on the server.
     */
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
    /**
     * Base name for cropped images; getImageName appends the slot index, so slot 2 gives
     * "chengyi_avatar2.jpg" and each slot keeps its own file.
     */
    public static final String AVATAR_IMAGE_NAME = "chengyi_avatar";
    /**
     * Request codes used by gallery, camera and crop respectively.
     */
    private int SELECT_PICTURE = 1;
    private int SELECT_CAMER = 2;
    private int SELECT_CUT = 3;
    /**
     * Storage permissions requested in setContentView when write access is not yet granted.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private int width;
    /**
     * Last photo file created by camera or SavePicInLocal; only this one is deleted in onDestroy.
     */
    private File tempFile;
    private Uri uritempFile;
    private BaseVolley volley;

    private TextView title,submitData;
    private ImageView leftBtn;
    private ImageView barBottomLine;
    //自定义医院

    private View hospitalSet, officeSet;
    private TextView hospitalName;
    private TextView officeName;
    /**
     * True when the hospital came from the custom-hospital preferences rather than the list. A
     * list pick in onActivityResult resets it, and it is forwarded to the department picker.
     */
    private boolean isCunstom = false;

    private ImageView idCardRightside;
    private ImageView idCardOtherside;

    private ImageView gongpaiImage, permitImage;
    private View contentVew;

    /**
     * Local file paths of the picked images per slot (cardId front, cardIdoutside back, gongpaiImg
     * badge, doctorIdImg certificate), plus the ids of the chosen hospital and department. All are
     * sent by upLoadRealAuthImg; a null path means nothing new was picked for that slot.
     */
    private String cardId, cardIdoutside, gongpaiImg, doctorIdImg, hospitalId, officeCode;
    public static final String IS_CUNSTOM = "is_custom";
    /**
     * Slot being filled: 0 ID front, 1 ID back, 2 badge, 3 certificate. It must be set before the
     * picker opens, because onCropImageResult, setImage and getImageName all read it when the
     * result arrives.
     */
    private int clickPosition;
    private ProgressBar mloading;
    /**
     * Set while an upload is in flight, so another tap on submit only shows a toast. It is cleared
     * when the upload fails.
     */
    private boolean isFilter = false;
    /**
     * City of a listed hospital; cleared together with hospitalId when a custom hospital is
     * chosen, so the upload does not mix the two.
     */
    private String cityCode = null;


    /**
     * Inflates the layout and action bar, then asks for storage access if write permission is
     * missing. The answer to REQUEST_EXTERNAL_STORAGE falls through to the superclass in
     * onRequestPermissionsResult.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_real_auth_name);
        initActionBar();

        // Screen width is only read and logged.
        width = getWindowManager().getDefaultDisplay().getWidth();
        Log.i("RealNameAuthActivity", "width = " + width);
        //获取存储权限
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE
                    ,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void findIDs() {
        mloading = (ProgressBar) findViewById(R.id.loading);
        // Above API 22 a separate spinner drawable is set on the progress bar.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mloading.setIndeterminateDrawable(drawable);
        }
        contentVew = findViewById(R.id.content_container);
        idCardRightside = (ImageView) findViewById(R.id.id_card_right_side);
        idCardOtherside = (ImageView) findViewById(R.id.id_card_other_side);
        gongpaiImage = (ImageView) findViewById(R.id.gongpai_img);
        permitImage = (ImageView) findViewById(R.id.permit_img);
        submitData = (TextView) findViewById(R.id.submit_data);
        // Submit starts disabled; setImage enables it once the required images are shown.
        submitData.setEnabled(false);

        hospitalSet = findViewById(R.id.hospital_set);
        officeSet = findViewById(R.id.office_set);
        hospitalName = (TextView) findViewById(R.id.hospital_id);
        officeName = (TextView) findViewById(R.id.office_id);


    }

    /**
     * Creates the Volley helper before getCertFiles uses it, so these two steps must stay in this
     * order.
     */
    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
        getCertFiles();
    }

    /**
     * Once verified is "1" the form is read-only. No image, picker or submit listeners are
     * attached, and only the content container reacts, with a wait-for-review toast.
     */
    @Override
    public void setListener() {
        //审核状态
        if (!Oranger.getInstance().getVerified().equals("1")) {
            idCardRightside.setOnClickListener(this);
            idCardOtherside.setOnClickListener(this);
            gongpaiImage.setOnClickListener(this);
            permitImage.setOnClickListener(this);
            submitData.setOnClickListener(this);
            hospitalSet.setOnClickListener(this);
            officeSet.setOnClickListener(this);

        } else {
            contentVew.setOnClickListener(this);
        }
    }

    /**
     * Picks up a custom hospital saved under the "hospital_name" preferences. When present it
     * replaces any listed hospital by clearing hospitalId and cityCode. The preferences are
     * cleared synchronously so the same name is not applied again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("hospital_name", MODE_PRIVATE);
        customHospitalName = sp.getString("name", null);
        if (customHospitalName != null) {
            isCunstom = true;
            hospitalId = null;
            cityCode = null;
            hospitalName.setText(customHospitalName);
            grade = sp.getString("grade", null);
            sp.edit().clear().commit();
        }
    }

    /**
     * The hospital and department rows open pickers with request codes EDITHOSPITAL and 100. Each
     * image slot stores its index in clickPosition before showing the source dialog. Submit
     * uploads unless an upload is already running.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hospital_set) {
            Intent intent = new Intent(this, EditHospitalActivity.class);
            startActivityForResult(intent, EDITHOSPITAL);
        } else if (v.getId() == R.id.office_set) {
            Intent intent = new Intent(this, EditMyOfficeActivity.class);
            intent.putExtra("select_office", true);
            intent.putExtra(IS_CUNSTOM, isCunstom);
            intent.putExtra("code", hospitalCode);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.id_card_right_side) {
            clickPosition = 0;
            AvatarDialog dialog = new AvatarDialog(RealNameAuthActivity.this);
            dialog.show();
        } else if (v.getId() == R.id.id_card_other_side) {
            clickPosition = 1;
            AvatarDialog dialog = new AvatarDialog(RealNameAuthActivity.this);
            dialog.show();

        } else if (v.getId() == R.id.gongpai_img) {
            clickPosition = 2;
            AvatarDialog dialog = new AvatarDialog(RealNameAuthActivity.this);
            dialog.show();

        } else if (v.getId() == R.id.permit_img) {
            clickPosition = 3;
            AvatarDialog dialog = new AvatarDialog(RealNameAuthActivity.this);
            dialog.show();

        } else if (v.getId() == R.id.submit_data) {
            if (!isFilter) {
                upLoadRealAuthImg();
            } else {
                Utils.showToast(this, "正在提交", 500);
            }
        } else if (v.getId() == R.id.content_container) {

            Utils.showToast(this, "请等待审核结果", 500);
        }
    }

    //获取认证照片
    private void getCertFiles() {
        // Loads what the server already holds. Unless is_verified is "3", the first department
        // entry fills the hospital name, the second fills the department name, and each non-empty
        // certificate URL is shown in its slot. The spinner is hidden only on success; a failed
        // result shows its message.
        volley.getCertFiles(new BaseVolley.ResponseListener<CertFilesData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REalNameAuthActivity", error.getErrorCode() + ":::" + error.getMessage());
            }

            @Override
            public void onResponse(Result<CertFilesData> result) {
                if (result != null && result.isSuccess()) {
                    // Status "3" skips filling, leaving the views as laid out.
                    if (result.data.certfiles != null && !result.data.is_verified.equals("3")) {
                        if (result.data.department != null && !result.data.department.isEmpty()) {
                            if (result.data.department.get(0) != null && !result.data.department.get(0).equals("")) {
                                hospitalName.setText(result.data.department.get(0));
                            }
                            if (result.data.department.size() > 1) {
                                if (result.data.department.get(1) != null && !result.data.department.get(1).equals(""))
                                    officeName.setText(result.data.department.get(1));
                            }
                        }
                        String idCadRightImageUrl = result.data.certfiles.idcard_front;
                        String idCardOtherImageUrl = result.data.certfiles.idcard_back;
                        String gongpaiImageUrl = result.data.certfiles.cert_type_1;
                        String permitImageUrl = result.data.certfiles.cert_type_2;
                        //大陆
                        if (idCadRightImageUrl != null && !idCadRightImageUrl.equals("")) {
                            displayAvatar(idCadRightImageUrl, idCardRightside);
                        }
                        if (idCardOtherImageUrl != null && !idCardOtherImageUrl.equals("")) {
                            displayAvatar(idCardOtherImageUrl, idCardOtherside);

                        }
                        if (gongpaiImageUrl != null && !gongpaiImageUrl.equals("")) {
                            Log.i("RealNameAuthActivity", result.data.certfiles.cert_type_1);
                            displayAvatar(gongpaiImageUrl, gongpaiImage);

                        }
                        if (permitImageUrl != null && !permitImageUrl.equals("")) {
                            displayAvatar(permitImageUrl, permitImage);
                        }
                    }
                    mloading.setVisibility(View.GONE);
                } else {
                    Toast.makeText(RealNameAuthActivity.this, "获取失败：" + (result != null ? result.msg : ""), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //显示图片
    private void displayAvatar(final String imgUrlPath, final ImageView imageView) {
        // Null or empty URLs are ignored; on load the bitmap is also set directly on the target
        // view. An image shown this way counts as filled in setImage's submit-button check, though
        // it sets no local path.
        if (!TextUtils.isEmpty(imgUrlPath)) {
            mLoader.displayImage(imgUrlPath, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setImageBitmap(loadedImage);

                }
            });
        }
    }

    /**
     * Sets the title, a visible back arrow that finishes the activity, and the bar's bottom
     * divider.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("实名认证");
        leftBtn = (ImageView) findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the cropped file's path; a missing file is ignored. Otherwise the decoded bitmap
     * goes into the current slot and the path is saved into the matching field; for example,
     * clickPosition 3 stores it in doctorIdImg.
     */
    @Override
    protected void onCropImageResult(String path) {
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            setImage(bitmap);
        } else {
            return;
        }
        if (clickPosition == 0) {
            cardId = path;
        } else if (clickPosition == 1) {
            cardIdoutside = path;

        } else if (clickPosition == 2) {
            gongpaiImg = path;
        } else if (clickPosition == 3) {
            doctorIdImg = path;

        }

    }

    /**
     * Output file name for the current slot's crop.
     */
    @Override
    protected String getImageName() {
        return AVATAR_IMAGE_NAME + "" + clickPosition + ".jpg";
    }


    /**
     * Request code for the hospital picker; the department picker uses 100.
     */
    private static final int EDITHOSPITAL = 10000;


    /**
     * A listed hospital clears the custom flag and stores the name, code, city code and id. Its
     * grade extra is only logged, so grade keeps its earlier value. A department result stores its
     * name and code. data is read without a null check, so both pickers must return extras
     * together with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDITHOSPITAL && resultCode == RESULT_OK) {
            isCunstom = false;
            hospitalName.setText(data.getExtras().getString("name"));
            Log.i("RealNameAuthActivity", data.getExtras().getString("grade"));
            hospitalCode = data.getExtras().getString("code");
            cityCode = data.getExtras().getString("city_code");
            hospitalId = data.getExtras().getString("hospital_id");

        }


        if (requestCode == 100 && resultCode == RESULT_OK) {
            officeName.setText(data.getExtras().getString("office_name"));
            officeCode = data.getExtras().getString("office_code");
        }
    }

    /*
    * 从相册获取
    */
    public void gallery(View view) {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Opens the system picker for any image type; the result comes back under SELECT_PICTURE.
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /*
    * 从相机获取
    */
    public void camera() {
        // When the storage card is available, the photo is written to a new timestamped file in
        // external storage and kept in tempFile. Otherwise no output file is passed to the camera
        // app.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Utils.isSdCardAvailable()) {
            tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, SELECT_CAMER);
    }

    /*
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        // Produces "IMG" followed by 14 digits from year to second, then ".jpg", so two photos
        // taken in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'yyyyMMddHHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    /**
     * Asks a crop activity for a square 320 by 320 JPEG with face detection off, returned as data
     * under SELECT_CUT. A null uri does nothing.
     */
    private void crop(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_CUT);
    }


    /*
     * 获取原图
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        // Decodes the full image behind the uri; any failure is logged with the uri and returns
        // null.
        try {
            // 读取uri所在的图片
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    this.getContentResolver(), uri);
            return bitmap;
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
            return null;
        }
    }

    // 保存图片
    private void SavePicInLocal(Bitmap bitmap) {
        // Writes the bitmap as PNG into a new timestamped file in external storage, replacing
        // tempFile. Errors are only printed, and each stream is closed on its own in finally, so
        // one failing close does not skip the rest.
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        byte[] buffer;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            buffer = baos.toByteArray();
            //存储卡临时目录
            tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Shows the bitmap in the slot given by clickPosition, then updates submit. It is enabled only
     * when both ID sides and at least one of the badge or certificate views hold a drawable. For
     * example, front, back and certificate enable it; front and back alone keep it grey.
     */
    private void setImage(Bitmap bitmap) {
        if (clickPosition == 0) {
            idCardRightside.setImageBitmap(bitmap);
        } else if (clickPosition == 1) {
            idCardOtherside.setImageBitmap(bitmap);

        } else if (clickPosition == 2) {
            gongpaiImage.setImageBitmap(bitmap);
        } else if (clickPosition == 3) {
            permitImage.setImageBitmap(bitmap);
        }
        //按钮置灰
        if (idCardRightside.getDrawable() != null && idCardOtherside.getDrawable() != null) {
            if (gongpaiImage.getDrawable() != null || permitImage.getDrawable() != null) {
                submitData.setEnabled(true);
                submitData.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg_ok));
                submitData.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                submitData.setEnabled(false);
                submitData.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
                submitData.setTextColor(getResources().getColor(R.color.color_A1A1A1));
            }
        } else {
            submitData.setEnabled(false);
            submitData.setBackground(getResources().getDrawable(R.drawable.reset_pwd_ok_btn_bg));
            submitData.setTextColor(getResources().getColor(R.color.color_A1A1A1));
        }

    }

    /**
     * Code 7 is the camera request from the source dialog: on grant the camera pick starts,
     * otherwise a toast reports the denial. The check asks the package manager with the app's
     * package name rather than reading grantResults. Other codes, including storage, go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7: {
                PackageManager localPackageManager = this.getPackageManager();
                boolean permission = (localPackageManager.checkPermission(
                        Manifest.permission.CAMERA, "com.dratator.dratator") == PackageManager.PERMISSION_GRANTED);
                if (permission) {
                    pickFromCamera();
                } else {
                    Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //上传实名认证
    private void upLoadRealAuthImg() {
        // Checks local paths in order (front, back, then badge or certificate) and stops at the
        // first missing one with a toast. It then marks the upload as running and sends the
        // location fields, the trimmed displayed names and all four paths.
        if (cardId == null) {
            Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cardIdoutside == null) {
            Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
            return;
        }
        // Either of the two work documents is enough.
        if (gongpaiImg == null && doctorIdImg == null) {
            Toast.makeText(this, "请上传手持工牌照或医师执业证书", Toast.LENGTH_SHORT).show();
            return;
        }
        isFilter = true;
        volley.uploadRealAuthNameImg(cityCode, hospitalId, hospitalName.getText().toString().trim(), officeCode, officeName.getText().toString().trim(), grade, cardId, cardIdoutside, gongpaiImg, doctorIdImg, new BaseVolley.ResponseListener<RealNameAuthBackData[]>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFilter = false;
                Utils.showToast(RealNameAuthActivity.this, error.getMessage(), 1000);
                Log.e("RealNameAuthAcitivty", String.valueOf(error.getMessage()));
            }

            @Override
            public void onResponse(Result<RealNameAuthBackData[]> response) {
                // Success leaves isFilter set, so no new submission can start before getData
                // closes the screen.
                if (response != null && response.isSuccess()) {
                    Utils.showToast(RealNameAuthActivity.this, "提交成功", 1000);
                    getData();
                } else {
                    isFilter = false;
                    Utils.showToast(RealNameAuthActivity.this, "提交失败：" + (response != null ? response.msg : ""), 1000);
                }
            }
        });
    }

    /**
     * Reloads the profile after a successful submit, stores the new verified state and closes. On
     * error nothing happens and isFilter stays set, so later taps only show the submitting toast.
     */
    private void getData() {
        volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
            @Override
            public void onResponse(Result<DoctorDetailData> response) {
                if (response != null && response.isSuccess()) {
                    Oranger.getInstance().setVerified(response.data.is_verified);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }

    /**
     * Turns a uri into a file path. No scheme or the file scheme gives the uri's path; the content
     * scheme reads the DATA column of the first row. Any other scheme, or an empty query, gives
     * null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Deletes the last temporary photo file, if one was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tempFile != null) {
            try {
                tempFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Bottom sheet offering camera, gallery or cancel for the current slot.
     */
    private class AvatarDialog extends Dialog implements View.OnClickListener {
        private View mFromCamera;
        private View mFromGallery;
        private View mCancel;

        /**
         * Uses a transparent style, closes on an outside touch, animates with the dialog window
         * style and spans the full width at the bottom.
         */
        public AvatarDialog(Context context) {
            super(context, R.style.transparentDialog);
            this.setCanceledOnTouchOutside(true);
            this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            this.setContentView(R.layout.dialog_avatar);
            this.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(lp);
            initWidgets();
        }

        private void initWidgets() {

            mFromCamera = this.findViewById(R.id.from_camera);
            mFromGallery = this.findViewById(R.id.from_gallery);
            mCancel = this.findViewById(R.id.cancel);

            mFromGallery.setOnClickListener(this);
            mFromCamera.setOnClickListener(this);
            mCancel.setOnClickListener(this);

        }

        /**
         * The camera starts right away only if the permission check with code 7 passes; otherwise
         * onRequestPermissionsResult starts it after a grant. The dialog is dismissed on every
         * choice.
         */
        @Override
        public void onClick(View v) {
            if (v == mFromCamera) {
                if (PermissionUtils.isCameraPermission(RealNameAuthActivity.this, 7)) {
                    pickFromCamera();
                }
                dismiss();
                return;
            }
            if (v == mFromGallery) {
                pickFromGallery();
                dismiss();
                return;
            }
            if (v == mCancel) {
                dismiss();
                return;
            }

        }
    }
}
