// Stand-in for the (forked) calendarlistview DatePickerController: range, row height and callbacks of DayPickerView.
package com.andexert.calendarlistview.library;

public interface DatePickerController {
    int getMaxYear();

    int getMinYear();

    int getFirstMonth();

    int getLastMonth();

    int getRowHeight();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);

    void onScrolled(int month, long time);

    void onScrollStateChanged(int month, int scrollState, long time);
}
