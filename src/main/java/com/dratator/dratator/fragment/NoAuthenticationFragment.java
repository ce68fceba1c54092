/*
 * Shows the user's real-name verification state, fetched from the profile service each time the
 * fragment resumes, and stores it in the Oranger singleton. A value of "1" shows a waiting
 * message, "2" shows a confirm button, and anything else offers a link to RealNameAuthActivity.
 * The confirm button swaps in one of three fragments, chosen by the fragment_type argument, inside
 * the activity's container. A failed request turns the title into a tap-to-retry target.
 */
package com.dratator.dratator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.Oranger;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.RealNameAuthActivity;
import com.dratator.dratator.data.DoctorDetailData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;

/**
 *  Real-name authentication status Fragment
 */

public class NoAuthenticationFragment extends Fragment {

    private TextView titleText ;
    private ImageView leftImageBtn,bottomLineBtn ;
    private BaseVolley volley ;
    /**
     * Tracks only fragments added by getFragment; this fragment itself is never stored here.
     */
    private Fragment mCurrentFragment ;
    private TextView authTitleText, authContentText ,submitText ;
    /**
     * Required "fragment_type" argument; only "m_datacollect", "m_paient" and "m_office" lead
     * anywhere on confirm.
     */
    private String fragmentType ;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_authentication,null) ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first request is made in onResume, which runs after this, so the views are bound
        // before any response arrives.
        super.onViewCreated(view, savedInstanceState);
        initActionBar(view);
        fragmentType = getArguments().getString("fragment_type") ;
        volley = BaseVolley.getInstance(getActivity()) ;
        authTitleText = (TextView)view.findViewById(R.id.auth_title);
        authContentText = (TextView)view.findViewById(R.id.auth_content) ;
        submitText = (TextView)view.findViewById(R.id.submit_id) ;

    }
    private void getData(){

        volley.getProfile(new BaseVolley.ResponseListener<DoctorDetailData>() {
            @Override
            public void onResponse(Result<DoctorDetailData> result) {
                if (result!=null &&result.isSuccess()) {
                    // The global flag is updated before the isAdded check, so it is kept even when
                    // the fragment has already left the screen; a null or unsuccessful result
                    // changes nothing.
                    Oranger.getInstance().setVerified(result.data.is_verified);
                    if (!isAdded()) {
                        return;
                    }
                    if(Oranger.getInstance().getVerified().equals("1"))
                    {
                        authTitleText.setText(getResources().getString(R.string.wait_verify)) ;
                        authContentText.setText(getResources().getString(R.string.wait_verify_content)) ;
                        submitText.setVisibility(View.GONE);

                    }else if(Oranger.getInstance().getVerified().equals("2"))
                    {
                        authTitleText.setText("您已经通过实名认证，可以访问所有页面");
                        submitText.setText("确认");
                        authContentText.setVisibility(View.GONE);
                        submitText.setVisibility(View.VISIBLE);
                        submitText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Any other fragment_type value makes the confirm button do
                                // nothing.
                                if(fragmentType.equals("m_datacollect")){
                                    DataCollectFragment dataCollectFragment = new DataCollectFragment();
                                    getFragment(dataCollectFragment);
                                } else if(fragmentType.equals("m_paient")){
                                    MyPaientFragment paientFragment = new MyPaientFragment();
                                    getFragment(paientFragment);
                                } else if(fragmentType.equals("m_office")){
                                    MyOfficeFragment officeFragment = new MyOfficeFragment();
                                    getFragment(officeFragment);
                                }
                            }
                        });



                    }else {
                        authTitleText.setText(getResources().getString(R.string.please_goto_auth)) ;
                        authContentText.setText(getResources().getString(R.string.please_goto_auth_content)) ;
                        submitText.setVisibility(View.VISIBLE);
                        submitText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), RealNameAuthActivity.class);
                                startActivity(intent);
                            }
                        });

                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                authTitleText.setText("获取认证状态失败，点击重试");
                authTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is cleared before retrying so repeated taps do not start
                        // several requests; a new failure sets it again.
                        view.setOnClickListener(null);
                        getData();
                    }
                });
            }
        });
    }

    /**
     * Uses the activity's fragment manager, so the new fragment lands in R.id.framelayout_id of
     * the activity; only the fragment added by the previous call is hidden and removed, and the
     * commit is asynchronous.
     */
    private void getFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
            ft.remove(mCurrentFragment);
        }
        ft.add(R.id.framelayout_id,fragment);

        ft.commit();
        mCurrentFragment = fragment;

    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up a status change made in RealNameAuthActivity once the
        // user returns.
        getData();
    }

    private void initActionBar(View view ){
        // Unlike activity-level bars, the bar views come from this fragment's own layout; the back
        // button is hidden.
        titleText = (TextView)view.findViewById(R.id.bar_title);
        titleText.setText("认证");
        leftImageBtn = (ImageView)view.findViewById(R.id.bar_left_image);
        leftImageBtn.setVisibility(View.GONE);

        bottomLineBtn = (ImageView)view.findViewById(R.id.bar_bottom_line) ;
        bottomLineBtn.setVisibility(View.VISIBLE);

    }



}
