/*
 * Shows one paient's profile and lets the user act on it. initData fills the static fields and
 * sets the button states from intent extras, and onStart fetches the rest of the profile by
 * paient_uuid on every start. onClick sends each tap to editing, reports, binding, unbinding,
 * dialling, medication records or monitoring. It uses two ids: paient_uuid loads and edits the
 * profile, while paient_uid drives binding and the other screens. status, order_id and tel are
 * shared state that later taps depend on.
 */
package com.dratator.dratator.activity.mypaient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.myPaientProfileData;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.GlideLoadUtils;
import com.dratator.dratator.utils.ImageLoaderCreateor;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用于我的人群显示资料点击编辑
 */

public class MyPaientProfileShow extends BaseActivity {
    private TextView title;
    private TextView rightText;
    private ImageView barLeftImage;
    private ImageView barBottomLine;
    private ImageView pHeaderView;
    private TextView zhuanshuIconText;
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView paient_id;
    private TextView tv_mypaient_patcode;
    private TextView heightText;
    private TextView weightText;
    private TextView phoneText;
    private TextView sendMessageBtn;
    private TextView lookReportBtn;
    private TextView deleteBtn;
    private TextView suoshuFenzuText;
    private TextView iscdsText;
    //长期用药记录
    private TextView yongyaojiluText;
    private TextView chenkdraw_btn, yuanchengjianhu;

    private BaseVolley volley;
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalIimageLoader();
    /**
     * Comes from the intent extra of the same name. It is the key for the profile fetch in onStart
     * and is passed on to the edit screen.
     */
    private String paient_uuid;
    private String im_username;
    private String uname;
    /**
     * Comes from the intent. It is passed to bindPaient and to the edit, report-drawing,
     * report-list, medication and monitoring screens, and travels under the keys "uuid" and "uid"
     * where those screens expect them.
     */
    private String paient_uid;
    /**
     * Stays null until a successful profile response in onStart sets it. The dial button reads it
     * from here.
     */
    private String tel;
    /**
     * Binding state from the intent. Null means not yet related, "0" means a bind request waiting
     * for agreement, and "1" means already bound. initData relabels the buttons from it and
     * onClick chooses the action from it.
     */
    private String status;
    /**
     * Only the unbind request uses this, so unbinding works on this order and not on the paient
     * id.
     */
    private String order_id;
    private String groupId;
    private String groupName;
    private String iscds, idnumber, patcode;
    private String paientname, paientavatar;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_mypaientfile_show);
        initActionBar();
    }
    /**
     * The bar's right text is wired to this activity as its listener, so the edit tap reaches
     * onClick through the bar_right_text id. The back image just finishes. chenkdraw_btn and
     * yuanchengjianhu are looked up here rather than in findIDs, so initData and setListener need
     * this to have run first.
     */
    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.paient_message));
        rightText = (TextView) findViewById(R.id.bar_right_text);
        rightText.setText(getResources().getString(R.string.bianji));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
        chenkdraw_btn = (TextView) findViewById(R.id.chenkdraw_btn);
        yuanchengjianhu = (TextView) findViewById(R.id.yuanchengjianhu);
    }

    @Override
    public void findIDs() {
        volley = BaseVolley.getInstance(this);
        pHeaderView = (ImageView) findViewById(R.id.iv_mypaient_img);
        nameText = (TextView) findViewById(R.id.tv_mypaient_name);
        zhuanshuIconText = (TextView) findViewById(R.id.zhuanshu_icon);
        sexText = (TextView) findViewById(R.id.tv_mypaient_sex);
        birthdayText = (TextView) findViewById(R.id.paient_birthday);
        paient_id = (TextView) findViewById(R.id.paient_id);//身份证号
        tv_mypaient_patcode = (TextView) findViewById(R.id.tv_mypaient_patcode);//自动编码
        heightText = (TextView) findViewById(R.id.paient_height);
        weightText = (TextView) findViewById(R.id.paient_weight);
        phoneText = (TextView) findViewById(R.id.paient_phone);
        sendMessageBtn = (TextView) findViewById(R.id.send_message_btn);
        lookReportBtn = (TextView) findViewById(R.id.submit_id);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        suoshuFenzuText = (TextView) findViewById(R.id.suoshufenzu);
        iscdsText = (TextView) findViewById(R.id.iscds);
        yongyaojiluText = (TextView) findViewById(R.id.yongyaojilu_btn);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        paient_uuid = intent.getStringExtra("paient_uuid");
        im_username = intent.getStringExtra("im_username");
        uname = intent.getStringExtra("uname");
        paient_uid = intent.getStringExtra("paient_uid");
        order_id = intent.getStringExtra("order_id");
        status = intent.getStringExtra("status");
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
        iscds = intent.getStringExtra("iscds");
        idnumber = intent.getStringExtra("idnumber");
        patcode = intent.getStringExtra("patcode");

        //身份证号
        if (StringUtils.isNotEmptyWithTrim(idnumber) && !idnumber.equals("0")) {
            paient_id.setText(idnumber);
        }
        //自动编码
        if (StringUtils.isNotEmptyWithTrim(patcode)) {
            tv_mypaient_patcode.setText(patcode);
        }
        //所属分组
        if (StringUtils.isNotEmptyWithTrim(groupName)) {
            suoshuFenzuText.setText(groupName);
        } else {
            suoshuFenzuText.setText(getResources().getString(R.string.moren_fenzu));
        }
        //是否CDS
        if ("1".equals(iscds)) {
            iscdsText.setText(getResources().getString(R.string.yes));
            chenkdraw_btn.setVisibility(View.GONE);
        } else {
            iscdsText.setText(getResources().getString(R.string.no));
            chenkdraw_btn.setVisibility(View.GONE);

        }
        // With no status the call button and the unbind button are hidden and the report button is
        // relabelled as add. With "0" the same two buttons become agree and disagree. Any other
        // value, "1" included, keeps the layout's default labels.
        if (status == null) {// 没有获取到status
            sendMessageBtn.setVisibility(View.GONE);//不显示拨打电话的按钮
            lookReportBtn.setText(getResources().getString(R.string.add));//查看报告变成添加
            deleteBtn.setVisibility(View.GONE);//隐藏解绑按钮

        } else if (status.equals("0")) {
            sendMessageBtn.setVisibility(View.GONE);
            lookReportBtn.setText(getResources().getString(R.string.agree));//同意绑定
            deleteBtn.setText(getResources().getString(R.string.no_agree));//不同意绑定

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        volley.getMyPaientProfile(paient_uuid, new BaseVolley.ResponseListener<myPaientProfileData>() {

            @Override
            public void onResponse(Result<myPaientProfileData> result) {
                // Both a non-null body and a success flag are required. Otherwise nothing changes
                // and tel stays as it was.
                if (result.data != null && result.isSuccess()) {
                    paientname = result.data.nickname;
                    paientavatar = result.data.avatar;
                    GlideLoadUtils.getInstance().glideCircleLoad(MyPaientProfileShow.this, Utils.AvatarHaveHttp(result.data.avatar), pHeaderView);
                    nameText.setText(result.data.nickname);
                    // Only sex "1" shows the woman string; every other value, null included, shows
                    // man.
                    if ("1".equals(result.data.sex)) {
                        sexText.setText(getResources().getString(R.string.woman));
                    } else {
                        sexText.setText(getResources().getString(R.string.man));
                    }
                    String birthday = result.data.birthday;
                    if (StringUtils.isEmptyWithTrim(birthday)) {
                        birthdayText.setText("");
                    } else {
                        // Slashes are normalised to dashes before the year is read. For example
                        // "1985/03/02" becomes "1985-03-02", whose year 1985 passes the check and
                        // is shown, while "1899-01-01" is blanked as a placeholder year.
                        if (birthday.contains("/")) {
                            birthday = birthday.replace("/", "-");
                        }
                        int l = Integer.parseInt(birthday.split("-")[0]);
                        if (l < 1900) {
                            birthdayText.setText("");
                        } else {
                            birthdayText.setText(birthday);
                        }
                    }
                    heightText.setText(result.data.height + "cm");
                    weightText.setText(result.data.weight + "kg");
                    // Kept for callPhone, which reads the number from this field rather than from
                    // the TextView.
                    tel = result.data.telephone;
                    phoneText.setText(result.data.telephone);

                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // Network failures only show the error text; the previous view contents stay.
                Toast.makeText(MyPaientProfileShow.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void setListener() {
        sendMessageBtn.setOnClickListener(this);
        lookReportBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        chenkdraw_btn.setOnClickListener(this);
        yongyaojiluText.setOnClickListener(this);
        yuanchengjianhu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. The edit text in the bar and every button from setListener
        // share this one handler.
        if (v.getId() == R.id.send_message_btn) {//拨打电话
            callPhone(tel);
        } else if (v.getId() == R.id.bar_right_text) {//修改信息
            // Forwards the same extras this screen received. It uses request code 3, and
            // onActivityResult reacts to the outcome of this request.
            Intent intent = new Intent(this, MyPaientProfile.class);
            intent.putExtra("paient_uuid", paient_uuid);
            intent.putExtra("paient_uid", paient_uid);
            intent.putExtra("groupName", groupName);
            intent.putExtra("groupId", groupId);
            intent.putExtra("iscds", iscds);
            intent.putExtra("idnumber", idnumber);
            intent.putExtra("patcode", patcode);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.chenkdraw_btn) {//查看画像报告点击跳转到画像报告页面
            // Name, sex and birthday are read back from the TextViews, so they hold whatever
            // onStart last displayed, or the layout defaults before it returns. The avatar goes
            // under the key "avatr".
            Intent intent = new Intent(this, MyReportDraw.class);
            intent.putExtra("name", nameText.getText().toString());
            intent.putExtra("sex", sexText.getText().toString());
            intent.putExtra("paient_uid", paient_uid);
            intent.putExtra("age", birthdayText.getText().toString());
            intent.putExtra("avatr", paientavatar);
            startActivity(intent);
        } else if (v.getId() == R.id.submit_id) {//提交按钮
            // Status "1" opens the report list and "0" asks to confirm the bind. Any other status,
            // null included, does nothing here.
            if (StringUtils.isNotEmptyWithTrim(status) && status.equals("1")) {//已经绑定进入历史报告
                Intent intent = new Intent(this, ReportAllActivity.class);
                intent.putExtra("uuid", paient_uid);
                intent.putExtra("im_username", im_username);
                intent.putExtra("uname", uname);
                startActivity(intent);
            } else if (StringUtils.isNotEmptyWithTrim(status) && status.equals("0")) {//同意绑定
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.confirm_agree_bangding));
                builder.setTitle(getResources().getString(R.string.message));
                builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends up equal to groupId in every case, null included, so bindPaient
                        // receives the group passed in through the intent.
                        String groupIdStrings = null;
                        if (groupId != null) {
                            groupIdStrings = groupId;
                        }
                        volley.bindPaient(paient_uid, groupIdStrings, new BaseVolley.ResponseListener<Void>() {
                            @Override
                            public void onResponse(Result<Void> result) {
                                // A response that is not a success shows nothing and keeps the
                                // screen open; only transport errors reach onErrorResponse.
                                if (result.isSuccess()) {
                                    Utils.showToast(MyPaientProfileShow.this, result.msg, 1000);
                                    finish();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                Utils.showToast(MyPaientProfileShow.this, e.getMessage(), 1000);
                            }
                        });
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();

            }
        } else if (v.getId() == R.id.delete_btn) {//解绑按钮
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.confirm_jiebang));
            builder.setTitle(getResources().getString(R.string.message));
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unbinding is keyed by order_id from the intent, not by either paient id.
                    volley.unbindPaient(order_id, new BaseVolley.ResponseListener<Void>() {
                        @Override
                        public void onResponse(Result<Void> result) {
                            if (result.isSuccess()) {
                                Utils.showToast(MyPaientProfileShow.this, result.msg, 1000);
                                // Flags on the shared Oranger instance are set before finishing,
                                // so screens that read them can tell the paient list needs
                                // reloading; the yongyao flag is cleared.
                                Oranger.getInstance().setIsPaientRefresh(true);
                                Oranger.getInstance().setYongyaoRefresh(false);
                                finish();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            Utils.showToast(MyPaientProfileShow.this, e.toString(), 1000);
                        }
                    });
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.yongyaojilu_btn) {//用药记录
            // The inner intent is copied by the outer constructor, so this behaves like starting
            // YongyaojiluActivity directly with paient_uid.
            Intent intent = new Intent(new Intent(this, YongyaojiluActivity.class));
            intent.putExtra("paient_uid", paient_uid);
            startActivity(intent);
        } else if (v.getId() == R.id.yuanchengjianhu) {//远程监护

            Intent intent = new Intent(this, MyPaientJianHuActivity.class);
            intent.putExtra("uid", paient_uid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child that returns RESULT_OK closes this screen
        // as well and passes RESULT_OK up to its caller. Only the edit screen is started for a
        // result here.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    //打电话 跳转到拨号界面，同时传递电话号码
    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is used.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

}
