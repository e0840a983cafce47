/*
 * Describes a caching period as an amount, a unit and the moment it started, where the unit NONE
 * means no limit. newInstance fills every field, builds a Chinese display label, and stamps the
 * current clock, so the period starts at creation. equals compares only the amount and the unit,
 * ignoring the label and the start time.
 */
package com.branerio.sdk.facesign.model;

import java.io.Serializable;

/**
 * 保存pin时间
 *
 */
public class SavePinTimeInfo implements Serializable {

    public enum TimeUnit{
        MIN,HOUR,NONE
    }

    private String timeDescribe;
    private int time;
    /**
     * MIN is the default only for objects built with the constructor and setters; newInstance
     * always sets the unit explicitly.
     */
    private TimeUnit timeUnit= TimeUnit.MIN;
    private long startSaveTime;

    public String getTimeDescribe() {
        return timeDescribe;
    }

    public void setTimeDescribe(String timeDescribe) {
        this.timeDescribe = timeDescribe;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public long getStartSaveTime() {
        return startSaveTime;
    }

    public void setStartSaveTime(long startSaveTime) {
        this.startSaveTime = startSaveTime;
    }

    public static SavePinTimeInfo newInstance(int time,TimeUnit timeUnit){
        SavePinTimeInfo savePinTimeInfo =new SavePinTimeInfo();
        savePinTimeInfo.setTime(time);
        savePinTimeInfo.setTimeUnit(timeUnit);
        // Example: newInstance(30, MIN) gets the label "30分钟". For NONE the amount is still stored
        // but is left out of the label.
        if(timeUnit==TimeUnit.MIN){
            savePinTimeInfo.setTimeDescribe(time+"分钟");
        }else if(timeUnit==TimeUnit.HOUR){
            savePinTimeInfo.setTimeDescribe(time+"小时");
        }else{
            savePinTimeInfo.setTimeDescribe("不限时");
        }
        savePinTimeInfo.setStartSaveTime(System.currentTimeMillis());
        return savePinTimeInfo;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if(obj instanceof SavePinTimeInfo) {
    		SavePinTimeInfo	savePinTimeInfo =(SavePinTimeInfo)obj;
    		// Two periods with the same amount and unit are equal even if they started at
    		// different moments. Anything else falls back to Object identity.
    		if(savePinTimeInfo.getTime()==this.time
    				&&savePinTimeInfo.getTimeUnit()==this.timeUnit) {
    			return true;
    		}
    	}
    	return super.equals(obj);
    }

    @Override
    public String toString() {
        // Tab-separated dump of all four fields, for logging.
        return "timeDescribe-->"+timeDescribe+"\t time-->"+time+"\t "
                +"timeUnit-->"+timeUnit+"\t "+"startSaveTime-->"+startSaveTime;
    }
}
