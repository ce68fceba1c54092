/*
 * Shows a verified doctor's on/off switches for two services, with ids "6" and "7", and sends each
 * user change to the server. On every resume, a verified value of "2" starts one status request
 * per service; any other value opens AuthenticationActivity and finishes this screen. The two
 * requests can finish in either order. Each one sets its own done flag, and only when both flags
 * are set is the spinner swapped for the content. Each isHave flag, set from the load or from a
 * successful add, decides whether a user toggle edits an existing record or adds a new one.
 * initData has to create volley before onResume uses it.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.AuthenticationActivity;
import com.dratator.dratator.data.DoctorServicesData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.widget.ToggleStatus;

public class MyOfficeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private TextView title;
    private ImageView leftBtn;
    private ImageView barBottomLine;
    private View mActionBar;
    /**
     * Set once the service "6" request has answered, whether by response or error. Together with
     * TuwenIsDown it gates hiding the spinner.
     */
    private boolean YuyueIsDown=false;
    private boolean TuwenIsDown=false;
    private boolean first;//判断用户，第一次登陆此界面
    //保存支持服务类型
    private ToggleStatus status=new ToggleStatus();

    /**
     * Opened in setData from the private "togglebuttonstatus" preferences file.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * True when the server holds a record for service "6", so a toggle edits that record
     * instead of adding one.
     */
    private boolean isHaveyuyue=false;
    /**
     * Same rule as isHaveyuyue, for service "7". It is set by the status load and by a successful
     * add, and read in onCheckedChanged.
     */
    private boolean isHavetuwen=false;

    private BaseVolley volley;
    private ToggleButton writeToggle;
    private ToggleButton yuyueToggle;
    private ProgressBar mProgressBar;
    private View mContentView;
    @Override
    public void findIDs() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setContentView() {
        // Both toggles start hidden and the spinner visible. Each toggle appears only after its
        // own status request returns a response.
        setContentView(R.layout.activity_myoffice);
        initActionBar();
        writeToggle=(ToggleButton)findViewById(R.id.write_zixun_toggle);
        yuyueToggle=(ToggleButton)findViewById(R.id.yuyuejiuzhen_toggle);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        // API levels above 22 get a separate indeterminate drawable for the spinner.
        if (Build.VERSION.SDK_INT > 22) {
            Drawable mDrawable = getApplicationContext().getResources().getDrawable(R.drawable.loading_api23);
            mProgressBar.setIndeterminateDrawable(mDrawable);
        }
        mContentView = findViewById(R.id.content_id);
        mProgressBar.setVisibility(View.VISIBLE);
        writeToggle.setVisibility(View.GONE);
        yuyueToggle.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a verified value of "2" loads the services. Finishing after starting
        // AuthenticationActivity keeps this screen off the back stack.
        if (Oranger.getInstance().getVerified().equals("2")) {
            //获取预约就诊状态
            volley.getDoctorServices("6", new BaseVolley.ResponseListener<DoctorServicesData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On an error the toggle stays hidden, but the IsDown flag is still set so the
                    // spinner goes once both requests are done.
                    Toast.makeText(MyOfficeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    Log.i("MyOfficeActivity",String.valueOf(error.getMessage()));
                    YuyueIsDown=true;
                    if (YuyueIsDown&&TuwenIsDown){
                        mContentView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResponse(Result<DoctorServicesData[]> result) {
                    if (result!=null&&result.isSuccess()){
                        // A status of "0" means off and any other value means on; for example, "1"
                        // checks the toggle. This setChecked is not a press, so onCheckedChanged's
                        // isPressed check skips it and no request is sent back.
                        if (result.data[0].status.equals("0")){
                            status.setYuyue(false);
                            yuyueToggle.setChecked(false);
                        }else {
                            status.setYuyue(true);
                            yuyueToggle.setChecked(true);
                        }
                        isHaveyuyue=true;
                    }else {
                        Log.i("MyOfficeActivity", "预约就诊：" + (result != null ? result.msg : null));
                        isHaveyuyue=false;
                    }
                    // Unlike the error path, any response shows the toggle, even one without a
                    // record.
                    yuyueToggle.setVisibility(View.VISIBLE);
                    YuyueIsDown=true;
                    if (YuyueIsDown&&TuwenIsDown){
                        mContentView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
            //获取图文咨询状态
            volley.getDoctorServices("7", new BaseVolley.ResponseListener<DoctorServicesData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyOfficeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    Log.i("MyOfficeActivity",String.valueOf(error.getMessage()));
                    TuwenIsDown=true;
                    if (YuyueIsDown&&TuwenIsDown){
                        mContentView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResponse(Result<DoctorServicesData[]> result) {
                    if (result!=null&&result.isSuccess()){
                        // Same "0" means off rule as for service "6", applied to the write toggle
                        // and status.tuwen.
                        if (result.data[0].status.equals("0")){
                            status.setTuwen(false);
                            writeToggle.setChecked(false);
                        }else {
                            status.setTuwen(true);
                            writeToggle.setChecked(true);
                        }
                        isHavetuwen=true;
                    }else {
                        Log.i("MyOfficeActivity", "图文咨询：" + (result != null ? result.msg : null));
                        isHavetuwen=false;
                    }
                    writeToggle.setVisibility(View.VISIBLE);
                    TuwenIsDown=true;
                    if (YuyueIsDown&&TuwenIsDown){
                        mContentView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        }else {
            startActivity(new Intent(MyOfficeActivity.this, AuthenticationActivity.class));
            finish();
        }

    }

    @Override
    public void initData() {
        // Must run before onResume, which sends both status requests through volley.
        volley =BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        writeToggle.setOnCheckedChangeListener(this);
        yuyueToggle.setOnCheckedChangeListener(this);
    }
    /**
     * 初始化标题栏
     */
    private void initActionBar(){
        title=(TextView)findViewById(R.id.bar_title);
        title.setText("我的科室");
        leftBtn=(ImageView)findViewById(R.id.bar_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOfficeActivity.this.finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
        mActionBar=findViewById(R.id.m_action_bar);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.color_mycenter_bg));
    }
    //修改服务状态
    private void editStatus(String sid,String type){
        // type is "1" for on or "0" for off. Only a toast reports the outcome; the toggle and
        // status keep the user's new value either way.
        volley.editDoctorServices(sid, type, new BaseVolley.ResponseListener<DoctorServicesData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyOfficeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<DoctorServicesData> result) {
                if (result!=null&&result.isSuccess()){
                    Toast.makeText(MyOfficeActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MyOfficeActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //添加服务状态
    private void addStatus(String sid,String type){
        volley.addDoctorServices(sid, type, new BaseVolley.ResponseListener<DoctorServicesData>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyOfficeActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<DoctorServicesData> result) {
                if (result!=null&&result.isSuccess()){
                    Toast.makeText(MyOfficeActivity.this,"添加成功："+result.msg,Toast.LENGTH_SHORT).show();
                    // Once added, the record exists, so later toggles of the same service go
                    // through editStatus. For example, a successful addStatus("7","1") sets
                    // isHavetuwen.
                    if (sid.equals("6")) isHaveyuyue=true; else isHavetuwen=true;
                }else{
                    Toast.makeText(MyOfficeActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
   
    /**
     * On the first visit ("first" missing, so it defaults to true), the status is read from the
     * toggles. Otherwise it comes from "s_tuwen" and "s_yuyue", each defaulting to false, and is
     * pushed onto the toggles.
     */
    private void setData(){
        preferences=getSharedPreferences("togglebuttonstatus", Context.MODE_PRIVATE);
        first=preferences.getBoolean("first",true);
        editor=preferences.edit();
        if (first){
            //第一次进入时，从toggle按钮读取状态值
            getStatus();
        }else {
            status.tuwen=preferences.getBoolean("s_tuwen",false);
            status.yuyue=preferences.getBoolean("s_yuyue",false);
            setToggButonStatus(status);
        }
    }
    private void setToggButonStatus(ToggleStatus status){
        // These setChecked calls are not presses, so onCheckedChanged returns early and no request
        // is sent.
        writeToggle.setChecked(status.tuwen);
        yuyueToggle.setChecked(status.yuyue);
    }
    
    private void getStatus(){
        // Copies the toggles' checked states into status, the reverse of setToggButonStatus.
        status.tuwen=writeToggle.isChecked();
        status.yuyue=yuyueToggle.isChecked();
    }



    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is the new checked state and maps to type "1" or "0"; the isHave flag picks edit over
        // add. For example, switching on with no record calls addStatus("6","1").
        if(compoundButton.getId()==R.id.yuyuejiuzhen_toggle){
            //判断用户是否在该toggle按钮上操作
            if (!yuyueToggle.isPressed()){
                return;
            }
            if (b){
                if (isHaveyuyue){
                   editStatus("6","1");
                }
                else {
                    addStatus("6","1");
                }
            }else {
                if (isHaveyuyue){
                    editStatus("6","0");
                }
                else {
                    addStatus("6","0");
                }
            }
            // status follows the user's choice at once, before the server answers.
            status.setYuyue(b);
        }else if (compoundButton.getId()==R.id.write_zixun_toggle){
            //判断用户是否在该toggle按钮上操作
            if (!writeToggle.isPressed()){
                return;
            }
            if (b){
                if (isHavetuwen){
                   editStatus("7","1");
                }
                else {
                    addStatus("7","1");
                }
            }else {
                if (isHavetuwen){
                    editStatus("7","0");
                }
                else {
                    addStatus("7","0");
                }
            }
            // Same as for service "6": status.tuwen takes the user's choice without waiting for
            // the edit or add result.
            status.setTuwen(b);
        }
    }
}
