// Stand-in for the app runtime's array.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>()
