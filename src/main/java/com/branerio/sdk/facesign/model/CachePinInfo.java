/*
 * Pairs a voucherId and its PIN with a SavePinTimeInfo that decides how long the pair stays
 * usable. isWork compares the elapsed wall-clock time against that period. As a side effect, it
 * removes an expired entry from the shared map held by SdkManager. getInfoWithIfWork wraps that
 * check to return the entry itself or null.
 */
package com.branerio.sdk.facesign.model;

import com.branerio.sdk.facesign.SdkManager;

/**
 * 短时间缓存key
 *
 */
public class CachePinInfo{
    
	//当前缓存的voucherId
	private String voucherId;

	//当前缓存的pin
	private String pinCode;

	//保存时间信息
	private SavePinTimeInfo savePinTimeInfo;


	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public SavePinTimeInfo getSavePinTimeInfo() {
		return savePinTimeInfo;
	}

	public void setSavePinTimeInfo(SavePinTimeInfo savePinTimeInfo) {
		this.savePinTimeInfo = savePinTimeInfo;
	}

	/**
	 * 新建缓存
	 */
	public static CachePinInfo newInstance(String voucherId, String pinCode, SavePinTimeInfo savePinTimeInfo){
		CachePinInfo cachePinInfo = new CachePinInfo();
		cachePinInfo.setVoucherId(voucherId);
		cachePinInfo.setPinCode(pinCode);
		cachePinInfo.setSavePinTimeInfo(savePinTimeInfo);
		return cachePinInfo;
	}

	/**
	 * 缓存有效时返回该缓存，否则返回null
	 */
	public static CachePinInfo getInfoWithIfWork(CachePinInfo info) {
		if (isWork(info)) {
			return info;
		}
		return null;
	}

	/**
	 * 是否有效
	 */
	public static boolean isWork(CachePinInfo info) {
		if (info != null) {
			//缓存不限时，只要有缓存就有效
			if(info.savePinTimeInfo.getTimeUnit()==SavePinTimeInfo.TimeUnit.NONE){
				return true;
			}
			//限时缓存需要判断是否超时
			long spaceTime = System.currentTimeMillis() - info.savePinTimeInfo.getStartSaveTime();
			double seconds = (double) spaceTime / 1000;
			if (info.savePinTimeInfo.getTimeUnit() == SavePinTimeInfo.TimeUnit.MIN) {
				//超时了，那么缓存删除,返回缓存无效
				if (seconds > 60 * info.savePinTimeInfo.getTime()) {
					// values().remove drops one mapping whose value equals info. CachePinInfo does
					// not override equals, so that is this same object.
					SdkManager.getInstance().getCachePinInfoMap().values().remove(info);
					return false;
				}
			} else if (info.savePinTimeInfo.getTimeUnit() == SavePinTimeInfo.TimeUnit.HOUR) {
				//超时了，那么缓存删除,返回缓存无效
				if (seconds > 60 * 60 * info.savePinTimeInfo.getTime()) {
					SdkManager.getInstance().getCachePinInfoMap().values().remove(info);
					return false;
				}
			}
			// Reached for a MIN or HOUR entry that has not yet expired.
			return true;
		}
		return false;
	}
    
}
