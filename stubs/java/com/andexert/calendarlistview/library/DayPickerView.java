// Stand-in for the (forked) calendarlistview DayPickerView: a vertical RecyclerView of month grids from
// (minYear, firstMonth) to (maxYear, lastMonth); days added with addSpecifiedDay are marked in their colour,
// a day tap calls onDayOfMonthSelected, and scroll changes go to the controller (time = scroll distance).
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DayPickerView extends RecyclerView {
    private DatePickerController controller;
    private SimpleMonthAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private final Map<Object, SimpleMonthAdapter.CalendarDay> specifiedDays = new HashMap<>();
    private boolean canBeSelected = true;
    private long scrolled;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled += dy;
                if (controller != null) controller.onScrolled(layoutManager.findFirstVisibleItemPosition(), dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && controller != null) {
                    long time = scrolled;
                    scrolled = 0;
                    controller.onScrollStateChanged(layoutManager.findFirstVisibleItemPosition(),
                            AbsListView.OnScrollListener.SCROLL_STATE_IDLE, time);
                }
            }
        });
    }

    public void setController(DatePickerController controller) {
        this.controller = controller;
        adapter = new SimpleMonthAdapter(this, controller);
        setAdapter(adapter);
    }

    public void setCanBeSelected(boolean canBeSelected) {
        this.canBeSelected = canBeSelected;
    }

    public boolean isCanBeSelected() {
        return canBeSelected;
    }

    /** Position of the current month (the last one if today is past the range). */
    public int getCurrentMonthPosition() {
        Calendar now = Calendar.getInstance();
        int pos = (now.get(Calendar.YEAR) - controller.getMinYear()) * 12 + now.get(Calendar.MONTH) - controller.getFirstMonth();
        return Math.max(0, Math.min(pos, getItemCount() - 1));
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A new Calendar on the first day (00:00) of the month at position. */
    public Calendar getItemMonth(int position) {
        return adapter.getMonth(position);
    }

    public Map<Object, SimpleMonthAdapter.CalendarDay> getSpecifiedDays() {
        return specifiedDays;
    }

    public void addSpecifiedDay(SimpleMonthAdapter.CalendarDay day) {
        specifiedDays.put(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getDate()), day);
    }

    public void refreshDays() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
