/*
 * Calls the speech plug-in's JS-facing functions under Robolectric and checks the events they send
 * back to a JS callback. Each test gets a fresh activity set on UTSAndroid and may offer a
 * recognition service. It then fires the shadow recognizer's callbacks by hand and compares the
 * recorded event strings. The helpers mapError and readResult are checked directly.
 */
package uts.sdk.modules.robotSystemSpeech

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class IndexTest {
  private lateinit var page: Activity
  private val events = mutableListOf<String>()
  private val onEvent = JsFunction {
    val event = it as SpeechEvent
    // Fields are joined in the order type, transcript, isFinal, level, error, so later checks can
    // split on colons.
    events.add("${event.type}:${event.transcript}:${event.isFinal}:${event.level}:${event.error}")
  }

  @Before
  fun openPage() {
    page = Robolectric.buildActivity(Activity::class.java).setup().get()
    // UTSAndroid.getUniActivity and getAppContext answer from this field, so every test starts
    // from its own fresh activity.
    UTSAndroid.activity = page
  }

  private fun startSession(): ShadowSpeechRecognizer {
    offerRecognitionService(page)
    startByJs("zh-CN", onEvent)
    // Idling the main looper lets the recognizer connect before its shadow is fetched.
    return systemRecognizer()
  }

  @Test
  fun isSupportedByJsTellsWhetherTheDeviceOffersRecognition() {
    // Until offerRecognitionService runs, the package manager lists no RecognitionService, so
    // support is reported false.
    assertFalse(isSupportedByJs())
    offerRecognitionService(page)
    assertTrue(isSupportedByJs())
  }

  @Test
  fun requestPermissionByJsAnswersWithTheMicrophonePermission() {
    val answers = mutableListOf<String>()
    val onAnswer = JsFunction {
      val event = it as SpeechPermissionEvent
      answers.add("${event.granted}:${event.error}")
    }
    requestPermissionByJs(onAnswer)
    val wrapper = onAnswer.fnJS
    shadowOf(page.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    requestPermissionByJs(onAnswer)
    UTSAndroid.activity = null
    requestPermissionByJs(onAnswer)

    // A denied microphone gives not-allowed, a granted one gives an empty error, and no activity
    // gives service-not-allowed.
    assertEquals(listOf("false:not-allowed", "true:", "false:service-not-allowed"), answers)
    // The later calls reuse the wrapper that the first call stored in fnJS.
    assertSame(wrapper, onAnswer.fnJS)
  }

  @Test
  fun startByJsReportsTheRecognitionInTheLanguage() {
    val system = startSession()
    system.triggerOnReadyForSpeech(Bundle())
    system.triggerOnPartialResults(results("打开"))
    system.triggerOnResults(results(" 打开灯 ", "打开门"))

    assertEquals("zh-CN", system.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    // The first candidate is taken and trimmed, so " 打开灯 " becomes "打开灯". Partials are not final,
    // and the final result is followed by end.
    assertEquals(listOf("start::false:0:", "result:打开:false:0:", "result:打开灯:true:0:", "end::false:0:"), events)
  }

  @Test
  fun startByJsAgainReleasesThePreviousSessionsRecognizer() {
    val first = startSession()
    val second = startSession()
    second.triggerOnResults(results("开灯"))

    // Starting again destroys the earlier recognizer, and only the second session's result and end
    // are reported.
    assertTrue(first.isDestroyed)
    assertEquals(listOf("result:开灯:true:0:", "end::false:0:"), events)
  }

  @Test
  fun startByJsWithoutARecognitionServiceReportsErrorThenEnd() {
    startByJs("zh-CN", onEvent)

    assertEquals(listOf("error::false:0:service-not-allowed", "end::false:0:"), events)
  }

  @Test
  fun stopByJsStopsListeningAndStillDeliversTheResult() {
    val system = startSession()
    stopByJs()
    // stopByJs leaves work queued on the main looper. Running that work emits nothing, and end
    // comes only after the final results.
    assertFalse("the stop goes to the recognizer", shadowOf(Looper.getMainLooper()).isIdle)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf<String>(), events)

    system.triggerOnResults(results("你好"))
    assertEquals(listOf("result:你好:true:0:", "end::false:0:"), events)
  }

  @Test
  fun errorCodesFallIntoTheirCategories() {
    val categories = mapOf(
      SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS to "not-allowed",
      SpeechRecognizer.ERROR_AUDIO to "audio-capture",
      SpeechRecognizer.ERROR_NO_MATCH to "no-speech",
      SpeechRecognizer.ERROR_SPEECH_TIMEOUT to "no-speech",
      SpeechRecognizer.ERROR_NETWORK to "network",
      SpeechRecognizer.ERROR_NETWORK_TIMEOUT to "network",
      SpeechRecognizer.ERROR_SERVER to "network",
      SpeechRecognizer.ERROR_RECOGNIZER_BUSY to "service-not-allowed",
      SpeechRecognizer.ERROR_CLIENT to "service-not-allowed"
    )
    categories.forEach { (code, category) -> assertEquals(category, mapError(code)) }
  }

  @Test
  fun resultTextIsEmptyWhenThereIsNoUsableCandidate() {
    // A null bundle, a missing list, an empty list, a null candidate and a blank one all read as
    // empty text.
    for (bundle in listOf(null, Bundle(), results(), results(null), results("  "))) {
      assertEquals("", readResult(bundle))
    }
  }

  @Test
  fun levelMapsMinusTwoToTenDecibelsOntoZeroToOne() {
    val system = startSession()
    for (rms in listOf(-2f, 4f, 10f, -30f, 30f)) {
      system.triggerOnRmsChanged(rms)
    }

    // The expected levels fit (rms + 2) / 12 clamped to 0..1: 4 dB gives 6 / 12 = 0.5, while -30
    // and 30 clamp to 0 and 1.
    assertEquals(listOf(0.0, 0.5, 1.0, 0.0, 1.0), events.map { it.split(":")[3].toDouble() })
  }

  @Test
  fun aSessionEndsOnceAfterItsFirstError() {
    val system = startSession()
    system.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
    system.triggerOnError(SpeechRecognizer.ERROR_NETWORK)

    // The second error is still reported, but end is sent only once.
    assertEquals(listOf("error::false:0:no-speech", "end::false:0:", "error::false:0:network"), events)
  }

  @Test
  fun emptyTextSendsNoResultButTheFinalOneStillEnds() {
    val system = startSession()
    system.triggerOnPartialResults(results(" "))
    system.triggerOnResults(results(""))

    // Blank texts send no result event, yet the final callback still closes the session with end.
    assertEquals(listOf("end::false:0:"), events)
  }
}
