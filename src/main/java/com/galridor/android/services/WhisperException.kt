/*
 * Models transcription failures as singleton subclasses of a sealed exception, each overriding
 * message with fixed text. Callers can therefore match on the objects in an exhaustive when and
 * show the message directly.
 */
package com.galridor.android.services

/** Whisper 转录异常 */
sealed class WhisperException : Exception() {
    object ModelNotFound : WhisperException() {
        override val message: String
            get() = "未找到转录模型"
    }

    object AudioFileNotFound : WhisperException() {
        override val message: String
            get() = "音频文件不存在"
    }

    object TranscriptionFailed : WhisperException() {
        override val message: String
            get() = "转录失败"
    }

    object Cancelled : WhisperException() {
        override val message: String
            get() = "转录已取消"
    }

    object ModelNotDownloaded : WhisperException() {
        override val message: String
            get() = "模型未下载，请先下载模型"
    }
}
