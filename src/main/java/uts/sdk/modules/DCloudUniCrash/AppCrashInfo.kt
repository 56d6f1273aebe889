package uts.sdk.modules.DCloudUniCrash

/**
 * 崩溃信息: id 为路径的 MD5, path 为文件路径, time 为修改时间(毫秒)
 */
class AppCrashInfo(val id: String, val path: String, val time: String)
