/*
 * Shows one patient's report counts for one day in eight rows and opens a list screen for the row
 * the user taps. initData reads the patient and the day from the launching intent and logs in
 * through Oranger with the stored user's IM credentials. It then sends eight count requests
 * through BaseVolley, one per casetype group, and each reply writes its count into the matching
 * row. onClick starts DayReportListActivity with the same patient, the same day and the tapped
 * row's casetype string. findIDs must run before initData, because initData's title and callbacks
 * use the views that findIDs looks up.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.MyPaient.ReportTypeAdapter;
import com.dratator.dratator.data.NewReportData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReportTypeActivity extends BaseActivity {

    private TextView titleText;
    private TextView spo2CountText;
    private TextView sp10CountText;
    private TextView xindianCountText;
    private TextView mailvCountText;
    private TextView xueyaCountText;

    private TextView diyangCountText;
    private TextView tizhengCountText;
    private TextView duocanCountText;

    private View spo2View;
    private View sp10View;
    private View xindianView;
    private View mailvView;
    private View xueyaView;

    private View diyangxuezhengView;
    private View tizhengjianceView;
    private View duocanjianhuView;

    private ImageView backBtn;
    private BaseVolley volley;
    private ReportTypeAdapter mAdapter;
    private String paient_uuid;
    private String paient_avatar;
    private String paient_name;
    private String paient_iscds;
    /**
     * Milliseconds from the intent's "time" extra, or 0 when that extra is missing; it is
     * formatted as MM/dd for the title and divided by 1000 for the "day" request parameter.
     */
    private long time;
    private String im_username;
    /**
     * page and limit are never changed here, so every count request asks for page 1 with a limit
     * of 20.
     */
    private int page = 1;
    private int limit = 20;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_report_type);
    }

    private ProgressBar mProgressBar;
    private RelativeLayout rl_loading;

    @Override
    public void findIDs() {
        titleText = (TextView) findViewById(R.id.bar_title);
        backBtn = (ImageView) findViewById(R.id.bar_left_image);

        spo2CountText = (TextView) findViewById(R.id.spo2_count);
        sp10CountText = (TextView) findViewById(R.id.sp10_count);
        xindianCountText = (TextView) findViewById(R.id.xindian_count);
        mailvCountText = (TextView) findViewById(R.id.mailv_count);
        xueyaCountText = (TextView) findViewById(R.id.xueya_count);

        diyangCountText = (TextView) findViewById(R.id.diyangxuezheng_count);
        tizhengCountText = (TextView) findViewById(R.id.tizheng_count);
        duocanCountText = (TextView) findViewById(R.id.duocan_count);

        spo2View = findViewById(R.id.spo_item);
        sp10View = findViewById(R.id.sp10_item);
        xindianView = findViewById(R.id.xindian_item);
        mailvView = findViewById(R.id.mailv_item);
        xueyaView = findViewById(R.id.item_dongtaixueya);

        diyangxuezhengView = findViewById(R.id.item_diyangxuezheng);
        tizhengjianceView = findViewById(R.id.item_tizhengjiance);
        duocanjianhuView = findViewById(R.id.item_duocanjianhu);

        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        // From API level 23 up, the spinner uses the loading_api23 drawable instead of the
        // layout's default indeterminate drawable.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(drawable);
        }

        // The overlay is shown as soon as the views are found, so it covers the rows before any
        // request is sent; only hideLoading removes it.
        showLoading();
    }

    public void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the container is hidden and the progress bar keeps its VISIBLE state, which is why
     * showLoading sets both views.
     */
    public void hideLoading() {
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The stored user is dereferenced here and again in getParams without a null check, so a
        // user must already be saved before this screen opens.
        User user = Preferences.getUserInfo();
        Oranger.getInstance().hxLogin(user.im_username, user.im_password);

        volley = BaseVolley.getInstance(this);
        Intent intent = getIntent();
        paient_uuid = intent.getStringExtra("uuid");
        paient_name = intent.getStringExtra("uname");
        time = intent.getLongExtra("time", 0);
        paient_avatar = intent.getStringExtra("avatr");
        paient_iscds = intent.getStringExtra("iscds");

        // SimpleDateFormat uses the device's default time zone, so the day shown in the title can
        // differ from the UTC day of the timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        String today = sdf.format(new Date(time));

        im_username = intent.getStringExtra("im_username");

        // The parts are joined with no separator; a name "A" and a day of 03/05 give "A03/05"
        // followed by the de_report string.
        titleText.setText(paient_name + today + getResources().getString(R.string.de_report));

        // Position i in this array must match case i in the switch below and the string onClick
        // sends for the same row; reordering one without the others shows or opens the wrong
        // counts.
        final String[] casetypes = new String[]{
                "3,20,22,24", "5", "19,21", "4", "23", "26", "27" ,"25"
        };
        // The bound 8 is written out and must equal casetypes.length.
        for (int i = 0; i < 8; i++) {
            // Each anonymous listener keeps its own copy of index, so a reply can find its row
            // even though replies may arrive in any order.
            final int index = i;
            volley.getNewAllReport(getParams(user, casetypes[index]), new BaseVolley.ResponseListener<NewReportData>() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    // Every failed request shows its own toast, so several failures give several
                    // toasts, and the overlay is hidden even while other requests are still
                    // pending.
                    Toast.makeText(ReportTypeActivity.this, getResources().getString(R.string.request_error_message), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }

                @Override
                public void onResponse(Result<NewReportData> result) {
                    // On a missing or unsuccessful reply, that row keeps its layout's default
                    // count, and the overlay is hidden only for index 7.
                    if (result.data == null
                            || !result.isSuccess()) {
                        if (index == 7) {
                            hideLoading();
                        }
                        return;
                    }
                    switch (index) {
                        case 0:
                            spo2CountText.setText(result.data.count);
                            break;
                        case 1:
                            sp10CountText.setText(result.data.count);
                            break;
                        case 2:
                            xindianCountText.setText(result.data.count);
                            break;
                        case 3:
                            mailvCountText.setText(result.data.count);
                            break;
                        case 4:
                            xueyaCountText.setText(result.data.count);
                            break;

                        case 5:
                            diyangCountText.setText(result.data.count);
                            break;
                        case 6:
                            tizhengCountText.setText(result.data.count);
                            break;
                        case 7:
                            duocanCountText.setText(result.data.count);
                            // The overlay is hidden only by a reply for index 7 or by
                            // any error. Other rows may still be waiting when this one lands
                            // first.
                            hideLoading();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the form parameters shared by all eight requests, and only casetype differs between
     * them. A comma-separated group such as "19,21" is sent as one value. day is in seconds, so a
     * time of 86,400,000 ms is sent as "86400".
     */
    private Map<String, String> getParams(User user, String casetype) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", paient_uuid);
        params.put("casetype", casetype);
        params.put("day", "" + (time / 1000));
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        params.put("oauth_token", user.oauth_token);
        params.put("oauth_token_secret", user.oauth_token_secret);
        return params;
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity is the shared listener for all eight rows, and onClick tells them apart by
        // object identity. The back button has its own listener, so it never reaches onClick.
        spo2View.setOnClickListener(this);
        sp10View.setOnClickListener(this);
        xindianView.setOnClickListener(this);
        mailvView.setOnClickListener(this);
        xueyaView.setOnClickListener(this);

        diyangxuezhengView.setOnClickListener(this);
        tizhengjianceView.setOnClickListener(this);
        duocanjianhuView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every row passes the patient's uuid, name, day and IM username.
        Intent intent = new Intent(this, DayReportListActivity.class);
        intent.putExtra("uuid", paient_uuid);
        intent.putExtra("uname", paient_name);
        intent.putExtra("time", time);
        intent.putExtra("im_username", im_username);

        if (v == spo2View) {
            intent.putExtra("casetype", "3,20,22,24");
        } else if (v == sp10View) {
            intent.putExtra("casetype", "5");
            intent.putExtra("avatr", paient_avatar);
            intent.putExtra("iscds", paient_iscds);
        } else if (v == xindianView) {
            intent.putExtra("casetype", "19,21");
        } else if (v == mailvView) {
            intent.putExtra("casetype", "4");
        } else if (v == xueyaView) {
            intent.putExtra("casetype", "23");
        } else if (v == diyangxuezhengView) {
            intent.putExtra("casetype", "26");
        } else if (v == tizhengjianceView) {
            intent.putExtra("casetype", "27");
        } else if (v == duocanjianhuView) {
            intent.putExtra("casetype", "25");
        }
        // If v matches none of the eight rows, the list screen still starts, but with no casetype
        // extra.
        startActivity(intent);
    }
}
