/*
 * Runs the emission-test screen that reads the OBD data stream directly and shows it in a list.
 * onCreateView builds an OBDDataStreamAndDTCPresenter that shares dataStreamList with the list
 * adapter and starts a read from AnCheSingleton's uiShowData, and the presenter answers through
 * the IOBDDataStreamAndDTCView callbacks. When a stream exists, the fragment registers a local
 * broadcast receiver and refreshes the list; when none exists, it shows a non-cancelable
 * not-qualified dialog. The finish button asks the presenter to quit, and the quit-success
 * callback unregisters the receiver, clears uiShowData and opens OBDCheckFinishFragment.
 */
package com.jallalor.mds.obdproject

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalor.mds.adapter.DataStreamRecyclerAdapter
import com.jallalor.mds.dialog2.InformationDialog
import com.jallalor.mds.hjgc60.R
import com.jallalor.mds.sdk.model.DataStreamInfo
import com.jallalor.mds.sdk.obdproject.OBDParametersList
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton
import com.jallalor.mds.sdk.obdproject.obdpresenter.OBDDataStreamAndDTCPresenter
import com.jallalor.mds.sdk.obdproject.view.IOBDDataStreamAndDTCView
import com.jallalor.mds.sdk.util3.ClickFilter
import com.jallalor.mds.sdk.widget.LoadingDialog
import org.greenrobot.eventbus.EventBus

/**
 * <pre>
 * @desc: 直接读取数据流的排放检测界面
</pre> */
class OBDDirectEnvirEmissionTestFragment : OBDBaseFragment(), IOBDDataStreamAndDTCView {

    /**
     * The presenter fills this same list and the adapter reads it, so entries change in place and
     * the view learns of them only through notifyDataSetChanged in updateView or isHaveDataStream.
     */
    private val dataStreamList = ArrayList<DataStreamInfo>()
    private var adapter: DataStreamRecyclerAdapter? = null
    private var dialog: Dialog? = null
    private var presenter: OBDDataStreamAndDTCPresenter? = null

    // 数据流请求接收器
    private val socketDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the DATA_STREAM_REQUEST action is handled, matching the single action that
            // registerDataStreamReceiver adds to its filter.
            if (intent.action == "DATA_STREAM_REQUEST") {
                val data = intent.getByteArrayExtra("data")
                if ("IMS_JBTOBD_PHONE" == "IMS_HJG_C60") {
                    presenter?.handleReceiveData(data)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // initPresenter runs here, before onViewCreated creates the adapter; the callbacks below
        // dereference the adapter and so expect onViewCreated to have run by the time they arrive.
        initPresenter()

        return view
    }

    /**
     * 数据流和DTC界面的回调
     */
    override fun updateView() {
        adapter!!.notifyDataSetChanged()
    }

    override fun isHaveDataStream(isHave: Boolean) {
        if (isHave) {
            // 有数据流，注册广播接收器
            registerDataStreamReceiver()
            adapter!!.notifyDataSetChanged()
        } else {
            // 无数据流，显示不合格结果
            val anCheSingleton = AnCheSingleton.getInstance()
            // With no data stream, the detected protocol is cleared to an empty string before the
            // not-qualified message is shown; the dialog's OK button then leads to the result
            // page.
            anCheSingleton.scanProtocol = ""
            val message = getString(R.string.an_che_str_emission_check_not_qualified)
            // 显示提示对话框
            showMessageDialog("提示", message)
        }
    }

    override fun OBDQuitSystemSuccess(tip: String?, type: Int) {
        // 退出系统成功后的处理
        if (socketDataReceiver != null) {
            // Unregistering here stops further DATA_STREAM_REQUEST broadcasts from reaching this
            // fragment once the system has quit.
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(socketDataReceiver)
        }
        AnCheSingleton.getInstance().uiShowData = null
        // 退出系统成功后，跳转到结果页面
        navigateToResult()
    }


    override fun updateTextView(updateSuccess: Int, updateFiled: Int) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = DataStreamRecyclerAdapter(context, dataStreamList)
        view.findViewById<Button>(R.id.btFinishCheck).setOnClickListener(this)
        view.findViewById<RecyclerView>(R.id.rvDataStream)!!.layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvDataStream)!!
            .addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        view.findViewById<RecyclerView>(R.id.rvDataStream)!!.adapter = adapter
        showDeviceVersions()
        showVehicleInfo()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_obd_emission_test
    }

    override fun onClick(v: View) {
        // A click goes on only when ClickFilter.check returns 1 for this activity with 3000 passed
        // in; any other result drops the click.
        if (ClickFilter.check(activity, 3000) != 1) {
            return
        }

        when (v.id) {
            R.id.btFinishCheck -> {
                // The quit result comes back through OBDQuitSystemSuccess, which unregisters the
                // receiver and navigates to the result page.
                presenter?.onClickQuit()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment unregisters the receiver, and showing it again does not register it
        // anew, since registration happens only in isHaveDataStream.
        if (hidden && socketDataReceiver != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(this.socketDataReceiver)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (socketDataReceiver != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(socketDataReceiver)
        }
        // A LoadingDialog still showing when the view is torn down is dismissed here.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss()
        }
        AnCheSingleton.getInstance().uiShowData = null
    }

    private fun initPresenter() {
        presenter = OBDDataStreamAndDTCPresenter(
            context,
            dataStreamList,
            "IMS_HJG_C60",
            sharedFileUtils,
            this
        )
        // Starts the read from the uiShowData held in AnCheSingleton, the same value that
        // onDestroyView and OBDQuitSystemSuccess later set to null.
        presenter?.directReadDataStream(AnCheSingleton.getInstance().uiShowData)
    }

    /**
     * 注册数据流广播接收器
     */
    private fun registerDataStreamReceiver() {
        val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val filter = IntentFilter()
        filter.addAction("DATA_STREAM_REQUEST")
        // LocalBroadcastManager delivers only broadcasts sent within this app process, so the
        // DATA_STREAM_REQUEST intents must come from a sender in the same app.
        manager.registerReceiver(socketDataReceiver, filter)
    }

    /**
     * 显示设备版本信息
     */
    private fun showDeviceVersions() {
        requireView().findViewById<TextView>(R.id.tvSN).text =
            AnCheSingleton.getInstance().vciSn
        requireView().findViewById<TextView>(R.id.tvAPPVersion).text =
            AnCheSingleton.getInstance().softVersion
        requireView().findViewById<TextView>(R.id.tvDiagnosisVersion).text =
            AnCheSingleton.getInstance().hardVersion
    }

    /**
     * 显示车辆信息
     */
    private fun showVehicleInfo() {
        // 显示车牌号和燃油类型
        requireView().findViewById<TextView>(R.id.tvFuel).text =
            AnCheSingleton.getInstance().fuel
        requireView().findViewById<TextView>(R.id.tvLicensePlate).text =
            OBDParametersList.getVehicleData().plateNum
    }

    /**
     * 显示提示对话框
     * @param title 标题
     * @param message 消息内容
     */
    private fun showMessageDialog(title: String, message: String) {
        val builder = InformationDialog.InformationDialogBuilder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        //设置一个确定按钮
        builder.setOkButton(context!!.getString(R.string.confirm)) { dialog, which ->
            navigateToResult()
            dialog.dismiss()
        }
        dialog = builder.build()
        dialog!!.setOwnerActivity(this.activity!!)
        // The dialog cannot be dismissed by back or outside taps, so OK, which calls
        // navigateToResult, is the only way out of it.
        dialog!!.setCancelable(false)
        dialog!!.show()
    }

    /**
     * 导航到结果页面
     */
    private fun navigateToResult() {
        // 发送消息通知结果
        val msg = Message()
        // Before navigating, a Message with what set to 113 is posted on the default EventBus for
        // any subscriber listening for it.
        msg.what = 113
        EventBus.getDefault().post(msg)

        // 跳转到结果页面
        val bundle = Bundle().apply {
            putBoolean("is_success", true)
        }
        // OBDCheckFinishFragment is always opened with is_success true, both from the quit path
        // and from the not-qualified dialog.
        addFragment(newFragment(OBDCheckFinishFragment::class.java, bundle), false)
    }
}
