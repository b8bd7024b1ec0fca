package uts.sdk.modules.robotSystemSpeech

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 系统语音识别事件。
 */
open class SpeechEvent(
  @JsonNotNull
  open var type: String,
  @JsonNotNull
  open var transcript: String,
  @JsonNotNull
  open var isFinal: Boolean = false,
  @JsonNotNull
  open var level: Number,
  @JsonNotNull
  open var error: String
) : UTSObject()
