/*
 * Keeps crash files in two folders under the activity's external cache directory and provides
 * registering, listing and deleting them. The first callback registration creates and installs one
 * shared AppCrashWatch. Clearing only replaces the callback list, and the handler stays installed.
 * Listing gives each file an id, the MD5 hex of its absolute path, and stores id→path so that
 * deletion by id can find the file later.
 */
package uts.sdk.modules.DCloudUniCrash

import io.dcloud.uniapp.extapi.getStorageSync
import io.dcloud.uniapp.extapi.setStorage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniStorage.SetStorageOptions
import java.io.File
import java.security.MessageDigest

/**
 * These paths are computed when this file's top-level values are first used, and a null activity
 * at that moment throws.
 */
val javaCrashPath: File = File(UTSAndroid.getUniActivity()!!.getExternalCacheDir(), "uni-crash/java")
val cCrashPath: File = File(UTSAndroid.getUniActivity()!!.getExternalCacheDir(), "uni-crash/c")
var appCrashOnCallbacks : UTSArray<() -> Unit> = UTSArray<() -> Unit>()
var crashWatch : AppCrashWatch? = null

// 静态收集开关
var isStaticWatchCrash : Boolean = false

/**
 * 注册程序崩溃回调
 */
val __onAppCrash: (callback: () -> Unit) -> Unit = fun(callback: () -> Unit) {
    if(isOpenStatic()){
        // Only the first registration creates and installs the handler, and later ones just add
        // callbacks.
        if(crashWatch == null){
            crashWatch = AppCrashWatch();
            crashWatch!!.watch()
        }
        appCrashOnCallbacks.add(callback)
	}
}

/**
 * 创建一个程序崩溃异常 java 测试
 */
val __createAppCrash: () -> Unit = fun(){
    Thread(innerRunnable()).start()
}
class innerRunnable : Runnable {
	override fun run() {
		throw RuntimeException("test crash")
	}
}
/**
 * 清除程序崩溃回调
 */
val __offAppCrash: () -> Unit = fun() {
	appCrashOnCallbacks = UTSArray()
}
/**
 * 获取crash信息列表
 */
val __getAppCrashInfo: () -> UTSArray<AppCrashInfo> = fun() : UTSArray<AppCrashInfo>{
	isStaticWatchCrash = true
	val list : UTSArray<AppCrashInfo> = UTSArray()
    if(!isOpenStatic()){
        return list
    }
    if(javaCrashPath.exists()){
        // listFiles returns null if the directory can't be read, so !! throws in that case.
        for(file in javaCrashPath.listFiles()!!){
			val path = file.getAbsolutePath()
			val id = getMD5(path)
			setStorage(SetStorageOptions(key=id,data=path))
            // The time is lastModified in epoch milliseconds, as a decimal string.
            val info : AppCrashInfo = AppCrashInfo(id,path,file.lastModified().toString())
            list.add(info)
        }
    }
	if(cCrashPath.exists()){
		for(file in cCrashPath.listFiles()!!){
			val path = file.getAbsolutePath()
			val id = getMD5(path)
			setStorage(SetStorageOptions(key=id,data=path))
			val info : AppCrashInfo = AppCrashInfo(id,path,file.lastModified().toString())
			list.add(info)
		}
	}
    return list
}

/**
 * 删除crash信息
 */
val __deleteAppCrashInfo: (id: String?) -> Unit = fun(id: String?) {
    if(!isOpenStatic()){
        return
    }
	if(id != null){
		// An id resolves only if an earlier listing stored it.
		val path = getStorageSync(id)
		if(path != null){
			val file = File(path.toString())
			file.delete()
		}
	}else{
		if(javaCrashPath.exists()){
			for(file in javaCrashPath.listFiles()!!){
				file.delete()
			}
		}
		if(cCrashPath.exists()){
			for(file in cCrashPath.listFiles()!!){
				file.delete()
			}
		}
	}
}

fun getMD5(input: String): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        md.update(input.toByteArray())
        val messageDigest = md.digest()
        //转换为16进制
        return messageDigest.fold("", { acc, b ->
            var sTemp = Integer.toHexString(0xFF and b.toInt())
            // Each byte becomes two hex digits, so byte -1 gives "ff" and 10 gives "0a", and the
            // result is 32 characters.
            acc + (if (sTemp.length < 2) "0" + sTemp else sTemp)
        })
    } catch (e: Throwable) {
        return ""
    }
}
fun isOpenStatic():Boolean{
	if(isStaticWatchCrash){
		return true
	}else{
		return true
	}
}
