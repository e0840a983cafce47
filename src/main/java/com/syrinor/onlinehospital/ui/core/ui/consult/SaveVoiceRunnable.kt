/*
 * Takes the recording at recordingPath/audio.mp3, reads its length, renames it to the current time
 * in milliseconds, then posts SaveVoiceCallback with the name and length 500 ms later.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.blankj.utilcode.util.FileUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.Const

internal class SaveVoiceRunnable(val activity: ChatActivity) : Runnable {

    override fun run() {
        activity.mMediaPlayer.reset()
        activity.mMediaPlayer.setDataSource(Const.File.recordingPath + "/audio.mp3")
        // The player is prepared only so duration can be read, which must happen before the
        // rename.
        activity.mMediaPlayer.prepare()
        activity.mMediaPlayer.stop()
        val time = System.currentTimeMillis()
        val audioFileName = "$time.mp3"
        // Whole seconds, truncated: 2900 ms gives 2.
        val duration: Int = activity.mMediaPlayer.duration / 1000

        FileUtils.rename(Const.File.recordingPath + "/audio.mp3", audioFileName)

        val handler = Global.handler
        if (handler != null) {
            handler.postDelayed(
                SaveVoiceCallback(
                    activity,
                    audioFileName,
                    duration
                ), 500
            )
        }
    }

}
