/*
 * Describes one schedule slot as Serializable public fields. Nearly all of them are Strings, and
 * the rest are ints plus one Object, diagnosticNumber.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

import java.io.Serializable;

public class ScheduleBean implements Serializable {

    //医生排班列表
    public String id;
    public String hospitalId;
    public String hospitalName;
    public String virtualRoomId;
    public String virtualRoomName;
    public String doctorId;
    public String doctorName;
    public String depName;
    public String dutyDay; //排班日期
    public String startTime;
    public String endTime;
    /**
     * partDay and type are ints, so both read 0 when the source leaves them unset.
     */
    public int partDay;
    /**
     * Typed as Object, so a reader must check or cast its runtime type before treating it as a
     * number.
     */
    public Object diagnosticNumber;
    public int type;

    /**
     * Quotes String fields, and prints the ints and diagnosticNumber bare.
     */
    @Override
    public String toString() {
        return "ScheduleBean{" +
                "id='" + id + '\'' +
                ", hospitalId='" + hospitalId + '\'' +
                ", hospitalName='" + hospitalName + '\'' +
                ", virtualRoomId='" + virtualRoomId + '\'' +
                ", virtualRoomName='" + virtualRoomName + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", depName='" + depName + '\'' +
                ", dutyDay='" + dutyDay + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", partDay=" + partDay +
                ", diagnosticNumber=" + diagnosticNumber +
                ", type=" + type +
                '}';
    }
}
