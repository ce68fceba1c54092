// Stand-in for the (forked) calendarlistview SimpleMonthAdapter: one month grid per item, the CalendarDay and
// SelectedDays types; a month draws its title, weekday row and days, marked days in their colour.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each item is one month grid, counted from (minYear, firstMonth) through (maxYear, lastMonth)
 * inclusive; for example, 2024 month 0 to 2025 month 11 gives 24 items. Binding gives the view its
 * month and a height of getRowHeight, or 320 dp when that is not positive. MonthView lays the days
 * out Sunday first in six rows below a 60 dp header. It fills a circle behind any day whose
 * yyyy-MM-dd key is in the picker's specified days. When a touch is released, it maps the cell
 * back to a day and passes that day to onDayOfMonthSelected.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.Holder> {
    private final DayPickerView picker;
    private final DatePickerController controller;

    public SimpleMonthAdapter(DayPickerView picker, DatePickerController controller) {
        this.picker = picker;
        this.controller = controller;
    }

    Calendar getMonth(int position) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(controller.getMinYear(), controller.getFirstMonth(), 1);
        c.add(Calendar.MONTH, position);
        return c;
    }

    @Override
    public int getItemCount() {
        return Math.max(0, (controller.getMaxYear() - controller.getMinYear()) * 12
                + controller.getLastMonth() - controller.getFirstMonth() + 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new MonthView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MonthView v = (MonthView) holder.itemView;
        v.month = getMonth(position);
        int h = controller.getRowHeight();
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                h > 0 ? h : (int) (320 * v.getResources().getDisplayMetrics().density)));
        v.invalidate();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private class MonthView extends View {
        Calendar month;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp = getResources().getDisplayMetrics().density;

        MonthView(Context context) {
            super(context);
        }

        private float top() { return 60 * dp; }
        private float cellW() { return getWidth() / 7f; }
        private float cellH() { return (getHeight() - top()) / 6f; }
        private int offset() { return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(16 * dp);
            canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", getWidth() / 2f, 24 * dp, paint);
            paint.setTextSize(12 * dp);
            String[] week = {"日", "一", "二", "三", "四", "五", "六"};
            for (int i = 0; i < 7; i++) canvas.drawText(week[i], cellW() * (i + 0.5f), 50 * dp, paint);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar day = (Calendar) month.clone();
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                int cell = offset() + d - 1;
                float cx = cellW() * (cell % 7 + 0.5f), cy = top() + cellH() * (cell / 7 + 0.5f);
                CalendarDay marked = picker.getSpecifiedDays().get(f.format(day.getTime()));
                if (marked != null) {
                    paint.setColor(marked.color);
                    canvas.drawCircle(cx, cy, Math.min(cellW(), cellH()) * 0.4f, paint);
                }
                paint.setColor(marked != null ? Color.WHITE : Color.DKGRAY);
                paint.setTextSize(14 * dp);
                canvas.drawText(String.valueOf(d), cx, cy + 5 * dp, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) return true;
            if (e.getAction() == MotionEvent.ACTION_UP && e.getY() > top()) {
                int cell = (int) ((e.getY() - top()) / cellH()) * 7 + (int) (e.getX() / cellW());
                int d = cell - offset() + 1;
                if (d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    controller.onDayOfMonthSelected(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d);
                    return true;
                }
            }
            return super.onTouchEvent(e);
        }
    }

    public static class CalendarDay implements Serializable {
        public int year, month, day, color;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public CalendarDay(long millis, int color) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            this.color = color;
        }

        public Date getDate() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month, day);
            return c.getTime();
        }
    }

    public static class SelectedDays<K> implements Serializable {
        private K first, last;

        public K getFirst() { return first; }
        public void setFirst(K first) { this.first = first; }
        public K getLast() { return last; }
        public void setLast(K last) { this.last = last; }
    }
}
