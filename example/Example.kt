/*
 * Drives the crash module end to end under Robolectric. It triggers two crashes and waits for each
 * callback, then deletes one report by id. It then switches callbacks off, deletes the rest and
 * prints the reports after each step.
 */
package uts.sdk.modules.DCloudUniCrash

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.Semaphore

// Plays the host's part: hands the activity to the runtime and calls the module as a page would.
@RunWith(RobolectricTestRunner::class)
class Example {
	fun list(): UTSArray<AppCrashInfo> {
		val list = __getAppCrashInfo()
		println("crash reports: ${list.size}")
		for (info in list) {
			println("  id=${info.id} path=${info.path} time=${info.time}")
			println("  ${File(info.path).readLines().first()}")
		}
		return list
	}

	@Test
	fun run() {
		UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val called = Semaphore(0)
		__onAppCrash {
			println("crash callback called")
			called.release()
		}
		for (i in 1..2) {
			__createAppCrash()
			// The semaphore starts at zero, so each acquire blocks until the callback releases it
			// and the second crash starts only after the first is handled.
			called.acquire()
		}
		val id = list()[0].id
		__deleteAppCrashInfo(id)
		println("deleted $id")
		list()
		__offAppCrash()
		__deleteAppCrashInfo(null)
		println("callbacks off, all deleted")
		list()
	}
}
