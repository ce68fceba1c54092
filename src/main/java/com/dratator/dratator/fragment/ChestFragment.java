/*
 * Shows live chest readings through a line chart fed by a DynamicLineChartManager and text fields
 * for breathing, heart rate, RR and sleep posture. The manager comes in through the constructor
 * and is set up in initData once the view is inflated. Draw then appends chart points, and
 * SetHeadTextValue posts each new DuoCanData sample to the activity's UI thread to update the text
 * fields.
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
import com.dratator.dratator.widget.DynamicLineChartManager;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

public class ChestFragment extends BaseFragment {
    private DynamicLineChartManager dynamicLineChartManager;
    private List<Integer> colour = new ArrayList<>();
    private TextView tv_breath;
    private TextView tv_heart;
    private TextView tv_RR;
    private TextView tv_sleep;
    /**
     * Posture label shared across samples by SetHeadTextValue.
     */
    String shuizi;

    /**
     * With this constructor the chart manager stays null and initData skips chart setup.
     */
    public ChestFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChestFragment(DynamicLineChartManager dynamicLineChartManager) {
        this.dynamicLineChartManager = dynamicLineChartManager;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duocanchest, null);
        initData(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Looks up the views and, when a manager was supplied, binds it to the chest chart with red
     * lines and the main color; colour gains one entry per call, but only index 0 is read.
     */
    private void initData(View view) {
        tv_breath = view.findViewById(R.id.tv_breath);
        tv_heart = view.findViewById(R.id.tv_heart);
        tv_RR = view.findViewById(R.id.tv_RR);
        tv_sleep = view.findViewById(R.id.tv_sleep);
        LineChart lineChart = (LineChart) view.findViewById(R.id.lineChartChest);
        colour.add(Color.RED);
        if (dynamicLineChartManager != null) {
            dynamicLineChartManager.initLineChart(lineChart, "", colour.get(0), getResources().getColor(R.color.main_color));
            dynamicLineChartManager.setYAxis(600, -200, 50);
        }

    }
    /**
     * The text views are null-checked because a sample can arrive before onCreateView has found
     * them; a null activity drops the sample.
     */
    public void SetHeadTextValue(DuoCanData duoCanData, DuoCanRealTimeDataActivity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tv_breath != null){
                        tv_breath.setText(duoCanData.RESP + "");
                    }
                    if (tv_heart != null){
                        tv_heart.setText(duoCanData.HR + "");
                    }
                    if (tv_RR != null){
                        // RRH is the high byte: RRH 3 and RRL 32 show 3 * 256 + 32 = 800.
                        tv_RR.setText((duoCanData.RRH * 256 + duoCanData.RRL) + "");
                    }
                    if (tv_sleep!=null){
                        // Codes outside 1 to 5 hit the default and leave the label from the
                        // previous sample; before any match shuizi is null.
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
     * Requires a manager from the constructor; each value becomes the next point on the chest
     * chart.
     */
    public void Draw(int value){
        dynamicLineChartManager.addEntry(value);
    }
}
