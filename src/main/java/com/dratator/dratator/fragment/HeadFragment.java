/*
 * Shows live head readings through a line chart driven by a DynamicLineChartManager plus text
 * fields for temperature, SpO2, pulse rate, RR, PI, SD and sleep posture. The manager is passed in
 * the constructor and bound to the chart in initData after inflation. Draw then adds chart points,
 * while SetHeadTextValue moves each DuoCanData sample onto the activity's UI thread to update the
 * text.
 */
package com.dratator.dratator.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.DuoCanRealTimeDataActivity;
import com.dratator.dratator.data.DuoCanData;
import com.dratator.dratator.utils.StringUtils;
import com.dratator.dratator.widget.DynamicLineChartManager;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

public class HeadFragment extends BaseFragment {
    private DynamicLineChartManager headerDynamicLineChartManager;
    private List<Integer> colour = new ArrayList<>();

    private TextView tv_spo2;
    private TextView tv_pluse;
    private TextView tv_blood;
    @SuppressLint("StaticFieldLeak")
    private TextView tv_TEMP;
    private TextView tv_RR;
    private TextView tv_SD;
    private TextView tv_sleep;
    /**
     * Posture label kept between samples, so an unlisted code repeats the last one.
     */
    String shuizi;

    /**
     * Without a manager, initData skips chart setup.
     */
    public HeadFragment() {
    }

    @SuppressLint("ValidFragment")
    public HeadFragment(DynamicLineChartManager headerDynamicLineChartManager) {
        this.headerDynamicLineChartManager = headerDynamicLineChartManager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates against the container without attaching, which leaves attachment to the
        // fragment manager.
        View view = getLayoutInflater().inflate(R.layout.fragment_duocanhead, container, false);
        initData(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Finds every text view and the head chart. If a manager exists, it sets red lines, the main
     * color and the same Y axis call as the chest view; colour grows by one entry on each call,
     * and only index 0 is used.
     */
    public void initData(View view) {
        tv_TEMP = view.findViewById(R.id.tv_TEMP);
        tv_spo2 = view.findViewById(R.id.tv_spo2);
        tv_pluse = view.findViewById(R.id.tv_pluse);
        tv_RR = view.findViewById(R.id.tv_RR);
        tv_blood = view.findViewById(R.id.tv_blood);
        tv_SD = view.findViewById(R.id.tv_SD);
        tv_sleep = view.findViewById(R.id.tv_sleep);
        LineChart lineChart = (LineChart) view.findViewById(R.id.lineChart);
        colour.add(Color.RED);
        if (headerDynamicLineChartManager != null) {
            headerDynamicLineChartManager.initLineChart(lineChart, "", colour.get(0), getResources().getColor(R.color.main_color));
            headerDynamicLineChartManager.setYAxis(600, -200, 50);
        }
    }

    /**
     * A null activity drops the sample, and each text view is checked for null because samples may
     * arrive before the view exists.
     */
    public void SetHeadTextValue(DuoCanData duoCanData, DuoCanRealTimeDataActivity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Raw TEMP is offset by 200 and scaled by 10, so a raw 165 gives (165 + 200) /
                    // 10 = 36.5 degrees before StringUtils.FloatSaveONE formats it.
                    float Tempreture = ((float) duoCanData.TEMP + 200) / 10;
                    if (tv_TEMP != null) {
                        tv_TEMP.setText(StringUtils.FloatSaveONE(Tempreture) + " 摄氏度");
                    }
                    if (tv_spo2 != null) {
                        tv_spo2.setText(duoCanData.SPO2 + "");
                    }
                    if (tv_pluse != null) {
                        tv_pluse.setText(duoCanData.PR + "");
                    }
                    if (tv_RR != null) {
                        // RRH is the high byte: RRH 3 and RRL 32 show 800.
                        tv_RR.setText((duoCanData.RRH * 256 + duoCanData.RRL) + "");
                    }
                    // The PI value is shown in the tv_blood field.
                    if (tv_blood != null) {
                        tv_blood.setText(duoCanData.PI + "");
                    }
                    if (tv_SD != null) {
                        tv_SD.setText(duoCanData.SD + "");
                    }
                    if (tv_sleep != null) {

                        // Codes 1 to 5 give not sleeping, prone, left side (with a trailing
                        // space), supine and right side; any other code keeps the previous label,
                        // which is null before the first match.
                        switch (duoCanData.SP) {
                            case 1://未定义，没有佩戴等原因。
                                shuizi = "非睡眠状态";
                                break;
                            case 2://俯卧
                                shuizi = "俯卧";
                                break;
                            case 3://左侧卧
                                shuizi = "左侧卧 ";
                                break;
                            case 4://仰卧
                                shuizi = "仰卧";
                                break;
                            case 5://右侧卧
                                shuizi = "右侧卧";
                                break;
                            default:
                                break;
                        }
                        tv_sleep.setText(shuizi);
                    }
                }
            });
        }
    }

    /**
     * Needs the manager from the constructor; each value is appended to the head chart.
     */
    public void Draw(int value) {
        headerDynamicLineChartManager.addEntry(value);
    }

}
