package com.syrinor.onlinehospital.ui.core.ui.consult

import android.net.Uri
import com.syrinor.onlinehospital.base.Const

class SaveVoiceRunnable(
	outer: SaveVoiceCallback,
	val fileName: String,
	val duration: Int) : Runnable {
	private val outer = outer

	/**
	 * Uploads the recording found by file name under RecordingPath, with its duration.
	 */
	override fun run() {
		outer.activity.uploadAudio(
			Uri.parse(Const.File.RecordingPath + "/" + fileName),
			outer.activity.mType,
			duration
		)
	}
}
