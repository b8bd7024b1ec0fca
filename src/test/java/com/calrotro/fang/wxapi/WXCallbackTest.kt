/*
 * Checks, under Robolectric, that both WeChat callback screens are declared exported with the
 * translucent theme and finish as soon as they are created. Each test hands one screen class to
 * the shared helper.
 */
package com.calrotro.fang.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.calrotro.fang.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXCallbackTest {
  private fun opensFromWeChatAndFinishes(screen: Class<out Activity>) {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getActivityInfo(ComponentName(app, screen), 0)
    assertTrue(info.exported)
    assertEquals(R.style.DCloudTranslucentTheme, info.theme)

    // Only create() runs, not resume, so isFinishing is true only if the screen calls finish()
    // during onCreate.
    assertTrue(Robolectric.buildActivity(screen, Intent(app, screen)).create().get().isFinishing)
  }

  @Test
  fun wxEntryActivityOpensFromWeChatAndFinishes() = opensFromWeChatAndFinishes(WXEntryActivity::class.java)

  @Test
  fun wxPayEntryActivityOpensFromWeChatAndFinishes() = opensFromWeChatAndFinishes(WXPayEntryActivity::class.java)
}
