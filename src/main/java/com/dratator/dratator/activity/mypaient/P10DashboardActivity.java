/*
 * Builds a lung-function report screen. setContentView inflates the layout, sets up the action bar
 * and reads the uid, report id and PDF URL from the intent, and initData then records the screen
 * width and calls getdata. The response fills the hint, type and level texts, places a marker line
 * over the report image from the report type or FEV1 percentage, and derives a lung age from
 * height and fev1_r. It then hands the whole response to P10NewDashboardAdapter for the grid.
 * newPatientInfo, set only in that response, is what the trend button later depends on.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.NewPatientInfo;
import com.dratator.dratator.data.ReportNewBootPageData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.ButtonUtils;
import com.dratator.dratator.utils.JsonUtils;
import com.dratator.dratator.utils.ScreenSHotAndShare;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.utils.Utils;
import com.dratator.dratator.widget.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新版肺功能报告
 */
public class P10DashboardActivity extends BaseActivity {

    /**
     * Intent extra keys read in initData; the avatar is forwarded to MyReportDraw under the same
     * "avatr" key.
     */
    public final static String P10_AVATAR = "avatr";
    public final static String P10_ISCDS = "iscds";

    //数据模块
    private BaseVolley volley;                //请求模块
    private String paient_uid;                //用户ID
    private String paient_avatar;             //头像
    private String paient_iscds;              //测量模式
    private String report_id;                 //报告ID
    private String pdf_url;
    private NewPatientInfo newPatientInfo;    //患者信息实体类
    private int shijiage;                     //实际年龄
    private int high;                //实际肺龄上面距离
    private int leftmargin;          //实际肺龄左面距离
    private int highmargin;          //报告图片的高度
    private int imageheigh;          //横线图片的高度
    private int width, heigh;        //屏幕距离
    private int wid;
    private float newwidth, newwid;  //屏幕距离
    private double feiage;           //肺功能年龄
    /**
     * This is the marker offset in pixels; the line's left margin becomes newwidth minus this
     * minus 6, so a larger value moves the line left. It keeps its last value when the report type
     * matches no case.
     */
    private float newleftmargin;     //百分比距离

    //控件
    private TextView title;                 //标题
    private TextView tv_feiage;             //肺功能肺龄
    private TextView tv_shijiage;           //实际年龄
    private TextView tv_tishi;              //第一行提示
    private TextView tv_stytle;             //第二行类型
    private TextView tv_level;              //第三行类型
    private ImageView barLeftImage;         //返回按钮
    private ImageView barBottomLine;
    private ImageView iv_sp10line;          //实际肺龄横线
    private ImageView iv_sp10report;        //报告背景
    private RelativeLayout rl_pic;
    private TextView lookQushiBtn;           //查看参数趋势
    private TextView LookBtn;             //查看报告
    private TextView screenShot;
    private TextView share;
    private ScrollView scrollView;

    private MyGridView myGridView;    //主功能图
    private P10NewDashboardAdapter mAdapter;

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_p10dashboard_new);

        // initActionBar has to follow setContentView because it looks up views in the layout just
        // inflated.
        initActionBar();
        volley = BaseVolley.getInstance(this);
        Intent intent = getIntent();
        paient_uid = intent.getStringExtra("uid");
        report_id = intent.getStringExtra("report_id");          //报告ID
        pdf_url = intent.getStringExtra("pdf_url");
    }

    @Override
    public void findIDs() {

        myGridView = (MyGridView) findViewById(R.id.m_gridview);
        LookBtn = (TextView) findViewById(R.id.download_button);
        tv_feiage = (TextView) findViewById(R.id.tv_feiage);
        tv_shijiage = (TextView) findViewById(R.id.tv_shijiage);
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        tv_stytle = (TextView) findViewById(R.id.tv_stytle);
        tv_level = (TextView) findViewById(R.id.tv_level);
        iv_sp10line = (ImageView) findViewById(R.id.iv_sp10line);
        iv_sp10report = (ImageView) findViewById(R.id.iv_sp10report);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        screenShot = (TextView) findViewById(R.id.screenShot);
        share = (TextView) findViewById(R.id.share);
        lookQushiBtn = (TextView) findViewById(R.id.look_qushi_button);
        scrollView = (ScrollView) findViewById(R.id.sc_report_sp10);
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        paient_avatar = intent.getStringExtra(P10_AVATAR);
        paient_iscds = intent.getStringExtra(P10_ISCDS);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        newwidth = wm.getDefaultDisplay().getWidth();
        heigh = wm.getDefaultDisplay().getHeight();
        // The int and float forms differ on fractions: a width of 1080 gives wid 10 but newwid
        // 10.8, and the marker math uses newwid.
        wid = width / 100;
        newwid = newwidth / 100;
        getdata();
    }

    /**
     * 获取数据
     */
    private void getdata() {

        // On a network error only the request_error_message toast is shown; on success with data,
        // all the text, marker and grid work below runs.
        volley.getNewReportBootPage(paient_uid, report_id, new BaseVolley.ResponseListener<ReportNewBootPageData>() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(P10DashboardActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<ReportNewBootPageData> result) {


                if (result.data != null && result.isSuccess()) {

                    // The line is made visible first, and each later rule may hide it; for types
                    // 3, 4, 5 and 0 with fev1_p below 80 it is made visible again even if typename
                    // was blank.
                    iv_sp10line.setVisibility(View.VISIBLE);
                    ReportNewBootPageData data = null;
                    data = result.data;

                    // Blank content or typename leaves the matching text view with whatever text
                    // the layout gave it.
                    if (StringUtils.isNotEmptyWithTrim(data.zdresult.content))
                        tv_tishi.setText(data.zdresult.content);

                    if (StringUtils.isNotEmptyWithTrim(data.zdresult.typename))
                        tv_stytle.setText(data.zdresult.typename);
                    else
                        iv_sp10line.setVisibility(View.GONE);

                    String str = "";
                    // The levels are joined with "/" and no trailing separator, so levels A and B
                    // give "A/B", and an empty array gives "".
                    for (int i = 0; i < data.zdresult.analy_result.length; i++) {

                        if (i == data.zdresult.analy_result.length - 1)
                            str = str + data.zdresult.analy_result[i].level;
                        else
                            str = str + data.zdresult.analy_result[i].level + "/";
                    }

                    tv_level.setText(getResources().getString(R.string.fei_jiancha_dengji) + str);
                    // These heights are read when the response arrives and feed both the marker's
                    // top margin and the text positions set at the end.
                    highmargin = iv_sp10report.getMeasuredHeight();
                    imageheigh = iv_sp10line.getMeasuredHeight();
                    // lp copies the line's current layout params; its margins are only set once
                    // the age work is done.
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(iv_sp10line.getLayoutParams());

                    // With a width of 1080 (newwid 10.8), type "1" gives 1026 and a left margin of
                    // 1080 - 1026 - 6 = 48; type "2" gives 918 and a left margin of 156.
                    if ("1".equals(data.zdresult.type))
                        newleftmargin = newwid * 95; //按屏幕宽度的95%定位
                    if ("2".equals(data.zdresult.type))
                        newleftmargin = newwid * 85; //按屏幕宽度的85%定位

                    if ("6".equals(data.zdresult.type))
                        iv_sp10line.setVisibility(View.GONE);

                    if ("3".equals(data.zdresult.type) || "4".equals(data.zdresult.type) || "5".equals(data.zdresult.type) || "0".equals(data.zdresult.type)) {

                        // fev1_p.value must be an integer string here, since it goes to
                        // Integer.parseInt. For example, "60" on a 1080-wide screen gives 648 and
                        // a left margin of 426, while "0" or 80 and above hide the line.
                        if (("0".equals(data.items.fev1_p.value)) || (Integer.parseInt(data.items.fev1_p.value) >= 80)) {

                            iv_sp10line.setVisibility(View.GONE);
                        } else {

                            newleftmargin = Integer.parseInt(data.items.fev1_p.value) * newwid;
                            iv_sp10line.setVisibility(View.VISIBLE);
                        }
                    }
                    //判断患者信息是否为JSON对象
                    try {

                        // patientInfo is turned into JSON text and only mapped to NewPatientInfo
                        // when that text parses to a JSONObject; any other JSON value leaves
                        // newPatientInfo and the age views as they were.
                        Object json = new JSONTokener(JsonUtils.toJson(data.patientInfo).toString()).nextValue();
                        if (json instanceof JSONObject) {

                            newPatientInfo = (NewPatientInfo) JsonUtils.fromJson(JsonUtils.toJson(data.patientInfo).toString(), NewPatientInfo.class);
                            Log.i("DashboardActivity", "userName = " + newPatientInfo.getUserName());
                            //年龄

                            if (StringUtils.isNotEmptyWithTrim(newPatientInfo.Birthday)) {

                                // The birthday takes priority and goes through Utils.getAge and
                                // parseInt. A nonzero age field is the fallback, and with neither,
                                // shijiage keeps its current value, which is 0 on a first
                                // response, leading to "--".
                                shijiage = Integer.parseInt(Utils.getAge(newPatientInfo.getBirthday()));
                                tv_shijiage.setText(shijiage + "");

                            } else if (newPatientInfo.getAge() != 0) {

                                shijiage = newPatientInfo.getAge();
                                tv_shijiage.setText(shijiage + "");
                            }

                            // Both bounds are inclusive, so ages 20 and 84 get a computed lung age
                            // and 19 or 85 show "--".
                            if (shijiage >= 20 && shijiage <= 84) { //年龄在20到84之间

                                // Only the gender "1.0" uses the male formula; any other value
                                // uses the female one. Male example: height 170, fev1_r 3.0 gives
                                // 192.1 - 94.5 - 39.375 = 58.225. Female example: height 160,
                                // fev1_r 2.5 gives 224.32 - 100 - 77.28 = 47.04. If fev1_r is
                                // blank or "0", or height is blank, feiage keeps its previous value.
                                if ("1.0".equals(newPatientInfo.getGender())) { //男
                                    //肺功能肺龄
                                    if (("0".equals(data.items.fev1_r.value)) || !StringUtils.isNotEmptyWithTrim(data.items.fev1_r.value) || !StringUtils.isNotEmptyWithTrim(newPatientInfo.Height))
                                        ;
                                    else
                                        feiage = Double.parseDouble(newPatientInfo.Height) * 1.13 - Double.parseDouble(data.items.fev1_r.value) * 31.5 - 39.375;
                                } else { //女

                                    if (("0".equals(data.items.fev1_r.value)) || !StringUtils.isNotEmptyWithTrim(data.items.fev1_r.value) || !StringUtils.isNotEmptyWithTrim(newPatientInfo.Height))
                                        ;
                                    else
                                        feiage = Double.parseDouble(newPatientInfo.Height) * 1.402 - Double.parseDouble(data.items.fev1_r.value) * 40 - 77.28;
                                }

                                // The comparison uses StringUtils.stringToInt on feiage's text.
                                // Above 84 the dayu_84 string is shown, 21 to 84 shows the number,
                                // and 20 or below leaves tv_feiage unchanged.
                                if (StringUtils.stringToInt(feiage + "") > 84) {//肺功能肺龄>84

                                    tv_feiage.setText(getResources().getString(R.string.dayu_84));
                                } else {

                                    if (StringUtils.stringToInt(feiage + "") > 20)
                                        tv_feiage.setText(StringUtils.stringToInt(feiage + "") + "");
                                }
                            } else {

                                tv_feiage.setText("--");
                            }
                        }
                    } catch (JSONException e) {

                        // A JSONException is only logged; the adapter and layout steps below still
                        // run.
                        e.printStackTrace();
                    }

                    // The adapter receives the whole response object, not just the items.
                    mAdapter = new P10NewDashboardAdapter(P10DashboardActivity.this, data);
                    myGridView.setAdapter(mAdapter);

                    //给横条进行对齐
                    lp.setMargins((int) (newwidth - newleftmargin - 6), highmargin - imageheigh - highmargin /7 , 0, 0);
                    // The top margin is highmargin - imageheigh - highmargin / 7, so a 700 px
                    // image and a 20 px line give 700 - 20 - 100 = 580.
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(lp);
                    iv_sp10line.setLayoutParams(layout);

                    //设置文字类型的位置
                    RelativeLayout.LayoutParams typelayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The cast applies before dividing, so a width of 1080 gives a left margin of
                    // 540, and a 700 px image gives a top margin of 175.
                    typelayout.setMargins((int) newwidth / 2, highmargin / 4, 0, 0);
                    tv_stytle.setLayoutParams(typelayout);

                    //设置文字等级的位置
                    RelativeLayout.LayoutParams levellayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // With the same sizes, the level text sits at 1080 / 40 = 27 from the left and
                    // 700 / 14 = 50 from the top.
                    levellayout.setMargins((int) newwidth / 40, highmargin / 14, 0, 0);
                    tv_level.setLayoutParams(levellayout);
                }
            }
        });
    }

    @Override
    public void setListener() {

        // The back button is not listed because initActionBar gives it its own listener that calls
        // finish.
        LookBtn.setOnClickListener(this);
        lookQushiBtn.setOnClickListener(this);
        screenShot.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.download_button: {
                Intent intent = new Intent(this, ReportViewActivity.class);
                intent.putExtra("pdf_url", pdf_url);
                startActivity(intent);
            }
            break;
            case R.id.look_qushi_button: {
                // The trend button does nothing until a response has produced newPatientInfo.
                if (newPatientInfo == null)
                    break;
                Intent qushi = new Intent(this, MyReportDraw.class);
                qushi.putExtra("name", newPatientInfo.getUserName());
                if (newPatientInfo.getGender() != null) {
                    // Gender is parsed as a float, so "1" and "1.0" both count as 1, and it must
                    // be numeric. A value other than 1 or 2 adds no "sex" extra at all, while null
                    // adds an empty one.
                    if (Float.parseFloat(newPatientInfo.getGender()) == 1) {
                        qushi.putExtra("sex", "男");
                    } else if (Float.parseFloat(newPatientInfo.getGender()) == 2) {
                        qushi.putExtra("sex", "女");
                    }
                } else
                    qushi.putExtra("sex", "");
                qushi.putExtra("paient_uid", paient_uid);
                // The "age" extra carries the birthday string, not the computed shijiage.
                qushi.putExtra("age", newPatientInfo.getBirthday());
                qushi.putExtra("avatr", paient_avatar);
                startActivity(qushi);
            }
            break;
            case R.id.screenShot:
                if(ButtonUtils.isFastDoubleClick(R.id.screenShot)){
                    Toast.makeText(this,"请勿重复点击按钮",Toast.LENGTH_SHORT).show();
                }else {
                    ScreenSHotAndShare.screenShot(this, scrollView);
                }
                break;
            case R.id.share:
                if(ButtonUtils.isFastDoubleClick(R.id.share)){
                    Toast.makeText(this,"请勿重复点击按钮",Toast.LENGTH_SHORT).show();
                }else {
                    ScreenSHotAndShare.sharePic(this, scrollView);
                }
                break;
        }
    }

    /**
     * This needs the layout from setContentView; it sets the title text and shows the back button
     * and bottom line.
     */
    private void initActionBar() {

        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.fei_report));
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
    }

    /**
     * 查询严重程度
     */
    private String checkCD(int cd) {

        if (70 < cd && cd < 80)
            return getResources().getString(R.string.mild);
        else if (60 < cd && cd < 69)
            return getResources().getString(R.string.mezzo);
        else if (50 < cd && cd < 59)
            return getResources().getString(R.string.zhong_zhongdu);
        else if (35 < cd && cd < 40)
            return getResources().getString(R.string.severed);
        else if (cd < 35)
            return getResources().getString(R.string.ji_zhongdu);
        else
            return "";
    }
}
