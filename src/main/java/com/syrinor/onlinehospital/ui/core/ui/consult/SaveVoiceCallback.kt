package com.syrinor.onlinehospital.ui.core.ui.consult

import android.net.Uri
import com.syrinor.onlinehospital.base.Const

class SaveVoiceCallback(
	val activity: ChatActivity,
	val fileName: String,
	val duration: Int) : Runnable {

	/**
	 * Uploads the recording found by file name under recordingPath, with its duration.
	 */
	override fun run() {
		activity.uploadAudio(
			Uri.parse(Const.File.recordingPath + "/" + fileName),
			activity.mType,
			duration
		)
	}
}
