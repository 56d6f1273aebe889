// Stand-in for the app runtime's storage: keeps key to data in the activity's SharedPreferences.
package io.dcloud.uniapp.extapi

import android.content.Context
import io.dcloud.uts.UTSAndroid
import uts.sdk.modules.DCloudUniStorage.SetStorageOptions

private fun prefs() = UTSAndroid.getUniActivity()!!.getSharedPreferences("uni-storage", Context.MODE_PRIVATE)

fun setStorage(options: SetStorageOptions) {
	prefs().edit().putString(options.key, options.data.toString()).apply()
}

fun getStorageSync(key: String): Any? = prefs().getString(key, null)
