/*
 * Shows a doctor's duty schedule: a month calendar marks the days that have duty entries, and a
 * list below shows the entries for the selected day. The selected date is held in
 * mCurrentYear/Month/Day and today's date in mNowYear/Month/Day. Comparing the two decides whether
 * the add button is shown and whether a tapped entry opens as editable. getMonthSchedule refreshes
 * the month's markers and getData refreshes the day list; both run at start-up and on every
 * RefreshScheduleEvent. Selecting a day reloads only the list, and changing the month reloads only
 * the markers.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.base.ApiResponseBase;
import com.syrinor.onlinehospital.base.BaseActivity;
import com.syrinor.onlinehospital.base.XHttpCallBack;
import com.syrinor.onlinehospital.base.adapter.NewBaseRecyclerAdapter;
import com.syrinor.onlinehospital.base.view.ApiListResponseBase;
import com.syrinor.onlinehospital.ui.core.ui.consult.adapter.ScheduleAdapter;
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ScheduleApi;
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshScheduleEvent;
import com.syrinor.onlinehospital.ui.core.ui.consult.model.ScheduleBean;
import com.syrinor.onlinehospital.util.DateUtil;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 医生排班
 */
public class ScheduleActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener {

    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    CalendarView mCalendarView;
    CalendarLayout mCalendarLayout;
    RecyclerView mRecyclerView;
    TextView mTvNoData;

    private int mYear;
    /**
     * These fields hold the date picked in the calendar, with a 1-based month as the calendar
     * reports it; the mNow fields hold today, read once in initCallback.
     */
    private int mCurrentYear;
    private int mCurrentMonth;    //月
    private int mCurrentDay;  //日
    private int mNowYear;    //年
    private int mNowMonth;    //月
    private int mNowDay;  //日
    private ScheduleAdapter mAdapter;
    private ArrayList<ScheduleBean> mData = new ArrayList<>();
    /**
     * Each getData call increments this counter; a response whose captured id no longer matches it
     * belongs to an older request and is discarded.
     */
    private int mDataRequestId;

    @Override
    public int contentLayoutID() {
        return R.layout.activity_schedule;
    }

    @Override
    public void getIntentData(Bundle bnd) {
    }

    @Override
    public void initUI() {
        SetShowLeftTextClick("医生排班");
        mCalendarView = findViewById(R.id.calendarView);
        mTextMonthDay = findViewById(R.id.tv_month_day);
        mTvNoData = findViewById(R.id.tv_no_data);
        mTextYear = findViewById(R.id.tv_year);
        mTextLunar = findViewById(R.id.tv_lunar);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        // onCalendarSelect calls getData, which uses mAdapter; mAdapter only exists after
        // initCallback has run.
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
    }

    @Override
    public void initCallback() {
        SetShowRightTextClick("添加排班");
        SetRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds yyyy-MM-dd from the selected date, zero-padding one-digit parts; for
                // example, month 3 and day 7 give the year followed by "-03-07".
                String time;
                if (mCurrentMonth < 10) {
                    time = mCurrentYear + "-0" + mCurrentMonth;
                } else {
                    time = mCurrentYear + "-" + mCurrentMonth;
                }
                if (mCurrentDay < 10) {
                    time = time + "-0" + mCurrentDay;
                } else {
                    time = time + "-" + mCurrentDay;
                }
                AddScheduleActivity.Companion.actionStart(v.getContext(), time);
            }
        });
        // mData is both the adapter's backing list and the list that getData appends records to.
        mAdapter = new ScheduleAdapter(this, mData);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_schedule);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // The selection starts on the calendar's current day, so the first getData and
        // getMonthSchedule calls load that day and month.
        mCurrentYear = mCalendarView.getCurYear();
        mCurrentMonth = mCalendarView.getCurMonth();
        mCurrentDay = mCalendarView.getCurDay();

        // Today's date is the lower bound for adding and editing; Calendar.MONTH is 0-based, hence
        // the +1.
        Calendar ca = DateUtil.getNowDate();
        mNowYear = ca.get(Calendar.YEAR);//获取年份
        mNowMonth = ca.get(Calendar.MONTH) + 1;//获取月份
        mNowDay = ca.get(Calendar.DATE);//获取日

        mAdapter.setOnItemClickListener(new NewBaseRecyclerAdapter.OnItemClick<ScheduleBean>() {
            @Override
            public void itemClick(int position, ScheduleBean mData) {
                // Entries on today or a later date open with the flag true, and earlier ones with
                // false. For example, with today at month 6 day 15, an entry viewed on month 6 day
                // 15 passes the second test, while one on day 14 falls through to false.
                if (mCurrentYear > mNowYear || (mCurrentYear >= mNowYear && mCurrentMonth > mNowMonth)) {
                    AddScheduleActivity.Companion.actionStart(ScheduleActivity.this, mData, true);
                } else if (mCurrentYear >= mNowYear && mCurrentMonth == mNowMonth && mCurrentDay >= mNowDay) {
                    AddScheduleActivity.Companion.actionStart(ScheduleActivity.this, mData, true);
                } else {
                    AddScheduleActivity.Companion.actionStart(ScheduleActivity.this, mData, false);
                }
            }
        });
        // Both loads need mAdapter and the mCurrent fields set above, so they run last.
        getData();
        getMonthSchedule();
    }

    /**
     * Each posted refresh event reloads both the day list and the month markers on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshScheduleEvent msg) {
        getData();
        getMonthSchedule();
    }

    /**
     * Loads the days of the shown month that have duty entries and marks them on the calendar; the
     * request key is yyyy-MM, so month 3 gives the year followed by "-03".
     */
    public void getMonthSchedule() {
        String time;
        if (mCurrentMonth < 10) {
            time = mCurrentYear + "-0" + mCurrentMonth;
        } else {
            time = mCurrentYear + "-" + mCurrentMonth;
        }
        // Markers are collected in a fresh map keyed by each marker's toString(), and
        // setSchemeDate receives the month's whole set at once.
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        ScheduleApi.INSTANCE.selectDoctorDutyDay(time, new XHttpCallBack<ApiResponseBase<List<String>>>() {
            @Override
            public void onSuccess(ApiResponseBase<List<String>> result) {
                if (ObjectUtils.isNotEmpty(result)) {
                    for (String item : result.data) {
                        // Strings that DateUtil.getDate cannot turn into a non-empty Calendar are
                        // skipped.
                        java.util.Calendar calendar = DateUtil.getDate(item);
                        if (ObjectUtils.isNotEmpty(calendar)) {
                            int year = calendar.get(Calendar.YEAR);//获取年份
                            int month = calendar.get(Calendar.MONTH) + 1;//获取月份
                            int day = calendar.get(Calendar.DATE);//获取日
                            com.haibin.calendarview.Calendar cal = getSchemeCalendar(year, month, day);
                            map.put(cal.toString(), cal);
                        }
                    }
                    mCalendarView.setSchemeDate(map);
                }
                LogUtils.e(result);
            }

            // A failed request leaves the calendar's current markers unchanged and shows nothing
            // to the user.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Reloads the entry list for the selected day, using the same yyyy-MM-dd key as the add
     * button.
     */
    public void getData() {
        mAdapter.cleanData();
        // Capturing the new id lets the code ignore callbacks from superseded requests. For
        // example, if the user picks day A (id 1) and then day B (id 2), and A's reply arrives
        // last, 1 != 2, so the reply is dropped: it neither adds A's entries to B's list nor shows
        // a toast.
        final int requestId = ++mDataRequestId;
        String time;
        if (mCurrentMonth < 10) {
            time = mCurrentYear + "-0" + mCurrentMonth;
        } else {
            time = mCurrentYear + "-" + mCurrentMonth;
        }
        if (mCurrentDay < 10) {
            time = time + "-0" + mCurrentDay;
        } else {
            time = time + "-" + mCurrentDay;
        }
        ScheduleApi.INSTANCE.selectDoctorDutyPage(time, new XHttpCallBack<ApiListResponseBase<ScheduleBean>>() {
            @Override
            public void onSuccess(ApiListResponseBase<ScheduleBean> result) {
                if (requestId != mDataRequestId) {
                    return;
                }
                // Records are appended to mData rather than replacing it, and then the adapter is
                // told to update.
                mData.addAll(result.data.records);
                mAdapter.updateWithEmpty();
            }

            @Override
            public void onFailure(Throwable e) {
                if (requestId != mDataRequestId) {
                    return;
                }
                // The failure toast appears only for the latest request.
                ToastUtils.showShort("获取排班失败");
            }
        });
    }

    /**
     * Builds the calendar marker for a day that has a schedule.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day) {
        // Only year, month and day are set on the marker; no scheme text or colour is attached.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /**
     * Starts the screen with no extras, which is consistent with getIntentData reading nothing.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        context.startActivity(intent);
    }

    /**
     * Picks outside the calendar's range are ignored.
     */
    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
    }

    /**
     * Handles a day selection whether or not it came from a tap, since isClick is not read. It
     * updates the header with the picked date and its lunar text, stores the date as the current
     * selection, shows or hides the add button, and reloads that day's list.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(Integer.valueOf(calendar.getMonth()) + "月" + Integer.valueOf(calendar.getDay()) + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();
        mCurrentYear = calendar.getYear();
        mCurrentMonth = calendar.getMonth();
        mCurrentDay = calendar.getDay();
        mYear = calendar.getYear();
        // The add button is shown only for today or later: a later year, a later month of this
        // year, or the same month with a day not before today. For example, with today at month 6
        // day 15, the button shows on day 15 and hides on day 14.
        if (mCurrentYear > mNowYear || (mCurrentYear >= mNowYear && mCurrentMonth > mNowMonth)) {
            SetShowRightTextClick("添加排班");
        } else if (mCurrentYear >= mNowYear && mCurrentMonth == mNowMonth && mCurrentDay >= mNowDay) {
            SetShowRightTextClick("添加排班");
        } else {
            SetHideRightTextClick();
        }
        // Only the list is reloaded here; month markers change through onMonthChange.
        getData();
    }

    /**
     * Paging the calendar updates only the year and month, so mCurrentDay keeps the last selected
     * day. It then reloads that month's markers and leaves the day list as it is.
     */
    @Override
    public void onMonthChange(int year, int month) {
        mCurrentYear = year;
        mCurrentMonth = month;
        getMonthSchedule();
    }
}
