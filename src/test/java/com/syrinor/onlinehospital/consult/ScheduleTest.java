/*
 * Robolectric tests drive the doctor's duty calendar as a user would. Each test first puts a duty
 * row into ClinicServer's "doctorDuty" table, then opens ScheduleActivity from the home's user tab
 * and steps the calendar one month with its arrow cells before tapping the 15th. The helpers find
 * a view by its exact text (cell), answer the latest list popup (pick) and time picker (time), so
 * AddScheduleActivity can be filled in. Results are checked on screen, through which buttons are
 * visible, and in the server rows the activity writes.
 */
package com.syrinor.onlinehospital.consult;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.AddScheduleActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ScheduleActivity;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The doctor's duty calendar: month marks, a day's duties, adding, editing and deleting one. */
public class ScheduleTest extends ConsultBase {

    /** The calendar's cell that shows exactly this text. */
    static TextView cell(View v, String text) {
        // Depth-first search that checks the view itself before its children, so the first match
        // in child order wins. contentEquals needs the whole text to be equal, so "15" does not
        // match "150".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = cell(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        // Nothing under v shows the text. Callers call performClick on the result directly, so a
        // missing cell ends the test with a NullPointerException.
        return null;
    }

    /** Picks an item of the latest list popup. */
    static void pick(int position) {
        // Assumes the latest dialog is the list popup the previous tap opened, and takes the first
        // ListView in its window.
        ListView items = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // No item view is passed, and the position doubles as the row id. The list's item-click
        // listener runs as it would on a tap.
        items.performItemClick(null, position, position);
    }

    /** Sets the latest time picker and confirms it. */
    static void time(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's hour and minute. The positive button then hands them to the screen's
        // time-set listener, so time(8, 30) on the start field leads to a startTime ending in "
        // 08:30:00".
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A duty of the doctor's own (type 2) in the morning of that day, on the server. */
    static void duty(String id, String day) {
        // The duty's fields are keyed as the server row is read back by the screens. This one runs
        // from 08:00 to 11:30 with partDay 1, and the edit test later expects the screen to show
        // "08:00".
        Map<String, Object> duty = new HashMap<>();
        duty.put("id", id);
        duty.put("doctorId", "101");
        duty.put("virtualRoomId", "1001");
        duty.put("virtualRoomName", "线上诊室一");
        duty.put("dutyDay", day);
        duty.put("startTime", day + " 08:00:00");
        duty.put("endTime", day + " 11:30:00");
        duty.put("partDay", 1);
        duty.put("type", 2);
        // The add test reads the new duty at index 1, which holds only while this row is the
        // table's first.
        ClinicServer.rows("doctorDuty").add(duty);
    }

    ScheduleActivity openSchedule() {
        MainActivity home = home();
        home.findViewById(R.id.itUser).performClick();
        // The user tab's views appear only after the tab switch, so findViewById can return null
        // at first. The null check comes before isShown for that reason.
        await(() -> home.findViewById(R.id.tv_schedule) != null && home.findViewById(R.id.tv_schedule).isShown());
        home.findViewById(R.id.tv_schedule).performClick();
        // next(...) returns the ScheduleActivity that the tap started.
        return next(ScheduleActivity.class);
    }

    @Test
    public void aPastDayTakesNoNewDutyAndItsDutiesOpenReadOnly() {
        // Last month is used, so its 15th is always a past day. The format gives the year, the
        // zero-padded month and then "-15".
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        duty("1502", String.format("%tY-%<tm-15", last));
        ScheduleActivity schedule = openSchedule();
        View calendar = schedule.findViewById(R.id.calendarView);
        // "‹" steps the calendar back one month to the seeded duty.
        cell(calendar, "‹").performClick();
        cell(calendar, "15").performClick();
        // On a past day the add button is hidden.
        assertEquals(View.INVISIBLE, schedule.getRightClick().getVisibility());
        row(list(schedule.findViewById(R.id.rv_schedule)), "线上诊室一").performClick();
        AddScheduleActivity detail = next(AddScheduleActivity.class);
        // The duty opens read-only: the save button is gone, and the right text that would offer
        // deleting is empty.
        assertEquals(View.GONE, detail.getRightText2().getVisibility());
        assertEquals("", ((TextView) detail.findViewById(R.id.base_right_tv)).getText().toString());
    }

    @Test
    public void doctorKeepsDutiesOnTheCalendar() {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Next month's 15th exists in every month and is always in the future, so adding and
        // editing are allowed on it.
        String day = String.format("%tY-%<tm-15", next);
        duty("1501", day);
        ScheduleActivity schedule = openSchedule();
        View calendar = schedule.findViewById(R.id.calendarView);
        cell(calendar, "›").performClick();
        TextView fifteenth = cell(calendar, "15");
        // The day gets a coloured background once the month's duties have loaded. Waiting for it
        // keeps the tap from landing before the day's list is filled. The cast assumes the mark is
        // a ColorDrawable.
        await(() -> fifteenth.getBackground() != null && ((android.graphics.drawable.ColorDrawable) fifteenth.getBackground()).getColor() != 0);
        fifteenth.performClick();
        // edit: the afternoon instead
        row(list(schedule.findViewById(R.id.rv_schedule)), "线上诊室一").performClick();
        AddScheduleActivity edit = next(AddScheduleActivity.class);
        // The edit screen is filled from the row, and its startTime shows as "08:00".
        assertEquals("08:00", ((TextView) edit.findViewById(R.id.tv_start_time)).getText().toString());
        edit.findViewById(R.id.tv_partDay).performClick();
        // The second half-day item is saved as partDay 2. String.valueOf accepts the stored value
        // whether it is a number or a string.
        pick(1);
        edit.getRightText2().performClick();
        // The screen finishes once the save has gone through, so the row can be checked right
        // after.
        await(edit::isFinishing);
        assertEquals("2", String.valueOf(row("doctorDuty", "1501").get("partDay")));
        // add one on the same day
        schedule.getRightClick().performClick();
        AddScheduleActivity add = next(AddScheduleActivity.class);
        // The add screen starts on the day selected in the calendar.
        assertEquals(day, ((TextView) add.findViewById(R.id.tv_dutyDay)).getText().toString());
        add.findViewById(R.id.tv_partDay).performClick();
        pick(0);
        // The room list loads asynchronously, and the room picker must have it before tv_consult
        // is tapped.
        await(() -> !add.getMRoomList().isEmpty());
        add.findViewById(R.id.tv_consult).performClick();
        // The second room is picked, and the server row gets virtualRoomId "1002".
        pick(1);
        add.findViewById(R.id.tv_start_time).performClick();
        time(8, 30);
        add.findViewById(R.id.tv_end_time).performClick();
        time(11, 0);
        add.getRightClick().performClick();
        await(add::isFinishing);
        // The added duty is the table's second row, after the one seeded in duty(...).
        Map<String, Object> added = ClinicServer.rows("doctorDuty").get(1);
        assertEquals("1002", added.get("virtualRoomId"));
        assertEquals(day + " 08:30:00", added.get("startTime"));
        assertEquals(day, added.get("dutyDay"));
        // it shows its room, and is saved again as it is
        row(list(schedule.findViewById(R.id.rv_schedule)), "线上诊室二").performClick();
        AddScheduleActivity again = next(AddScheduleActivity.class);
        // Saving an unchanged duty must also finish the screen.
        again.getRightText2().performClick();
        await(again::isFinishing);
        // delete the first
        row(list(schedule.findViewById(R.id.rv_schedule)), "线上诊室一").performClick();
        AddScheduleActivity delete = next(AddScheduleActivity.class);
        delete.getRightClick().performClick();
        // ok() confirms the delete prompt, and only then is the row removed.
        ok();
        await(delete::isFinishing);
        assertNull(row("doctorDuty", "1501"));
    }
}
