// The README's example: plays the uni-app page's part for the plug-in and WeChat's for the wxapi
// screens, and prints what comes back. Not part of the suite; started with
//   mvn -q test -Dtest=SpeechPage -Dwords="turn on the light" -Dlang=en-US
package uts.sdk.modules.robotSystemSpeech

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.calrotro.fang.wxapi.WXEntryActivity
import com.calrotro.fang.wxapi.WXPayEntryActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** A JS function of the page, as the runtime hands it to the plug-in. */
class JsFunction(val body: (Any?) -> Unit) : UTSCallback() {
  override fun invoke(vararg args: Any?) = body(args[0])
}

/** Gives the device a speech recognition service, as an installed recognizer app does. */
fun offerRecognitionService(context: Context) {
  val service = ComponentName("com.example.recognizer", "com.example.recognizer.Service")
  shadowOf(context.packageManager).addServiceIfNotPresent(service)
  shadowOf(context.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
}

/** The system recognizer of the last start, once it is connected. */
fun systemRecognizer(): ShadowSpeechRecognizer {
  shadowOf(Looper.getMainLooper()).idle()
  return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
}

/** Candidates as the system hands them over. */
fun results(vararg texts: String?) =
  Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*texts)) }

@RunWith(RobolectricTestRunner::class)
class SpeechPage {
  @Test
  fun play() {
    val words = System.getProperty("words", "hello world").split(" ")
    val page = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.activity = page
    offerRecognitionService(page)
    shadowOf(page.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    println("isSupportedByJs: ${isSupportedByJs()}")
    requestPermissionByJs(JsFunction {
      val event = it as SpeechPermissionEvent
      println("permission: granted=${event.granted} error=${event.error}")
    })
    startByJs(System.getProperty("lang", "en-US"), JsFunction {
      val event = it as SpeechEvent
      println("event: type=${event.type} transcript=${event.transcript} isFinal=${event.isFinal} level=${event.level} error=${event.error}")
    })
    val system = systemRecognizer()
    println("recognizer language: ${system.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE)}")
    system.triggerOnReadyForSpeech(Bundle())
    system.triggerOnRmsChanged(4f)
    for (count in 1 until words.size) {
      system.triggerOnPartialResults(results(words.take(count).joinToString(" ")))
    }
    stopByJs()
    system.triggerOnResults(results(words.joinToString(" ")))

    for (screen in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
      val opened = Robolectric.buildActivity(screen, Intent(page, screen)).create().get()
      println("${screen.simpleName} finished: ${opened.isFinishing}")
    }
  }
}
