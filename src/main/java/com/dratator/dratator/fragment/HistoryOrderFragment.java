/*
 * Fetches FollowerPaientData records with the status argument "2" and shows them in a ListView
 * through ImageWriteAdapter. The is_imagewrite boolean in the host activity's intent picks either
 * the consultation request or the appointment request. Both requests start in onViewCreated and
 * differ only in which BaseVolley method they call. The adapter is set only when the response has
 * non-null data and reports success; a network error shows a toast with the error message.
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

public class HistoryOrderFragment extends Fragment {
    private BaseVolley volley;
    private boolean isImageWrite;
    private ListView mImageWriteHistoryListView;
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
        // Defaults to false when the extra is absent, which selects the appointment request;
        // MyOfficeFragment puts an extra under this same key in the intent it starts.
        isImageWrite = getActivity().getIntent().getBooleanExtra("is_imagewrite", false);
        mImageWriteHistoryListView = (ListView) view.findViewById(R.id.history_income_list);
        if (isImageWrite) {
            // "2" is passed as given to BaseVolley; NearestOrderFragment sends "0,1" to the same
            // methods.
            volley.getConsultationFollowList("2", new BaseVolley.ResponseListener<FollowerPaientData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getActivity(), "请求失败---" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<FollowerPaientData[]> result) {
                    // A null payload or a non-success flag is ignored without a toast, leaving the
                    // list without an adapter.
                    if (result.data != null && result.isSuccess()) {
                        FollowerPaientData[] followerPaients = result.data;
                        // Only the first record's uname is logged; the length check keeps an empty
                        // array from throwing, and an empty array still gets an adapter with no
                        // rows.
                        if (followerPaients.length > 0) {
                            Log.i("ImageWriteExchange", followerPaients[0].uname);
                        }
                        // The second argument is true here and false in NearestOrderFragment;
                        // isImageWrite is passed on unchanged from the intent.
                        mAdapter = new ImageWriteAdapter(getActivity(), true, isImageWrite, followerPaients);
                        mImageWriteHistoryListView.setAdapter(mAdapter);
                    }
                }
            });

        } else {
            volley.getAppointmentFollowList("2", new BaseVolley.ResponseListener<FollowerPaientData[]>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getActivity(), "请求失败--" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Result<FollowerPaientData[]> result) {
                    if (result.data != null && result.isSuccess()) {
                        FollowerPaientData[] followerPaients = result.data;
                        if (followerPaients.length > 0) {
                            Log.i("ImageWriteExchange", followerPaients[0].uname);
                        }
                        mAdapter = new ImageWriteAdapter(getActivity(), true, isImageWrite, followerPaients);
                        mImageWriteHistoryListView.setAdapter(mAdapter);
                    }
                }
            });
        }

    }
}
