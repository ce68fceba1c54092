package com.dratator.dratator.utils;

import static org.junit.Assert.*;

import java.util.Calendar;
import org.junit.Test;

public class DateStringRulesTest {

    @Test
    public void phoneMustBeElevenDigitsStartingWithOne() {
        assertTrue(StringUtils.isPhone("13800138000"));
        assertFalse(StringUtils.isPhone("1380013800"));
        assertFalse(StringUtils.isPhone(" 13800138000"));
        assertFalse(StringUtils.isPhone("23800138000"));
    }

    @Test
    public void dayRangeStampsCoverTheWholeDay() {
        long start = Long.parseLong(DateUtil.getTime("2024-03-05"));
        assertEquals(start + 86399999L, Long.parseLong(DateUtil.getAllDayTime("2024-03-05")));
        assertEquals(String.valueOf(start / 1000), DateUtil.Date2Stamp("2024-03-05"));
        assertEquals("2024-03-05", DateUtil.stampToDateD(DateUtil.Date2Stamp("2024-03-05")));
        assertEquals(1, DateUtil.equation(start / 1000, start / 1000 + 86400));
        assertNull(DateUtil.getTime("bad"));
    }

    @Test
    public void weekStartsOnMonday() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.getBeginDayOfWeek());
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
    }
}
