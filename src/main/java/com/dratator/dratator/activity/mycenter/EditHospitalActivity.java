/*
 * Lets the user pick a city, then a hospital in that city, and returns the chosen hospital to the
 * calling screen. Tapping the area row opens AreaListActivity for a result. The returned city id
 * drives getHospital, which shows a cached list or asks SettingApi for one. GetHospitalResult
 * fills the list and caches it under the city id it was created with. Choosing a row packs the
 * hospital's name, grade, code, id and the city code into the result intent. The last row, or the
 * action-bar text once a city is chosen, opens HandEditHospitalActivity instead.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.adapter.mycenter.HospitalAdapter;
import com.dratator.dratator.data.HospitalData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseApi;
import com.dratator.dratator.net.SettingApi;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * 添加医院
 */
public class EditHospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;
    private ImageView barBottomLine;

    private TextView areaText;
    private ListView mListView;
    private View selectPlace;

    /**
     * Decimal string of the selected city id, set in onActivityResult and sent back as "city_code"
     * with the chosen hospital.
     */
    private String cityCode;
    private HospitalAdapter mHospitalAdapter;
    private SettingApi mApi = new SettingApi();
    /**
     * Hospital lists keyed by city id, so choosing the same city again shows the list without a
     * new request; only non-empty successful responses are stored.
     */
    private HashMap<Integer, HospitalData[]> mHospitalCache = new HashMap<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_hospital);
        initActionbar();
    }

    @Override
    public void findIDs() {
        selectPlace = findViewById(R.id.select_place);
        areaText = (TextView) findViewById(R.id.area_id);
        mListView = (ListView) findViewById(R.id.m_listview);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        selectPlace.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == selectPlace) {
            Intent intent = new Intent(this, AreaListActivity.class);
            // Request code 100 must match the check in onActivityResult, or the picked city is
            // ignored.
            startActivityForResult(intent, 100);
        } else if (v == rightText) {
            startActivity(new Intent(this, HandEditHospitalActivity.class));
            finish();
        }
    }

    private void initActionbar() {
        leftImage = (ImageView) findViewById(R.id.bar_left_image);
        titleText = (TextView) findViewById(R.id.bar_title);
        rightText = (TextView) findViewById(R.id.bar_right_text);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barBottomLine.setVisibility(View.VISIBLE);
        // Hidden until a city has been chosen; onActivityResult makes it visible.
        rightText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.select_area));
        rightText.setText(getResources().getString(R.string.hand_input_hospital));
        rightText.setOnClickListener(this);

        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the area picker (request 100) changes the city; a
        // cancelled pick keeps the current list and city.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            areaText.setText(data.getExtras().getString("city_name"));
            // The list may fill from the cache at once or later from the network; cityCode is set
            // just after, before any row can be tapped.
            getHospital(data.getExtras().getInt("city_id"));
            cityCode = data.getExtras().getInt("city_id") + "";
            rightText.setVisibility(View.VISIBLE);
        }
    }

    private void getHospital(int cityId) {
        // A cache hit rebuilds the adapter right away; a miss starts an async request whose
        // listener fills the list later.
        HospitalData[] hospitals = mHospitalCache.get(cityId);
        if (hospitals != null) {
            mHospitalAdapter = new HospitalAdapter(this, hospitals);
            mListView.setAdapter(mHospitalAdapter);
        } else {
            mApi.getHospital(cityId, new GetHospitalResult(cityId));
        }
    }

    private class GetHospitalResult implements BaseApi.ResponseListener<HospitalData[]> {

        /**
         * City id captured when the request was made, so the response is cached under that city
         * even if another city was picked meanwhile.
         */
        private final int cityId;

        public GetHospitalResult(int cityId) {
            this.cityId = cityId;
        }

        @Override
        public void onResponse(Result<HospitalData[]> response) {
            // A null, failed or empty response leaves the current list and cache unchanged.
            if (response != null && response.isSuccess() && response.data != null
                    && response.data.length > 0) {
                fillHospital(response.data);
                mHospitalCache.put(cityId, response.data);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error is only logged; the list stays as it was and nothing is cached, so
            // choosing the city again retries.
            Logger.e(error, "网络请求错误，请重试！");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String hospitalString = mHospitalAdapter.getItem(position);
        // The last position counts as the manual-entry row: with a count of 5, position 4 opens
        // manual entry and positions 0 to 3 return a hospital.
        if (position == (mHospitalAdapter.getCount() - 1)) {
            // 最后一项跳转手动添加界面
            Intent intent = new Intent(this, HandEditHospitalActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", hospitalString);
            intent.putExtra("grade", mHospitalAdapter.getGrade(position));
            intent.putExtra("code", mHospitalAdapter.getCode(position));
            intent.putExtra("hospital_id", mHospitalAdapter.getId(position));
            intent.putExtra("city_code", cityCode);
            // Only the hospital branch sets a result; the manual-entry branch finishes without
            // one.
            setResult(RESULT_OK, intent);
        }
        // Runs for both branches, so this screen always closes after a tap.
        finish();
    }

    private void fillHospital(HospitalData[] hospitals) {

        // Guards the same null and empty case as the listener, so an empty response never replaces
        // the current list.
        if (hospitals != null && hospitals.length > 0) {
            mHospitalAdapter = new HospitalAdapter(this, hospitals);
            mListView.setAdapter(mHospitalAdapter);
        }
    }

}
