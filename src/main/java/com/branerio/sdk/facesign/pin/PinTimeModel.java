/*
 * Supplies the fixed list of durations a user may choose for keeping the PIN. The list is built on
 * the first request and then cached, so every later call returns the same list object. Any change
 * a caller makes to an entry, such as stamping a start time, is therefore seen by all later
 * readers of this instance.
 */
package com.branerio.sdk.facesign.pin;

import com.branerio.sdk.facesign.model.SavePinTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class PinTimeModel implements PinTimeProvider {
    private List<SavePinTimeInfo> timeOptions = null;
    /**
     * 获取保存签名口令的可选项
     *
     * @return 时间选项列表
     */
    @Override
    public List<SavePinTimeInfo> getSavedTimes() {
        // Built only once; the presenter indexes this list by position, so the order below fixes
        // what each index means.
        if (timeOptions == null) {
            timeOptions = new ArrayList<>();
            // Index 0 is the entry with value -1 and unit NONE, and the timed choices start at
            // index 1; for example, index 6 is 10 MIN and index 11 is 8 HOUR, for twelve entries
            // in all.
            timeOptions.add(SavePinTimeInfo.newInstance(-1, SavePinTimeInfo.TimeUnit.NONE));
            timeOptions.add(SavePinTimeInfo.newInstance(1, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(2, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(3, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(4, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(5, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(10, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(30, SavePinTimeInfo.TimeUnit.MIN));
            timeOptions.add(SavePinTimeInfo.newInstance(1, SavePinTimeInfo.TimeUnit.HOUR));
            timeOptions.add(SavePinTimeInfo.newInstance(2, SavePinTimeInfo.TimeUnit.HOUR));
            timeOptions.add(SavePinTimeInfo.newInstance(4, SavePinTimeInfo.TimeUnit.HOUR));
            timeOptions.add(SavePinTimeInfo.newInstance(8, SavePinTimeInfo.TimeUnit.HOUR));
        }
        return timeOptions;
    }
}
