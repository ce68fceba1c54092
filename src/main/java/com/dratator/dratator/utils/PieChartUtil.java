/*
 * Configures a pie chart's look and fills it from a map of label-to-value pairs. setPieChart
 * applies fixed styling and legend settings, then calls setPieChartData. setPieChartData turns
 * each map entry into a slice and builds a data set colored from PIE_COLORS. It installs a
 * formatter that labels each slice with its original map value plus a percent sign, then redraws.
 * One shared instance comes from getPitChart, and its entries list is rebuilt on every data call,
 * so it only ever holds the slices of the chart filled most recently.
 */
package com.dratator.dratator.utils;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PieChartUtil {
    /**
     * Three slice colors; the data set cycles through them, so a fourth slice reuses the first
     * color. Index 2 also colors the center text.
     */
    public final int[] PIE_COLORS = new int[]{
            Color.parseColor("#8BC34A"),
            Color.parseColor("#4BC5EE"),
            Color.parseColor("#FFB100")
    };
    /**
     * Shared instance, created lazily by getPitChart with no synchronization.
     */
    private static PieChartUtil pieChartUtil;
    private List<PieEntry> entries;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static PieChartUtil getPitChart() {
        if (pieChartUtil == null) {
            pieChartUtil = new PieChartUtil();
        }
        return pieChartUtil;
    }

    /**
     * 设置饼图
     *
     * @param pieChart 图表实例
     * @param map      输入Map类型
     * @param title    饼图标题
     * @param isShow   标记是否显示图例
     */
    public void setPieChart(PieChart pieChart, Map<String, Float> map, String title, boolean isShow) {
        //设置是否启用对此图表进行描述。    描述（右下角）
        pieChart.getDescription().setEnabled(false);
        // 设置是否开启可以旋转
        pieChart.setRotationEnabled(false);
        // 是否每次轻击都会高亮
        pieChart.setHighlightPerTapEnabled(true);
        // 设置是否在饼图中间显示文本。
        pieChart.setDrawCenterText(false);
        // 是否绘制饼图的文本（标签）
        pieChart.setDrawEntryLabels(false);
        // 是否启用内圆
        pieChart.setDrawHoleEnabled(false);
        // 设置图表四周的额外偏移
        pieChart.setExtraOffsets(0f, 0.0f, 0.f, 0.f);
        // 设置当用手指释放时，图表旋转减速的乘数
        pieChart.setDragDecelerationFrictionCoef(0.35f);
        // 设置饼图中间显示的文本
        pieChart.setCenterText(title);
        // 设置中间文本的字体大小
        pieChart.setCenterTextSize(15f);
        // 设置中间文本的字体颜色
        pieChart.setCenterTextColor(PIE_COLORS[2]);
        // 设置起始角度
        pieChart.setRotationAngle(180);
        //设置透明圆的半径
        pieChart.setTransparentCircleRadius(61f);
        //设置中间空心部分的颜色
        pieChart.setHoleColor(Color.TRANSPARENT);
        //设置透明圆的颜色
        pieChart.setTransparentCircleColor(Color.WHITE);
        // 设置透明圆的透明度
        pieChart.setTransparentCircleAlpha(110);

        //获取图例
        Legend l = pieChart.getLegend();
        // When isShow is false, the legend is disabled outright instead of being styled.
        if (isShow) {
            // 显示图例
            l.setEnabled(true);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        } else {
            l.setEnabled(false);
        }

        // Data is set only after all styling, so the final invalidate in setPieChartData draws
        // with these settings.
        setPieChartData(pieChart, map);
    }

    /**
     * 设置饼图数据
     *
     * @param pieChart 图表实例
     * @param map      数据源
     */
    private void setPieChartData(PieChart pieChart, Map<String, Float> map) {
        // 遍历Map集合
        Iterator it = map.entrySet().iterator();
        // A fresh list on each call keeps slices from an earlier map out of this chart.
        entries = new ArrayList<>();
        //遍历出所有值，存入List集合
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // The value is read through toString and parsed again, so a null map value throws
            // here.
            float value = Float.valueOf(entry.getValue().toString());

            //当值位于0-1之间时设置为1.否则按原值显示
            if (value > 0 && value < 1) {
                entries.add(new PieEntry(1, entry.getKey().toString(), value));
            } else {
                entries.add(new PieEntry(value, entry.getKey().toString(), value));
            }
        }
        //设置扇区间隔及选中偏移
        PieDataSet dataSet = new PieDataSet(entries, "");
        // Slice gap and the outward shift of a tapped slice, both in the chart's dp units.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(6f);
        //设置所有颜色数据
        dataSet.setColors(PIE_COLORS);
        dataSet.setValueTextSize(5f);
        //item到饼图横向距离
        dataSet.setValueLinePart1OffsetPercentage(0);
        dataSet.setValueLinePart1Length(0.5f);
        dataSet.setValueLinePart2Length(0.6f);
        //设置指示线为透明
        dataSet.setValueLineColor(Color.TRANSPARENT);
        //设置文本到饼图的位置
        //OUTSIDE_SLICE 表外
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Both labels and values are placed outside the slices, with the connector line made
        // transparent above.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        // 设置要在图表上显示的数据集
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // p is the original map value stored as entry data in setPieChartData, so the
                // label shows it rather than the drawn weight of 1 used for values below 1.
                float p = (Float)entry.getData();
                // Only slices whose drawn value is exactly 0 get an empty label, since values
                // between 0 and 1 are drawn as 1.
                if (value == 0) {
                    return "";
                } else {
                    //设置%符
                    return String.format("%.1f", (p))+"%";
                }
            }

        });
        // This size, set on the whole data object, applies after the data set's own size of 5.
        data.setValueTextSize(11f);

        data.setValueTextColor(Color.parseColor("#555555"));

        // highlightValues(null) then clears any slice selected under the previous data before the
        // redraw.
        pieChart.setData(data);
        // 清除高亮
        pieChart.highlightValues(null);
        // 重置显示
        pieChart.invalidate();
    }

}
