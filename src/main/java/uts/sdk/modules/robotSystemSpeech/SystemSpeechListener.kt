/*
 * Receives the platform recognizer's callbacks for the session started in Index and turns each
 * into a SpeechEvent that it passes to emit. Readiness, level changes, partial text and final text
 * become "start", "level" and "result" events. onError and onResults also close the session
 * through endRecognition, and the other lifecycle callbacks emit nothing.
 */
package uts.sdk.modules.robotSystemSpeech

import android.os.Bundle
import android.speech.RecognitionListener
import io.dcloud.uts.Math

/**
 * Android 系统识别返回的是结果包，这里统一转换成 SpeechEvent 事件模型。
 */
open class SystemSpeechListener : RecognitionListener {
  /**
   * 系统准备接收语音时发出 start 事件。
   */
  override fun onReadyForSpeech(params: Bundle) {
    emit(SpeechEvent(
      type = "start",
      transcript = "",
      isFinal = false,
      level = 0,
      error = ""
    ))
  }

  /**
   * 音量变化会持续触发，这里归一化成 0 到 1。
   */
  override fun onRmsChanged(rmsDB: Float) {
    // Maps -2 dB to 0, 4 dB to 0.5 and 10 dB to 1; anything below -2 or above 10 is clamped to 0
    // or 1.
    val value = Math.max(0.0, Math.min(1.0, (rmsDB + 2.0) / 12.0))

    emit(SpeechEvent(
      type = "level",
      transcript = "",
      isFinal = false,
      level = value,
      error = ""
    ))
  }

  /**
   * 识别错误立即交给回调，随后结束识别。
   */
  override fun onError(error: Int) {
    // The error event is emitted before "end", so the page sees the reason first.
    emit(SpeechEvent(
      type = "error",
      transcript = "",
      isFinal = false,
      level = 0,
      error = mapError(error)
    ))
    endRecognition()
  }

  /**
   * 最终识别结果只取首选文本，之后结束识别。
   */
  override fun onResults(results: Bundle) {
    val transcript = readResult(results)

    // Blank text produces no result event, but endRecognition below still runs.
    if (transcript.length > 0) {
      emit(SpeechEvent(
        type = "result",
        transcript = transcript,
        isFinal = true,
        level = 0,
        error = ""
      ))
    }

    endRecognition()
  }

  /**
   * 临时识别结果以 isFinal 为 false 的 result 事件发出。
   */
  override fun onPartialResults(results: Bundle) {
    val transcript = readResult(results)

    if (transcript.length > 0) {
      emit(SpeechEvent(
        type = "result",
        transcript = transcript,
        isFinal = false,
        level = 0,
        error = ""
      ))
    }
  }

  /**
   * 系统识别器定义了这个生命周期回调，这里保留空实现满足接口要求。
   */
  override fun onBeginningOfSpeech() {
  }

  /**
   * 这里不直接处理原始音频。
   */
  override fun onBufferReceived(buffer: ByteArray) {
  }

  /**
   * 系统判定说话结束，但最终 end 事件会在 onResults 或 onError 后统一发送。
   */
  override fun onEndOfSpeech() {
  }

  /**
   * 扩展事件不做处理。
   */
  override fun onEvent(eventType: Int, params: Bundle) {
  }
}
