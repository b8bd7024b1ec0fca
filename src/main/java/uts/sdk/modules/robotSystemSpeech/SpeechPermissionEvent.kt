package uts.sdk.modules.robotSystemSpeech

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 权限事件统一返回授权结果和错误分类。
 */
open class SpeechPermissionEvent(
  @JsonNotNull
  open var granted: Boolean = false,
  @JsonNotNull
  open var error: String
) : UTSObject()
