/*
 * Checks the crash module's public functions under Robolectric. Each test starts from a fresh
 * activity with callbacks off and both report folders emptied. It then either crashes a thread of
 * its own or plants report files in javaCrashPath and cCrashPath, and checks what the module
 * writes, lists or deletes.
 */
package uts.sdk.modules.DCloudUniCrash

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CrashTest {
	@Before
	fun reset() {
		UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		__offAppCrash()
		__deleteAppCrashInfo(null)
	}

	// Crashes a thread of the test's own and waits until the handler is done with it.
	private fun crash(e: Throwable): String {
		val t = Thread { throw e }
		t.start()
		t.join()
		// single() fails unless the crash left exactly one report, which holds only because
		// reset() emptied javaCrashPath beforehand.
		return javaCrashPath.listFiles()!!.single().readText()
	}

	private fun report(name: String, dir: File = javaCrashPath): String {
		dir.mkdirs()
		// Writes the file name as its content and returns the absolute path, the form expected
		// back in each AppCrashInfo.path.
		return File(dir, name).apply { writeText(name) }.absolutePath
	}

	@Test
	fun onAppCrashWritesTheStackAndCallsEveryCallback() {
		var called = 0
		__onAppCrash { called++ }
		__onAppCrash { called++ }
		val text = crash(RuntimeException("outer", IllegalStateException("inner")))
		assertTrue(text.contains("RuntimeException: outer") && text.contains("IllegalStateException: inner"))
		// Requires "inner" to appear exactly once, so the cause must not be written twice.
		assertEquals(text.indexOf("inner"), text.lastIndexOf("inner"))
		assertEquals(2, called)
	}

	@Test
	fun createAppCrashCrashesAThread() {
		val done = CountDownLatch(1)
		__onAppCrash { done.countDown() }
		__createAppCrash()
		assertTrue(done.await(10, TimeUnit.SECONDS))
		assertTrue(javaCrashPath.listFiles()!!.single().readText().contains("RuntimeException: test crash"))
	}

	@Test
	fun offAppCrashStillWritesButCallsNoCallback() {
		var called = 0
		__onAppCrash { called++ }
		__offAppCrash()
		assertTrue(crash(RuntimeException("after off")).contains("after off"))
		assertEquals(0, called)
	}

	@Test
	fun getAppCrashInfoListsBothFolders() {
		val paths = setOf(report("1"), report("2", cCrashPath))
		val list = __getAppCrashInfo()
		assertEquals(paths, list.map { it.path }.toSet())
		for (info in list) {
			// Hex MD5 of the path, left-padded to 32 digits because BigInteger drops leading
			// zeros; a digest starting with byte 0x0a yields 31 digits before padding.
			val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(info.path.toByteArray())).toString(16).padStart(32, '0')
			assertEquals(md5, info.id)
			assertEquals(File(info.path).lastModified().toString(), info.time)
		}
	}

	@Test
	fun deleteAppCrashInfoByIdUnknownIdAndNull() {
		val java = report("1")
		val c = report("2", cCrashPath)
		val id = __getAppCrashInfo().first { it.path == java }.id
		__deleteAppCrashInfo("unknown")
		assertTrue(File(java).exists() && File(c).exists())
		__deleteAppCrashInfo(id)
		assertTrue(!File(java).exists() && File(c).exists())
		report("3")
		__deleteAppCrashInfo(null)
		assertEquals(0, javaCrashPath.listFiles()!!.size + cCrashPath.listFiles()!!.size)
	}
}
