/*
 * Wraps Android's platform speech recognizer as one shared session driven from JS. start stores
 * the event callback, creates a recognizer that uses SystemSpeechListener, and sets the listening
 * flag. The listener sends its events back through emit to that stored callback, and
 * endRecognition uses the flag to close the session with a single "end" event. requestPermission
 * asks for RECORD_AUDIO and reports the outcome as a SpeechPermissionEvent. The ByJs functions
 * adapt a UTSCallback into these Kotlin function types, and all calls share the module-level
 * state.
 */
package uts.sdk.modules.robotSystemSpeech

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA

/**
 * 当前识别会话只维护一个回调。
 */
var callback: ((SpeechEvent) -> Unit)? = null

/**
 * 跟踪识别状态，结束事件只在识别中时发出。
 */
var listening = false

/**
 * 保存系统识别器实例。
 */
var recognizer: SpeechRecognizer? = null

/**
 * 把事件交给当前回调。
 */
fun emit(event: SpeechEvent) {
  // Events are dropped without notice while no callback is set; every listener event passes
  // through here, so the callback assigned in start receives all later events.
  callback?.invoke(event)
}

/**
 * 识别结束事件只允许发出一次。
 */
fun endRecognition() {
  // onResults and onError both end the session here, and this flag lets only the first of them
  // emit "end".
  if (!listening) {
    return
  }

  listening = false
  emit(SpeechEvent(
    type = "end",
    transcript = "",
    isFinal = false,
    level = 0,
    error = ""
  ))
}

/**
 * 将 Android 的错误码转换成业务可识别的权限、麦克风、网络或服务不可用错误。
 */
fun mapError(errorCode: Int): String {
  if (errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
    return "not-allowed"
  }

  if (errorCode == SpeechRecognizer.ERROR_AUDIO) {
    return "audio-capture"
  }

  if (errorCode == SpeechRecognizer.ERROR_NO_MATCH || errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
    return "no-speech"
  }

  if (errorCode == SpeechRecognizer.ERROR_NETWORK || errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT || errorCode == SpeechRecognizer.ERROR_SERVER) {
    return "network"
  }

  // Any code not matched above, for example ERROR_CLIENT or ERROR_RECOGNIZER_BUSY, falls through
  // to this category.
  return "service-not-allowed"
}

/**
 * 从系统识别结果列表中取第一条候选文本，供 result 事件直接展示。
 */
fun readResult(bundle: Bundle?): String {
  if (bundle == null) {
    return ""
  }

  val matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

  if (matches == null || matches.size == 0) {
    return ""
  }

  // A null first entry yields an empty string; otherwise whitespace is trimmed, so "  hello "
  // becomes "hello" and a blank match becomes "", which the listener skips.
  return (matches.get(0) ?: "").trim()
}

/**
 * 判断系统设备是否提供语音识别服务。
 */
fun isSupported(): Boolean {
  val appContext = UTSAndroid.getAppContext()

  return appContext != null && SpeechRecognizer.isRecognitionAvailable(appContext)
}

/**
 * 复用 UTS 系统权限能力申请麦克风权限，并通过回调返回统一状态。
 */
fun requestPermission(permissionCallback: (event: SpeechPermissionEvent) -> Unit) {
  val uniActivity = UTSAndroid.getUniActivity()

  // Without an activity no permission dialog can be shown, so denial is reported at once with
  // "service-not-allowed" rather than "not-allowed".
  if (uniActivity == null) {
    permissionCallback(SpeechPermissionEvent(
      granted = false,
      error = "service-not-allowed"
    ))
    return
  }

  val permissions = _uA<String>(
    "android.permission.RECORD_AUDIO"
  )

  // The first lambda reports granted only when every requested permission was granted; the denial
  // lambda always reports "not-allowed", whatever doNotAskAgain holds.
  UTSAndroid.requestSystemPermission(uniActivity, permissions, { allGranted: Boolean, grantedList: UTSArray<String> ->
    permissionCallback(SpeechPermissionEvent(
      granted = allGranted,
      error = if (allGranted) "" else "not-allowed"
    ))
  }, { doNotAskAgain: Boolean, deniedList: UTSArray<String> ->
    permissionCallback(SpeechPermissionEvent(
      granted = false,
      error = "not-allowed"
    ))
  })
}

/**
 * 使用 Android 原生系统语音识别服务。
 */
fun start(lang: String, eventCallback: (event: SpeechEvent) -> Unit) {
  // This only stops a running recognizer; the listening flag and the stored callback are not
  // changed here.
  stop()

  val appContext = UTSAndroid.getAppContext()

  if (appContext == null || !SpeechRecognizer.isRecognitionAvailable(appContext)) {
    // On this path "error" and then "end" go straight to eventCallback rather than through emit,
    // so the stored callback and the listening flag stay as they were.
    eventCallback(SpeechEvent(
      type = "error",
      transcript = "",
      isFinal = false,
      level = 0,
      error = "service-not-allowed"
    ))
    eventCallback(SpeechEvent(
      type = "end",
      transcript = "",
      isFinal = false,
      level = 0,
      error = ""
    ))
    return
  }

  callback = eventCallback
  // The previous session's recognizer is released, so none of its events reach this session.
  recognizer?.destroy()
  recognizer = SpeechRecognizer.createSpeechRecognizer(appContext)
  recognizer?.setRecognitionListener(SystemSpeechListener())

  val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
  intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
  intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)
  intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
  // Only one candidate is requested, and readResult reads just the first entry.
  intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)

  // This is set before listening starts so that endRecognition, when it is reached from onResults
  // or onError, emits "end" for this session.
  listening = true
  recognizer?.startListening(intent)
}

/**
 * 停止系统识别服务，让系统继续完成已由用户确认的语音片段。
 */
fun stop() {
  // The recognizer is not destroyed here, so results, and then "end", can still reach the callback
  // through the listener.
  recognizer?.stopListening()
}

/**
 * JS 侧直接查询系统语音识别能力，返回当前 Android 设备是否可使用该插件。
 */
fun isSupportedByJs(): Boolean {
  return isSupported()
}

/**
 * JS 侧调用权限申请后，通过回调把系统麦克风授权结果交给页面处理。
 */
fun requestPermissionByJs(permissionCallback: UTSCallback) {
  // 首次调用时在回调上缓存包装函数，之后复用
  val fnJS = if (permissionCallback.fnJS != null) {
    permissionCallback.fnJS
  } else {
    permissionCallback.fnJS = fun(event: SpeechPermissionEvent) {
      permissionCallback.invoke(event)
    }
    permissionCallback.fnJS
  }
  requestPermission(fnJS as (event: SpeechPermissionEvent) -> Unit)
}

/**
 * JS 侧开始系统语音识别，后续识别状态通过事件回调持续返回。
 */
fun startByJs(lang: String, eventCallback: UTSCallback) {
  // 首次调用时在回调上缓存包装函数，之后复用
  val fnJS = if (eventCallback.fnJS != null) {
    eventCallback.fnJS
  } else {
    eventCallback.fnJS = fun(event: SpeechEvent) {
      eventCallback.invoke(event)
    }
    eventCallback.fnJS
  }
  // Every event of this session, including the final "end", reaches JS through this one wrapper.
  start(lang, fnJS as (event: SpeechEvent) -> Unit)
}

/**
 * JS 侧停止系统语音识别，但不强行终止系统已经接收到的音频片段。
 */
fun stopByJs() {
  stop()
}
