/*
 * A picture with an integer status: 0 is unset, 1 rejected, 2 processing and 3 authorized. Only
 * rejected and authorized forbid re-picking, and any other code, such as 7, needs auth.
 */
package com.jallalor.mds.view.customview

open class PicInfo(private val type: Int, val stateText: String?, var picPath: String?) {
    fun isRejected() = type == 1
    fun isProcessing() = type == 2
    fun isAuthorized() = type == 3
    fun isUnset() = type == 0
    open fun needsAuth(): Boolean {
        return when {
            isRejected() -> false
            isProcessing() -> true
            isUnset() -> true
            isAuthorized() -> false
            else -> true
        }
    }
}
