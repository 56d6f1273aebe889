// Stand-in for the app runtime's storage options.
package uts.sdk.modules.DCloudUniStorage

class SetStorageOptions(val key: String, val data: Any)
