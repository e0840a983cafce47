// Stand-in for haibin's CalendarView: a month grid with ‹ › to change month, marked (scheme) days and a tap to pick a day
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final int SELECTED = 0xFF1E88E5, SCHEME = 0xFFFFCC80;
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private int year = getCurYear(), month = getCurMonth();
    private String selected = day(year, month, getCurDay()).toString();
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = row();
        head.addView(cell("‹", v -> move(-1)));
        title = cell("", null);
        head.addView(title);
        head.addView(cell("›", v -> move(1)));
        LinearLayout week = row();
        for (char c : "日一二三四五六".toCharArray()) week.addView(cell(String.valueOf(c), null));
        for (int i = 0; i < 42; i++) {
            if (i % 7 == 0) row();
            cells[i] = cell("", null);
            ((LinearLayout) getChildAt(getChildCount() - 1)).addView(cells[i]);
        }
        fill();
    }

    public int getCurYear() { return today.get(java.util.Calendar.YEAR); }

    public int getCurMonth() { return today.get(java.util.Calendar.MONTH) + 1; }

    public int getCurDay() { return today.get(java.util.Calendar.DAY_OF_MONTH); }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { selectListener = listener; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { monthListener = listener; }

    /** marks the days of the map's values */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = new HashMap<>();
        for (Calendar c : map.values()) schemes.put(c.toString(), c);
        fill();
    }

    private void move(int delta) {
        month += delta;
        if (month < 1) { month = 12; year--; }
        if (month > 12) { month = 1; year++; }
        fill();
        if (monthListener != null) monthListener.onMonthChange(year, month);
    }

    private void fill() {
        title.setText(year + "年" + month + "月");
        java.util.Calendar first = new GregorianCalendar(year, month - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1, days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            int d = i - offset + 1;
            TextView cell = cells[i];
            Calendar cal = day(year, month, d);
            boolean in = d >= 1 && d <= days, picked = in && cal.toString().equals(selected);
            cell.setText(in ? String.valueOf(d) : "");
            cell.setBackgroundColor(picked ? SELECTED : in && schemes.containsKey(cal.toString()) ? SCHEME : Color.TRANSPARENT);
            cell.setTextColor(picked ? Color.WHITE : Color.BLACK);
            // Days of the neighbouring months are left blank and cannot be tapped in this stub,
            // whereas the library by default shows them and moves to their month on a tap.
            cell.setOnClickListener(!in ? null : v -> {
                selected = cal.toString();
                fill();
                if (selectListener != null) selectListener.onCalendarSelect(cal, true);
            });
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        return row;
    }

    private TextView cell(String text, OnClickListener click) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 20, 0, 20);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.setOnClickListener(click);
        return cell;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, whereas the library calls it when a day
         * outside the calendar's set range is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
