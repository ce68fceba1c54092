/*
 * Works like HistoryOrderFragment but sends the status argument "0,1" and passes false as the
 * adapter's second argument. The is_imagewrite boolean from the host activity's intent picks the
 * consultation or the appointment request. A response with non-null data that reports success is
 * shown in the ListView through ImageWriteAdapter. Every callback returns early when getActivity()
 * is null, so a response arriving after the fragment has left its activity changes nothing. An
 * unsuccessful result shows result.msg in a toast.
 */
package com.dratator.dratator.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.myoffice.ImageWriteAdapter;
import com.dratator.dratator.data.FollowerPaientData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;

/**
 * A simple {@link Fragment} subclass.
 */
public class NearestOrderFragment extends Fragment {

    private BaseVolley volley;
    private boolean isImageWrite;
    private ListView mImageWriteNearListView;
    private ImageWriteAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_history_income, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        volley = BaseVolley.getInstance(getActivity());
        // Defaults to false when the extra is missing, which selects the appointment request
        // below.
        isImageWrite = getActivity().getIntent().getBooleanExtra("is_imagewrite", false);
        mImageWriteNearListView = (ListView) view.findViewById(R.id.history_income_list);

        if (isImageWrite) {
            volley.getConsultationFollowList("0,1", new BaseVolley.ResponseListener<FollowerPaientData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A detached fragment has no activity to build the toast from, so the error is
                    // dropped.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "请求失败---" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<FollowerPaientData[]> result) {
                    // Same guard as above; the adapter and toast both need a non-null activity.
                    if (getActivity() == null) return;
                    if (result.data != null && result.isSuccess()) {
                        FollowerPaientData[] followerPaients = result.data;

                        // Logs only the first record; the length check keeps an empty array from
                        // throwing.
                        if (followerPaients.length > 0) {
                            Log.i("ImageWriteExchange", followerPaients[0].uname);
                        }

                        mAdapter = new ImageWriteAdapter(getActivity(), false, isImageWrite, followerPaients);

                        mImageWriteNearListView.setAdapter(mAdapter);
                    } else {
                        // Covers both a null payload and a non-success flag, showing the server's
                        // message.
                        Toast.makeText(getActivity(), "请求失败：" + result.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            volley.getAppointmentFollowList("0,1", new BaseVolley.ResponseListener<FollowerPaientData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "请求失败--" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<FollowerPaientData[]> result) {
                    if (getActivity() == null) return;
                    if (result.data != null && result.isSuccess()) {
                        FollowerPaientData[] followerPaients = result.data;

                        // Unlike the consultation branch nothing is logged; an empty array still
                        // sets an adapter with no rows.
                        mAdapter = new ImageWriteAdapter(getActivity(), false, isImageWrite, followerPaients);

                        mImageWriteNearListView.setAdapter(mAdapter);
                    } else {
                        Toast.makeText(getActivity(), "请求失败：" + result.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
