/*
 * Saves an uncaught exception's stack trace to a file in javaCrashPath, named by the current time
 * in milliseconds. It then runs each registered crash callback and kills the process. watch
 * installs this instance as every thread's default handler.
 */
package uts.sdk.modules.DCloudUniCrash

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter

open class AppCrashWatch : Thread.UncaughtExceptionHandler {

	override fun uncaughtException(thread: Thread, throwable: Throwable){
		if(!javaCrashPath.exists()){
			javaCrashPath.mkdirs()
		}
		val filePath: File = File(javaCrashPath, "${System.currentTimeMillis()}")
		try{
			// The write and the callbacks share one try block, so a failed write skips the
			// callbacks, yet the process is still killed.
			val fos: FileOutputStream = FileOutputStream(filePath);
			fos.write(getStackTrace(throwable).toByteArray())
			fos.close();
			for(on in appCrashOnCallbacks){
				on.invoke()
			}
			Thread.sleep(500)
		}catch(e: Throwable){} 
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private fun getStackTrace(e: Throwable):String{
		try{
			var sw: StringWriter = StringWriter()
			var pw: PrintWriter = PrintWriter(sw)
			// Prints the causes too, as "Caused by:".
			e.printStackTrace(pw)
			pw.flush();
			sw.flush();
			return sw.toString();
		}catch(e: Throwable){
			// If the trace can't be built, an empty string comes back and the crash file is still
			// written, just empty.
			return ""
		}
	}
	
	open fun watch(){
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	open fun isWatched() : Boolean{
		return Thread.getDefaultUncaughtExceptionHandler() == this
	}



}
