/*
 * Shows the user's saved cases in a grid and reloads them from the server each time the screen
 * comes to the front. A successful answer replaces the adapter with one built from the returned
 * array. Tapping a cell builds a detail-page address from that case's ids and the stored user's
 * uid and oauth tokens, then opens it in ScienceWebActivity.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.Const;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.scienceexchange.ScienceWebActivity;
import com.dratator.dratator.adapter.mycenter.PatientCollectAdapter;
import com.dratator.dratator.data.FavorData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.data.User;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Preferences;

public class PatientCollectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private BaseVolley volley;
    private TextView title;
    private ImageView barLeftImage, barBottomLine;
    private GridView mGridView;
    private PatientCollectAdapter mAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_patientcollect);
        initActionBar();
        // The grid is looked up here rather than in findIDs, so it already exists when setListener
        // attaches the click listener.
        mGridView = (GridView) findViewById(R.id.patientcollect_gridview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a case saved or removed elsewhere shows up when the user comes
        // back. It needs volley to be set by initData first.
        volley.getPatientCollect(new BaseVolley.ResponseListener<FavorData[]>() {
            @Override
            public void onResponse(Result<FavorData[]> result) {
                // Each successful load makes a new adapter, and onItemClick reads its rows from
                // that adapter.
                if (result != null && result.isSuccess()) {//请求成功
                    Toast.makeText(PatientCollectActivity.this, "请求成功" + result.msg, Toast.LENGTH_SHORT).show();
                    mAdapter = new PatientCollectAdapter(PatientCollectActivity.this, result.data);
                    mGridView.setAdapter(mAdapter);
                } else {//请求失败
                    // Only the exact "没有数据" message gets the no-data toast. Any other failure, and
                    // a null result, gets the generic failure toast.
                    if (result != null && "没有数据".equals(result.msg)) {
                        Toast.makeText(PatientCollectActivity.this, "没有数据，请先去收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PatientCollectActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PatientCollectActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                // Log rejects a null message, and some volley errors carry none
                Log.e("PatientCollectActivity", String.valueOf(error.getMessage()));
            }
        });
    }

    @Override
    public void findIDs() {
    }

    @Override
    public void initData() {
        volley = BaseVolley.getInstance(this);
    }

    @Override
    public void setListener() {
        mGridView.setOnItemClickListener(this);
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("病例收藏");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientCollectActivity.this.finish();
            }
        });
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cells only exist once an adapter is set, so a tap always has an adapter to read from.
        FavorData patientCollect = (FavorData) mAdapter.getItem(position);
        User user= Preferences.getUserInfo();
        // The post id and post uid come from the tapped case. The uid and both oauth tokens come
        // from the user stored in Preferences and are added to the query string.
        final String url = Const.ServerUrl.H5_url + "/detailhtml5.html?post_id=" + patientCollect.post_id + "&post_uid=" + patientCollect.post_uid + "&uid=" + user.uid+ "&oauth_token="+user.oauth_token + "&oauth_token_secret="+ user.oauth_token_secret;
        Intent intent = new Intent(PatientCollectActivity.this, ScienceWebActivity.class);
        // ScienceWebActivity receives the finished address under the "web_url" key.
        intent.putExtra("web_url", url);
        startActivity(intent);
    }
}
