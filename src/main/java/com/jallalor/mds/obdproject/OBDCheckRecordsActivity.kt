/*
 * Shows a read-only detail screen for one stored OBD check record. onCreate calls initData, which
 * reads the serialized record from the intent, parses its JSON results into a result bean and
 * passes it to bindCheckResult. That method fills text views and ticks checkboxes, and hands the
 * communication-failure reason and the semicolon-separated list of completed emission devices to
 * two helpers. Every view lookup goes through getCachedView, which keeps each findViewById result
 * in a lazily created map. The close button and the back key both finish the activity.
 */
package com.jallalor.mds.obdproject

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalor.mds.hjgc.R.id
import com.jallalor.mds.hjgc60.R
import com.jallalor.mds.sdk.nmobd.NmobdReport as CheckRecordsTable
import com.jallalor.mds.sdk.obdproject.anche.bean.JBTCheckResultBean
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils
import com.jallalor.mds.view.AutoSplitTextView

/**
 * 校验详情
 */
class OBDCheckRecordsActivity : OBDBaseActivity(), View.OnClickListener {
    /**
     * 传递进来的是历史记录对象
     */
    private lateinit var checkRecordsTable: CheckRecordsTable

    /**
     * 检测结果对象
     */
    private lateinit var jbtCheckResultBean: JBTCheckResultBean

    /**
     * W码
     */
    private var wVin = ""


    /**
     * Gives the base activity the layout resource to inflate for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_obd_check_records_layout
    }

    /**
     * Gives the base activity the id of the content container inside that layout.
     */
    override fun getContainerId(): Int {
        return R.id.rlContent
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs after super.onCreate, so the views it binds come from the layout the base
        // activity has already set up.
        initData()
    }

    /**
     * 初始化一些数据
     */
    private fun initData() {
        // The intent must carry a "check_records" extra of this type. A missing or different extra
        // makes this non-null cast throw during onCreate.
        checkRecordsTable = intent.getSerializableExtra("check_records") as CheckRecordsTable

        val checkResultsJson = checkRecordsTable.checkResultsJson
        wVin = checkRecordsTable.getwVin()
        // This must come before bindCheckResult, which reads the lateinit jbtCheckResultBean
        // throughout.
        jbtCheckResultBean = GsonUtils.fromJson(checkResultsJson, JBTCheckResultBean::class.java)
        bindCheckResult()
        // Hides the llWVin row and the inherited mLead view once binding is done.
        getCachedView<LinearLayout>(id.llWVin).visibility = View.GONE
        mLead.visibility = View.GONE
    }

    /**
     * 绑定检测报告
     */
    private fun bindCheckResult() {
        // 车牌
        getCachedView<TextView>(id.tvTitle).text = jbtCheckResultBean.hphm
        // 燃料类型
        if ("汽油" == jbtCheckResultBean.rylx || "电" == jbtCheckResultBean.rylx || "混合油" == jbtCheckResultBean.rylx || "混合动力" == jbtCheckResultBean.rylx || "汽天双燃料" == jbtCheckResultBean.rylx) {
            // 汽油
            getCachedView<LinearLayout>(id.llGasolineOBD).visibility = View.VISIBLE
            // Only the five listed fuel names show the gasoline panel. Any other value, including
            // null, falls through to the diesel panel.
            getCachedView<LinearLayout>(id.llDieselOBD).visibility = View.GONE
        } else {
            // 柴油
            getCachedView<LinearLayout>(id.llGasolineOBD).visibility = View.GONE
            getCachedView<LinearLayout>(id.llDieselOBD).visibility = View.VISIBLE
        }

        // vin码
        getCachedView<TextView>(id.tvVIN).text = jbtCheckResultBean.vin ?: ""

        //车牌
        getCachedView<TextView>(id.tv_car_number).text = "车牌：" + jbtCheckResultBean.hphm

        //时间
        getCachedView<TextView>(id.tv_save_time).text = "时间：" + jbtCheckResultBean.kssj

        // W码，1.没传过W码
        if (TextUtils.isEmpty(wVin)) {
            // Branch 1: no W code was stored with the record, so a fixed "not sent" label is
            // shown.
            getCachedView<TextView>(id.tvWVIN).text = "未传送"
        } else {
            // Branch 2 applies when the result has no VIN, or only whitespace, and shows the W
            // code as it is. Otherwise branch 3 compares case-insensitively, trimming only wVin:
            // vin "abc123" and wVin " ABC123 " match, but a VIN with trailing spaces does not.
            if (TextUtils.isEmpty(jbtCheckResultBean.vin?.trim())) {
                // 2.无检测结果的VIN码，直接显示W码
                getCachedView<TextView>(id.tvWVIN).text = wVin
            } else if (jbtCheckResultBean.vin?.toUpperCase().equals(wVin.trim().toUpperCase())) {
                // 3W码和VIN码一致比对
                getCachedView<TextView>(id.tvWVIN).text = wVin + "(一致)"
            } else {
                // W码和VIN码不一致比对
                getCachedView<TextView>(id.tvWVIN).text = wVin + "(不一致)"
            }
        }

        // 车辆信息
        val infoBuilder = StringBuilder()
        // Each control-unit field is appended only when it is neither null nor empty, and always
        // in this fixed order. A record with only fdjcalid and hcccvn set therefore yields just
        // those two labeled entries.
        if (!TextUtils.isEmpty(jbtCheckResultBean.fdjcalid)) {
            infoBuilder.append("发动机控制单元calid:").append(jbtCheckResultBean.fdjcalid)
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.fdjcalcvn)) {
            infoBuilder.append("发动机控制单元cvn:").append(jbtCheckResultBean.fdjcalcvn)
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.getENGModuleID())) {
            infoBuilder.append("发动机系统moduleID:").append(jbtCheckResultBean.getENGModuleID()).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.hcccalid)) {
            infoBuilder.append("后处理控制单元calid:").append(jbtCheckResultBean.hcccalid).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.hcccvn)) {
            infoBuilder.append("后处理控制单元cvn:").append(jbtCheckResultBean.hcccvn).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.getSCRModuleID())) {
            infoBuilder.append("后处理控制单元moduleID:").append(jbtCheckResultBean.getSCRModuleID()).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qtcalid)) {
            infoBuilder.append("其他控制单元calid:").append(jbtCheckResultBean.qtcalid).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qtcvn)) {
            infoBuilder.append("其他控制单元cvn:").append(jbtCheckResultBean.qtcvn).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qtModuleID)) {
            infoBuilder.append("其他控制单元moduleID:").append(jbtCheckResultBean.qtModuleID)
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt2CALID)) {
            infoBuilder.append("其他2控制单元calid:").append(jbtCheckResultBean.qt2CALID).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt2CVN)) {
            infoBuilder.append("其他2控制单元cvn:").append(jbtCheckResultBean.qt2CVN).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt2ModuleID)) {
            infoBuilder.append("其他2控制单元moduleID:").append(jbtCheckResultBean.qt2ModuleID)
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt3CALID)) {
            infoBuilder.append("其他3控制单元calid:").append(jbtCheckResultBean.qt3CALID).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt3CVN)) {
            infoBuilder.append("其他3控制单元cvn:").append(jbtCheckResultBean.qt3CVN).append(";")
        }
        if (!TextUtils.isEmpty(jbtCheckResultBean.qt3ModuleID)) {
            infoBuilder.append("其他3控制单元moduleID:").append(jbtCheckResultBean.qt3ModuleID)
        }

        // An empty builder clears the view's text rather than leaving older text in place.
        getCachedView<AutoSplitTextView>(id.tvCarInformation).text = infoBuilder.toString()


        // OBD系统功能状态
        if (jbtCheckResultBean.obdxtgzzsq == "合格") {
            // 合格
            getCachedView<CheckBox>(id.cbOBDQualified).isChecked = true
        } else if (jbtCheckResultBean.obdxtgzzsq == "不合格") {
            // 不合格
            getCachedView<CheckBox>(id.cbOBDNoQualified).isChecked = true
        }

        // 通信结果
        if (jbtCheckResultBean.txjg == "通讯成功") {
            // 通讯成功
            getCachedView<CheckBox>(id.cbCommunicationSucceeded).isChecked = true
        } else if (jbtCheckResultBean.txjg == "通讯失败") {
            // 通讯失败
            getCachedView<CheckBox>(id.cbCommunicationFailed).isChecked = true
        }

        // The failure reason is matched against string resources in checkInterfaceState. A value
        // that matches none of them leaves every interface checkbox unticked.
        val cause = jbtCheckResultBean.txyy
        checkInterfaceState(cause)

        // 故障指示器是否被激活
        if (jbtCheckResultBean.obdxtgzzsqbj == "有") {
            // 熄火点火后有
            getCachedView<CheckBox>(id.cbOBDFaultIndicatorOn).isChecked = true
        } else if (jbtCheckResultBean.obdxtgzzsqbj == "无") {
            // 熄火点火后无
            getCachedView<CheckBox>(id.cbOBDFaultIndicatorOff).isChecked = true
        }

        // 故障码
        getCachedView<TextView>(id.tvFaultCodes).text = jbtCheckResultBean.gzdm

        // 准备状态
        if (jbtCheckResultBean.jxzt == "有") {
            // 有
            getCachedView<CheckBox>(id.cbReadyStateHave).isChecked = true
        } else if (jbtCheckResultBean.jxzt == "无") {
            // 无
            getCachedView<CheckBox>(id.cbReadyStateNoHave).isChecked = true
        }

        // 已完成的排放装置
        val readyState = jbtCheckResultBean.jxwwcxm
        // Completed emission devices arrive as one semicolon-separated string and are ticked one
        // by one in checkEmissionDevices.
        checkEmissionDevices(readyState)


        // The mileage is shown as stored, with no formatting or unit added.
        getCachedView<TextView>(id.tvMileage).text = jbtCheckResultBean.milxslc

        // 合格情况
        if (jbtCheckResultBean.jcjg == "合格") {
            // 合格
            getCachedView<CheckBox>(id.cbCheckQualified).isChecked = true
            // A pass also ticks the "no retest" box, so the pass and retest rows are set together.
            getCachedView<CheckBox>(id.cbNoHaveRetest).isChecked = true
            // For a retest the plain pass box is unchecked after being set just above. Only the
            // "retest passed" box stays ticked, so these two lines must keep this order.
            if (jbtCheckResultBean.obddet == "复检") {
                // 复检合格
                getCachedView<CheckBox>(id.cbRetestQualified).isChecked = true
                // Resetting to false after the earlier true leaves exactly one of the pass boxes
                // ticked for a retest.
                getCachedView<CheckBox>(id.cbCheckQualified).isChecked = false
            }

        } else if (jbtCheckResultBean.jcjg == "不合格") {
            // 不合格
            getCachedView<CheckBox>(id.cbCheckNoQualified).isChecked = true
            // A fail ticks "needs retest" and shows the retest items from redetterm.
            getCachedView<CheckBox>(id.cbHaveRetest).isChecked = true
            // A null redetterm clears this text view.
            getCachedView<TextView>(id.tvCheckContent).text = jbtCheckResultBean.redetterm
            // Mirrors the pass case: a retest fail moves the tick from the plain fail box to the
            // "retest failed" box.
            if (jbtCheckResultBean.obddet == "复检") {
                // 复检不合格
                getCachedView<CheckBox>(id.cbRetestNoQualified).isChecked = true
                // Unchecked after being ticked above, so only the retest-fail box remains ticked.
                getCachedView<CheckBox>(id.cbCheckNoQualified).isChecked = false
            }
        }
    }

    /**
     * 通讯检测点
     * @param cause 检测结果
     */
    private fun checkInterfaceState(cause: String) {
        // The branch conditions are getString results compared by equality, so cause must match
        // the resource text exactly. No branch matches an empty string unless a resource is empty
        // too.
        when (cause) {
            // 接口有腐蚀、变形
            getString(R.string.an_che_str_obd_corruption) -> {
                // Interface corroded or deformed.
                getCachedView<CheckBox>(id.cbInterfaceCorruption).isChecked = true
            }

            // 未找到车辆OBD接口
            getString(R.string.an_che_str_obd_no_find) -> {
                // Vehicle OBD interface not found.
                getCachedView<CheckBox>(id.cbInterfaceNoFind).isChecked = true

            }

            // 接通电源后，无法与车辆通信
            getString(R.string.an_che_str_after_connection) -> {
                // Power connected but no communication with the vehicle.
                getCachedView<CheckBox>(id.cbCantCommunication).isChecked = true
            }
        }
    }

    /**
     * 已完成的排放装置检测
     * @param readyState 排放装置分号分割
     */
    private fun checkEmissionDevices(readyState: String) {
        // An empty string ticks nothing, and so does a null one, since TextUtils.isEmpty treats
        // null as empty.
        if (!TextUtils.isEmpty(readyState)) {
            // Tokens are not trimmed. "DOC;SCR;" ticks DOC and SCR, and its empty last token
            // matches nothing. In "DOC; SCR" the token " SCR" fails to match.
            val states = readyState.split(";")
            // Each token can tick at most one box. Repeated tokens just set the same box again,
            // and unknown tokens are ignored.
            for (state in states) {
                when (state) {
                    "废气再循环(EGR)" -> // 已完成的排放装置:废气再循环(EGR)
                    {
                        // Diesel EGR box. The gasoline EGR/VVT label below is a separate token
                        // with its own box.
                        getCachedView<CheckBox>(id.cbEGR).isChecked = true
                    }

                    "氧传感器加热器" -> // 已完成的排放装置:氧传感器加热器
                    {
                        getCachedView<CheckBox>(id.cbOSHeater).isChecked = true
                    }

                    "DOC" -> // 已完成的排放装置:DOC
                    {
                        getCachedView<CheckBox>(id.cbDOC).isChecked = true
                    }

                    "DPF" -> // 已完成的排放装置:DPF
                    {
                        getCachedView<CheckBox>(id.cbDPF).isChecked = true
                    }

                    "POC" -> // 已完成的排放装置:POC
                    {
                        getCachedView<CheckBox>(id.cbPOC).isChecked = true
                    }

                    "SCR" -> // 已完成的排放装置:SCR
                    {
                        getCachedView<CheckBox>(id.cbSCR).isChecked = true
                    }

                    "催化器" -> {
                        getCachedView<CheckBox>(id.cbCDevice).isChecked = true
                    }

                    "废气再循环(EGR)/可变气门VVT" -> {
                        // This combined label must appear exactly like this in the data to tick
                        // the gasoline EGR box.
                        getCachedView<CheckBox>(id.cbGasolineEGR).isChecked = true
                    }

                    "氧传感器" -> {
                        getCachedView<CheckBox>(id.cbOSensors).isChecked = true
                    }

                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only ivClose is handled here. Other views routed to this listener do nothing.
        when (v.id) {
            R.id.ivClose -> finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the screen. The event is still passed to super below, not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // 已查找过的控件缓存
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * T is not checked at runtime inside this method. If the caller asks for the wrong view type,
     * the ClassCastException surfaces at the call site.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null from findViewById is stored but still fails this check, so a missing id is looked
        // up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        // The cast to non-null T fails when no view with this id exists, so every id passed here
        // must be in the inflated layout.
        return view as T
    }
}
