/*
 * Builds the About screen: it sets up the title bar, shows a language-dependent logo and the
 * installed version name, and routes taps to an external browser or to MyWebViewActivity. The
 * BaseActivity hooks share state through fields. setContentView must run before findIDs, and
 * findIDs before initData and setListener, which use the views it looks up. A separate helper
 * formats the difference between two times in seconds as hours, minutes and seconds.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.webview.MyWebViewActivity;

import java.util.Locale;

public class AboutActivity extends BaseActivity {

    private TextView title;
    private ImageView barLeftImage;
    private ImageView barBottomLine;

    private TextView guanwangText;
    private TextView orangeArgeementText;
    private TextView doctor_yinsi;
    private ImageView chengyiLogo;

    private TextView tv_version;

    private View shareView;
    private PackageInfo mPkgInfo;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_about);
        initActionBar();

    }

    @Override
    public void findIDs() {
        // Only the language code is compared. Any Chinese locale, whatever its region, gets the
        // "zh" logo, and every other language gets the alternate one.
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        guanwangText = (TextView) findViewById(R.id.guanwang_id);
        tv_version = (TextView) findViewById(R.id.tv_version);
        orangeArgeementText = (TextView) findViewById(R.id.orange_agreement_id);
        doctor_yinsi = (TextView) findViewById(R.id.doctor_yinsi);
        shareView = findViewById(R.id.title_id);
        chengyiLogo= (ImageView) findViewById(R.id.chengyi_logo);
        if(lan.equals("zh")){
            chengyiLogo.setImageResource(R.drawable.about_chengyi_logo);
        }else{
            chengyiLogo.setImageResource(R.drawable.about_chengyi_logo_en);
        }
    }

    @Override
    public void initData() {
        // The version text is built by formatting versionName into the R.string.version template.
        mPkgInfo = getPackageInfo();
        String versionString = getString(R.string.version, mPkgInfo.versionName);
        tv_version.setText(versionString);
    }

    /**
     * Looks up this app's own package. A NameNotFoundException is swallowed, and the method then
     * returns null.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            return pi;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pi;
    }

    @Override
    public void setListener() {
        guanwangText.setOnClickListener(this);
        orangeArgeementText.setOnClickListener(this);
        doctor_yinsi.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the site through an implicit ACTION_VIEW intent, letting the system choose the app
        // that handles it.
        if (v.getId() == R.id.guanwang_id) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.vendor-site.example");
            intent.setData(content_url);
            startActivity(intent);
        }else if(v.getId()==R.id.title_id){
            // 标题点击无操作
        }else if(v.getId()==R.id.orange_agreement_id){
            // The agreement and doctor_yinsi entries share MyWebViewActivity and differ only in
            // the "is_course" extra: "2" here and "3" below.
            Intent intent = new Intent(AboutActivity.this, MyWebViewActivity.class);
                            intent.putExtra("is_course", "2");
                          startActivity(intent);

        }else if(v.getId()==R.id.doctor_yinsi){

            Intent intent = new Intent(AboutActivity.this, MyWebViewActivity.class);
            intent.putExtra("is_course", "3");
            startActivity(intent);

        }
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText(getResources().getString(R.string.about_chengyi));
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        // The back arrow just finishes the activity.
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    //两个比较计算时间差
    public String getTimeDifference(long  time1, long  time2){
        // Subtracts time1 from time2 and splits the result by 60. For example, a difference of
        // 3725 gives hour 1, minute 62 - 60 = 2 and second 3725 - 3600 - 120 = 5, returned as
        // "1小时2分5秒". Hours are not wrapped at 24.
        long dateFirst = time2 - time1;
        long hour = dateFirst/60/60;
        long minute = dateFirst/60 - hour * 60;
        long second = dateFirst - hour * 60*60 - minute * 60;
        return hour + "小时" + minute + "分" + second + "秒";
    }
}
