// Stand-in for the app runtime: the host hands in the app's activity.
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
	var activity: Activity? = null

	fun getUniActivity(): Activity? = activity
}
