/*
 * Holds string keys and storage paths shared across the app, grouped into nested interfaces whose
 * companion objects expose them. Dictionary and User keys are plain strings whose value repeats
 * the constant's name. File paths are built once, when the File companion is first used, from the
 * app-specific external directories that PathUtils returns, so they depend on device storage at
 * that moment.
 */
package com.syrinor.onlinehospital.base

import com.blankj.utilcode.util.PathUtils

/**
 * App 基础配置
 */
interface Const {

    /**
     * 数据字典
     */
    interface Dictionary{
        /**
         * Each value here spells the constant's own name, so a key seen in stored data maps
         * straight back to its constant.
         */
        companion object{
            /** 职务 */
            const val DIC_JOB_NAME = "DIC_JOB_NAME"
            /**
             * 科室
             */
            const val DIC_DIPARTMENT_NAME = "DIC_DIPARTMENT_NAME"
            /**
             * 病种类别编码 ZDLXBM
             */
            const val ZDLXBM = "ZDLXBM"
            /**
             * 中医病症
             */
            const val ZYJBBM = "ZYJBBM"
            /**
             * 西医病症
             */
            const val ZDBZ = "ZDBZ"
            /**
             * 医嘱项目类别
             */
            const val DOCTOR_ADVICE_ITEM_TYPE="DOCTOR_ADVICE_ITEM_TYPE"
            /**
             * 技术专业职务
             */
            const val PRO_TECHNICAL_TITLE_CODE="PRO_TECHNICAL_TITLE_CODE"
            /**
             * 技术专业技术职务
             */
            const val PRO_TECHNICAL_TITLE_TYPE_CODE="PRO_TECHNICAL_TITLE_TYPE_CODE"
            /**
             * 药品使用频率
             */
            const val DRUG_USE_FREQUENCY="DRUG_USE_FREQUENCY"

            const val DRUP_USE_PATHWAY="DRUP_USE_PATHWAY"

        }

    }

    /**
     * 用户信息相关
     */
    interface User{
        companion object{
            /**用户信息 */
            const val UserInfo = "UserInfo"
            /** 用户名 */
            const val Username = "Username"
            /** 用户密码 */
            const val Userpassword = "Userpassword"
            /**
             * 是否选择 记住密码
             */
            const val KeepPassword ="KeepPassword"
            const val Select = "Select"
            /** 是否第一次使用 */
            const val IsFirst = "IsFirst"
            /** 是否第一次同意协议 */
            const val IsFirst_Privacy = "IsFirst_Privacy"
        }
    }

    /**
     * 文件相关
     */
    interface File{
        companion object{
            const val ShowAddFile = "-1"
            /**
             * 文件下载位置
             */
            val DownloadFilePath=PathUtils.getExternalAppDataPath()+"/DownloadFile"
            /**
             * 医生图片路径
             */
            val signaturePath = PathUtils.getExternalAppDataPath()+"/signature/"

            /**
             * 电子签名
             */
            val signmanagerPath =PathUtils.getExternalAppDataPath()+"/signmanager/"
            /**
             * 签文件加签后
             */
            val signFilePath =PathUtils.getExternalAppDataPath()+"/signFilePath/"

            /**
             * 音频
             */
            @get:JvmName("audioFilePath")
            val RecordingPath=PathUtils.getExternalAppMusicPath()+"/AudioFile"
            /**
             * The property RecordingPath would get the JVM getter name getRecordingPath, which
             * would clash with the function below; renaming its getter to audioFilePath frees that
             * name, and all three accessors return the same path.
             */
            @get:JvmName("recordingPath")
            val recordingPath get() = RecordingPath
            fun getRecordingPath() = RecordingPath

            /**
             * APK下载
             */
            val ApkPath=PathUtils.getExternalAppDataPath()+"/Apk"

        }
    }

    interface Config{
        companion object{
            /**
             * 当前IP
             */
            val IP="IP"
            /**
             * Config keys are val rather than const, so they are read through getters instead of
             * being inlined at compile time.
             */
            val ADDRESS="ADDRESS"
            /**
             * 协议内容
             */
            val AGREEMENT="AGREEMENT"
        }
    }


}
