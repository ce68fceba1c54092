/*
 * Lets the user choose either a department or a professional grade from a list, chosen by the
 * "select_office" extra. In department mode the list is a fixed local one when "is_custom" is set,
 * or is fetched for the department id in the "code" extra. In grade mode the list comes from
 * BaseVolley.getDoctorGrade. Tapping a row stores its text (and the department code) and shows the
 * save button. On save, a department is returned straight away, while a grade is first posted to
 * the server and returned only if that post succeeds.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.EditDoctorGradeAdapter;
import com.dratator.dratator.adapter.mycenter.EditMyOfficeAdapter;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑科室/职称
 * 
 */
public class EditMyOfficeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView leftImage;
    private TextView barTitle;
    private TextView rightText;
    private ListView mListView;
    
    private EditDoctorGradeAdapter mGradeAdapter;
    private EditMyOfficeAdapter myOfficeAdapter;
    private TextView emptyView;
    /**
     * True for department mode, false for grade mode; read once in setContentView and used for the
     * title, the data source and the save path.
     */
    private boolean isOffice;
    private Intent intent;
    /**
     * Department code of the tapped row; stays null in grade mode.
     */
    private String code;
    /**
     * Text of the tapped row; empty or null means nothing was picked, and save then just closes
     * the screen.
     */
    private String str;
    private BaseVolley volley;
    private User user;
    /**
     * Result intent; filled in onClick and passed to setResult when saving.
     */
    Intent newintent = new Intent();


    @Override
    public void setContentView() {
        setContentView(R.layout.acitivity_edit_myoffice);
        volley = BaseVolley.getInstance(this);
        intent = getIntent();
        // Read before initActionBar, which picks the title from it.
        isOffice = intent.getBooleanExtra("select_office", false);
        initActionBar(isOffice);
    }

    @Override
    public void findIDs() {

        mListView = (ListView) findViewById(R.id.m_listview);
        emptyView = (TextView) findViewById(R.id.empty_view);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        user = Preferences.getUserInfo();
        if (isOffice) {
            String departmentId = getIntent().getStringExtra("code");
            boolean isCustom = getIntent().getBooleanExtra("is_custom", false);
            // Custom mode shows a fixed list of seventeen department names with no codes.
            if (isCustom) {
                ArrayList<String> offices = new ArrayList<>();
                offices.add("睡眠中心科");
                offices.add("耳鼻喉科");
                offices.add("耳鼻咽喉头颈外科");
                offices.add("呼吸科");
                offices.add("呼吸与危重症医学科");
                offices.add("肺病科");
                offices.add("肺功能科");
                offices.add("神经医学中心");
                offices.add("神经内科");
                offices.add("内分泌科");
                offices.add("心内科");
                offices.add("老年内分泌科");
                offices.add("老年呼吸睡眠科");
                offices.add("儿童呼吸科");
                offices.add("体检科");
                offices.add("全科");
                offices.add("急诊科");

                // Passes null as the code list, so custom entries carry no department code.
                myOfficeAdapter = new EditMyOfficeAdapter(this, offices, null);
                mListView.setAdapter(myOfficeAdapter);
            } else if (user != null && departmentId != null) {
                // Builds the request path from departmentId; only the first argument after the
                // format string is used by the single %s.
                final String url = String.format("http://api.example:8110/api/setting/department/%s", departmentId, 0, 999, user.oauth_token, user.oauth_token_secret);
                volley.getRequest(url, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        ArrayList<String> names = new ArrayList<String>();
                        ArrayList<String> codes = new ArrayList<String>();
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Names and ids are read in two passes over the same array, so index i
                            // in names matches index i in codes.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                names.add(jsonObject.getString("name"));
                            }

                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                codes.add(jsonObject.getString("id"));
                            }

                            myOfficeAdapter = new EditMyOfficeAdapter(EditMyOfficeActivity.this, names, codes);
                            mListView.setAdapter(myOfficeAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("EditMyOfficeActivity", String.valueOf(error.getMessage()));
                    }
                });
            } else {
                // Department mode with no stored user or no department id shows the empty view and
                // makes no request.
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (user != null) {
                volley.getDoctorGrade(new BaseVolley.ResponseListener<String[]>() {
                    @Override
                    public void onResponse(Result<String[]> response) {
                        // A successful but empty grade list, like a failed one, leaves the list
                        // unset with no message.
                        if (response.isSuccess() && response.data.length > 0) {
                            mGradeAdapter = new EditDoctorGradeAdapter(EditMyOfficeActivity.this, response.data);
                            mListView.setAdapter(mGradeAdapter);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A grade request error shows the empty view and a toast with the error
                        // text.
                        emptyView.setVisibility(View.VISIBLE);
                        Toast.makeText(EditMyOfficeActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_text:
                // Save does something only if a row was tapped; with nothing picked, the screen
                // closes with no result.
                if (str != null && !str.equals("")) {
                    newintent.putExtra("office_name", str);
                    newintent.putExtra("office_code", code);
                    // Grade mode posts uid, grade and tokens to editdetails; the result is
                    // returned only when the server reports success, and on failure the screen
                    // stays open. With no stored user in grade mode, the click does nothing.
                    if (!isOffice && user != null){
                        HashMap<String, String> params = new HashMap<>();
                        params.put("uid", user.uid);
                        params.put("grade", str);
                        params.put("oauth_token", user.oauth_token);
                        params.put("oauth_token_secret", user.oauth_token_secret);
                        final String url = "http://api.example:8110/api/doctors/editdetails";
                        volley.performPostRequest(url, params, new BaseVolley.ResponseListener<User>() {
                            @Override
                            public void onResponse(Result<User> response) {
                                Toast.makeText(EditMyOfficeActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                                if (response.isSuccess()) {
                                    setResult(RESULT_OK,newintent);
                                    finish();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(EditMyOfficeActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

                            }
                        }, User.class);
                    } else if (isOffice) {
                        setResult(RESULT_OK, newintent);
                        finish();
                    }
                }else {
                    finish();
                }
                
                break;


            default:
                break;
        }
    }

    private void initActionBar(boolean isOffice) {
        barTitle = (TextView) findViewById(R.id.bar_title);
        rightText = (TextView) findViewById(R.id.bar_right_text);
        leftImage = (ImageView) findViewById(R.id.bar_left_image);
        if (isOffice) {
            barTitle.setText(getResources().getString(R.string.check_office));
        } else {
            barTitle.setText(getResources().getString(R.string.check_zhicheng));
        }
        rightText.setText(getResources().getString(R.string.crop_save_text));
        // Hidden until a row is tapped, so save cannot be pressed with nothing picked.
        rightText.setVisibility(View.GONE);
        rightText.setOnClickListener(this);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one adapter is ever set in a given mode, so this order just picks the list that is
        // showing.
        if (mGradeAdapter != null) {
            str = mGradeAdapter.getItem(position);
            // selectIndex plus notifyDataSetChanged let the adapter redraw the chosen row.
            mGradeAdapter.selectIndex = position;
            rightText.setVisibility(View.VISIBLE);
            mGradeAdapter.notifyDataSetChanged();
        } else if (myOfficeAdapter != null) {
            // In custom department mode the adapter was built with no codes.
            code = myOfficeAdapter.getCode(position);
            Log.i("EditMyOfficeActivity", "code = " + code);
            str = myOfficeAdapter.getItem(position);
            myOfficeAdapter.selectIndex = position;
            rightText.setVisibility(View.VISIBLE);
            myOfficeAdapter.notifyDataSetChanged();
        }
    }

}
