// Stand-in for the uni-app runtime's UTSAndroid (a host program that no registry serves), with only
// the members that the plug-in calls. The host's part hands it the page's activity.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
  /** The page's activity, handed in by the host's part. */
  var activity: Activity? = null

  fun getUniActivity(): Activity? = activity

  fun getAppContext(): Context? = activity?.applicationContext

  /** Asks Android each permission's state; all granted calls granted, else denied with those denied. */
  fun requestSystemPermission(
    activity: Activity,
    permissions: UTSArray<String>,
    granted: (Boolean, UTSArray<String>) -> Unit,
    denied: (Boolean, UTSArray<String>) -> Unit
  ) {
    val deniedList = permissions.filterTo(UTSArray()) {
      activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }
    if (deniedList.isEmpty()) granted(true, permissions) else denied(false, deniedList)
  }
}
