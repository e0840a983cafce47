/*
 * Paged server response that has the same envelope as ApiResponseBase, but whose data is a Records
 * block holding paging counters and the items in records; ScheduleActivity reads
 * result.data.records from it.
 */
package com.syrinor.onlinehospital.base.view;

import java.util.List;

public class ApiListResponseBase<T> {
    public boolean success;
    public int code;
    public String msg;
    public String times;
    public Records<T> data;

    @Override
    public String toString() {
        return "ApiResponseBase{" +
                "success=" + success +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", times='" + times + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Page metadata plus the items; toString includes every field, so logging a whole response
     * also prints the full record list.
     */
    public static class Records<T> {
      public int total;
      public int size;
      public int current;
      public int pages;
      public List<T> records;

        @Override
        public String toString() {
            return "Records{" +
                    "total=" + total +
                    ", size=" + size +
                    ", current=" + current +
                    ", pages=" + pages +
                    ", records=" + records +
                    '}';
        }
    }
}
