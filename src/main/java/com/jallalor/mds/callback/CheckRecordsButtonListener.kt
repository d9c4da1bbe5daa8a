/*
 * Callback receiving the report whose detail button was clicked in the check-records list.
 */
package com.jallalor.mds.callback

import com.jallalor.mds.sdk.nmobd.NmobdReport

/**
 * <pre>
 * @desc: 检测记录的回调
</pre> */
interface CheckRecordsButtonListener {
    fun onCheckRecordsButtonClick(checkRecordsTable: NmobdReport)
}
