/*
 * Extends HmsMessageService without overriding anything, so its defaults apply.
 */
package com.syrinor.onlinehospital.ui.service

import com.huawei.hms.push.HmsMessageService

class HuaweiMessageService:HmsMessageService() {

}
