/*
 * Collects up to nine inspection photos plus an opinion text and a pass/fail switch, then sends
 * them with report data through the AnChe socket. The user taps an empty slot and picks gallery or
 * camera from a popup. The result arrives in onActivityResult, where a worker thread decodes and
 * compresses the image and then posts uploadDoneWhat to the main-thread handler, which stores it
 * in the slot at mPosition. Uploading shows a loading dialog and arms a 10-second timeout message.
 * A "DATA_STREAM_REQUEST" local broadcast cancels that timeout and shows the result; if it never
 * comes, the timeout offers a reconnect-and-retry dialog.
 */
package com.jallalor.mds.obdproject

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager

import com.jallalor.mds.adapter.UploadPhotoAdapter
import com.jallalor.mds.decoration.SpacingItemDecoration
import com.jallalor.mds.dialog2.QuestionDialog
import com.jallalor.mds.dialog2.RenameDialog
import com.jallalor.mds.hjgc60.R
import com.jallalor.mds.sdk.adapter.BaseRecyclerAdapter.OnItemEventListener
import com.jallalor.mds.sdk.config.StoragePaths
import com.jallalor.mds.sdk.util3.ToastUtil
import com.jallalor.mds.sdk.util.FileUtils2
import com.jallalor.mds.sdk.feedback.ProblemFeedbackProcess
import com.jallalor.mds.sdk.model.UploadPhotoInfo
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket
import com.jallalor.mds.sdk.permission.PermissionUtils
import com.jallalor.mds.sdk.widget.LoadingDialog
import com.jallalor.mds.technicianInfo.SelectPopup
import com.jallalor.mds.util.CommonUtils

import kotlinx.android.synthetic.main.fragment_obd_upload_photo_layout.*

import org.greenrobot.eventbus.EventBus

import java.io.ByteArrayInputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Implements PhotoRemoveListener so the adapter can call remove() to empty a slot.
 */
class OBDUploadPhotoFragment : OBDBaseFragment(),
    UploadPhotoAdapter.PhotoRemoveListener {
    /**
     * Bound to uploadPhotoInfoList; every slot change is followed by notifyDataSetChanged on it.
     */
    private var adapter: UploadPhotoAdapter? = null
    /**
     * Holds the two popup entries, which handleMenuSelection matches by their text rather than by
     * index.
     */
    private var menuItems: ArrayList<String>? = null
    private var popupMenu: SelectPopup? = null
    /**
     * Set before a worker thread starts, and read later by the handler to choose which bitmap and
     * path go into the slot.
     */
    private var fromCamera = false
    /**
     * Assigned by createPhotoUri just before the camera is launched; its path is read back in
     * onActivityResult and in the rename dialog.
     */
    private var photoUri: Uri? = null
    private var renameDialog: RenameDialog? = null
    /**
     * Handler message codes: 0 shows the loading dialog, 1 stores a finished photo, 2 is the
     * upload timeout. They must stay distinct.
     */
    private val loadingWhat = 0
    /**
     * Both bitmaps are written on worker threads and read on the main thread only after
     * uploadDoneWhat arrives.
     */
    private var photoBitmap: Bitmap? = null
    private var galleryBitmap: Bitmap? = null
    /**
     * Destination of a renamed camera photo; used instead of photoUri for slots above index 5.
     */
    private var photoFile: File? = null
    /**
     * Compressed bytes from compPhoto, shared by all three decode paths, so the worker that
     * finishes last sets the value the handler stores.
     */
    private var imageBytes: ByteArray? = null
    private var visualTestData: String? = null
    private var mileage: String? = null
    private var galleryPath: String? = null
    private var confirmDialog: QuestionDialog? = null
    /**
     * Nine slots built in initPhotoList; the whole list is passed to sendImageToServer.
     */
    private var uploadPhotoInfoList: ArrayList<UploadPhotoInfo>? = null

    /**
     * Index of the empty slot the user last tapped; every photo result is written to this slot.
     */
    private var mPosition: Int = 0
    private var rootView: View? = null

    private val cameraRequestCode = 1
    private val galleryRequestCode = 2
    private val uploadDoneWhat = 1

    /**
     * Starts with the value for the checked state, because swCheck is set checked in initViews.
     */
    private var checkResult = "合格"
    private val timeoutWhat = 2

    override fun getLayoutId(): Int {
        return R.layout.fragment_obd_upload_photo_layout
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept so hideKeyboard can be given the fragment's root view.
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because initialize reaches the synthetic view properties.
        initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        registerDataReceiver()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (socketDataReceiver != null) {
                // While hidden, the receiver is removed so socket replies are not shown over
                // another screen; unhiding registers it again.
                LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(socketDataReceiver)
            }
        } else {
            registerDataReceiver()
        }
    }

    override fun onDestroy() {
        // Drops a pending timeout so it cannot open the confirm dialog after the fragment is gone.
        handler.removeMessages(timeoutWhat)
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(socketDataReceiver)
    }

    fun handleBackPressed(): Boolean {
        goBack()
        return false
    }

    @Override
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (v.id) {
                R.id.btUpload -> {
                    val instance = AnCheSocket.getInstance()
                    // Uploads only while the socket reports connected; otherwise it shows a
                    // not-connected toast and sends nothing.
                    if (instance.connectState == AnCheSocket.ANCHE_SOCKET_CONNECTED) {
                        uploadPhoto()
                    } else {
                        ToastUtil.showFormattedToastWithDuration(
                            activity,
                            getString(R.string.an_che_str_not_connect_server), Toast.LENGTH_SHORT
                        )
                    }
                }
                R.id.btClose -> {
                    // Posts a Message with what 102 on the default EventBus before leaving the
                    // screen.
                    val message = Message()
                    message.what = 102
                    EventBus.getDefault().post(message)
                    goBack()
                }
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery result: a null intent does nothing, and an unresolved or empty path returns
        // before the loading dialog appears.
        if (requestCode == galleryRequestCode) {
            if (data != null) {
                val imageUri = data.data
                galleryPath = FileUtils2.getPath(context, imageUri)
                if (galleryPath === null || galleryPath == "")
                    return
                fromCamera = false
                // The loading message is queued before the worker starts, so the dialog is up
                // while decoding runs.
                handler.sendEmptyMessage(loadingWhat)
                Thread(Runnable {
                    val galleryTempBitmap = BitmapFactory.decodeFile(galleryPath, null)
                    // If the file cannot be decoded, only the dialog is dismissed; uploadDoneWhat
                    // is not sent and the slot stays empty.
                    if (galleryTempBitmap == null) {
                        handler.post { LoadingDialog.dismiss() }
                        return@Runnable
                    }
                    // The compressed bytes are decoded again, so the bitmap shown in the grid
                    // matches the bytes that will be uploaded.
                    imageBytes = ProblemFeedbackProcess.compPhoto(galleryTempBitmap!!)
                    val imageArrIn = ByteArrayInputStream(imageBytes)
                    galleryBitmap = BitmapFactory.decodeStream(imageArrIn, null, null)
                    handler.sendEmptyMessage(uploadDoneWhat)
                }).start()
            }
        } else if (requestCode == cameraRequestCode) {
            // Camera result: resultCode is not checked, so whether the output file exists decides
            // if anything happens.
            fromCamera = true
            var path: String? = null
            val file = File(photoUri?.path)
            if (file.exists()) {
                // Slots 6 to 8 ask for a name first. Example: with a 20-character save directory
                // and path "<dir>T.jpg", substring(20, indexOf(".jpg")) leaves "T", which the
                // dialog prefills.
                if (mPosition > 5) {
                    val lastIndex = photoUri?.path?.indexOf(".jpg") as Int
                    photoUri?.path?.let {
                        // The directory length is measured after collapsing doubled slashes, so
                        // the cut lines up only if the URI path has none either.
                        val len = StoragePaths.photoSaveDir.replace("//", "/").length
                        path = it.substring(len, lastIndex)
                    }
                    showRenameDialog(path, requestCode)
                } else {
                    // Slots 0 to 5 keep their fixed names and are decoded straight from the
                    // capture file.
                    handler.sendEmptyMessage(loadingWhat)
                    Thread(Runnable {
                        photoBitmap = BitmapFactory.decodeFile(photoUri?.path, null)
                        imageBytes = ProblemFeedbackProcess.compPhoto(photoBitmap!!)
                        val imageArrIn = ByteArrayInputStream(imageBytes)
                        photoBitmap = BitmapFactory.decodeStream(imageArrIn, null, null)
                        handler.sendEmptyMessage(uploadDoneWhat)
                    }).start()
                }
            }
        }
    }

    /**
     * Empties the slot's bytes, path and bitmap but keeps the slot and its name, so the grid still
     * shows nine entries.
     */
    override fun remove(position: Int) {
        if (uploadPhotoInfoList!!.size == 0) return
        uploadPhotoInfoList!![position].imageBytes = null
        uploadPhotoInfoList!![position].bitmapPath = ""
        uploadPhotoInfoList!![position].bitmap = null

        adapter?.notifyDataSetChanged()
    }

    private fun registerDataReceiver() {
        // Always registers the same receiver object with one action filter, from both onResume and
        // onHiddenChanged.
        val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val filter = IntentFilter()
        filter.addAction("DATA_STREAM_REQUEST")
        broadcastManager.registerReceiver(socketDataReceiver, filter)
    }

    private val socketDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any broadcast reaching this receiver closes the loading dialog and cancels the
            // timeout before the action is checked.
            LoadingDialog.dismiss()
            handler.removeMessages(timeoutWhat)

            when (intent.action) {
                "DATA_STREAM_REQUEST" -> {
                    val data = intent.getByteArrayExtra("data")
                    showUploadResult(data!!)
                }
            }
        }
    }

    private val popupItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // handleMenuSelection dismisses the popup again through a safe call.
            popupMenu!!.dismiss()
            handleMenuSelection(position)
        }
    }

    private fun handleMenuSelection(position: Int) {
        // Gallery opens ACTION_GET_CONTENT for any image type; the result returns with
        // galleryRequestCode.
        if (menuItems!![position] == getString(R.string.problem_feedback_popmenu_system_image)) {
            val localIntent = Intent()
            localIntent.action = Intent.ACTION_GET_CONTENT
            localIntent.type = "image/*"
            startActivityForResult(localIntent, galleryRequestCode)
        } else if (menuItems!![position] == getString(R.string.problem_feedback_popmenu_photograph)) {
            // No permission request is made here: without CAMERA already granted, only a toast is
            // shown.
            if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                launchCamera()
            } else {
                ToastUtil.showFormattedToastWithDuration(
                    activity,
                    "没有拍照权限，请到设置界面开启权限！", Toast.LENGTH_SHORT
                )
            }
        }
        popupMenu?.dismiss()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * is how worker threads hand results back to the UI.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                loadingWhat -> {
                    LoadingDialog.show(
                        activity, "正在加载图片...", false, false,
                        null
                    )
                }
                uploadDoneWhat -> {
                    LoadingDialog.dismiss()
                    // Camera photos in slots above 5 use the renamed photoFile path; slots 0 to 5
                    // use the original capture path.
                    if (fromCamera) {
                        if (mPosition > 5) {
                            savePhotoInfo(photoBitmap, photoFile?.path, imageBytes)
                        } else {
                            savePhotoInfo(photoBitmap, photoUri?.path, imageBytes)
                        }
                    } else savePhotoInfo(galleryBitmap, galleryPath, imageBytes)
                }
                // Reached 10 seconds after uploadPhoto if no broadcast removed the message first.
                timeoutWhat -> {
                    LoadingDialog.dismiss()
                    showConfirmDialog(
                        getString(R.string.an_che_str_server_no_response),
                        getString(R.string.an_che_str_button_yes),
                        getString(R.string.an_che_str_button_no)
                    )
                }
                else -> {
                    LoadingDialog.dismiss()
                }
            }
        }

    }

    /**
     * Order matters: the loading dialog and the timeout are set up before sending, so a fast reply
     * can cancel both.
     */
    private fun uploadPhoto() {
        LoadingDialog.show(context, "正在上传中...", false, false, null)
        handler.sendEmptyMessageDelayed(timeoutWhat, 10000)

        // Report data combines the arguments read at start, the current switch value and the
        // opinion text.
        val reportData = AnCheReportData.getInstance().saveJbtAppearanceCheckData(
            visualTestData, checkResult, etOpinion.text.toString(), mileage
        )
        AnCheSocket.getInstance().sendImageToServer(uploadPhotoInfoList, reportData)
    }

    private fun showUploadResult(receiveData: ByteArray) {
        // Only the first byte is inspected: 0x14 shows the success toast, and any other value
        // shows nothing.
        if (receiveData[0].toInt() == 0x14) {
            ToastUtil.showFormattedToastWithDuration(
                activity,
                "上传成功！", Toast.LENGTH_SHORT
            )
        }
    }

    private fun showDeviceInfo() {
        tvSN.text = AnCheSingleton.getInstance().vciSn
        tvAPPVersion.text = AnCheSingleton.getInstance().softVersion
        tvDiagnosisVersion.text = AnCheSingleton.getInstance().hardVersion
    }

    /**
     * Duplicate check compares only against the current slot: if its stored path already contains
     * the new path, a toast is shown and nothing changes.
     */
    private fun savePhotoInfo(mBitmap: Bitmap?, path: String?, mapByte: ByteArray?) {
        if (uploadPhotoInfoList?.get(mPosition)?.bitmapPath!!.contains(path!!)) {
            ToastUtil.showFormattedToast(context, getString(R.string.problem_feedback_add))
            return
        }
        uploadPhotoInfoList!![mPosition].bitmap = mBitmap
        uploadPhotoInfoList!![mPosition].bitmapPath = path
        uploadPhotoInfoList!![mPosition].imageBytes = mapByte

        // Free slots take their label from the file name. Example: "/dir/front.jpg" gives
        // lastIndexOf("/") + 1 up to the last ".", which is "front".
        if (mPosition > 5) {
            val lastIndex = path.lastIndexOf(".")
            val photoName = path.substring(path.lastIndexOf("/") + 1, lastIndex)
            uploadPhotoInfoList!![mPosition].photoName = photoName
        }

        adapter?.notifyDataSetChanged()
    }

    /**
     * Only called from the camera branch, so requestCode is cameraRequestCode there.
     */
    private fun showRenameDialog(content: String?, requestCode: Int) {
        val editDlgBuilder = RenameDialog.Builder(activity)
        editDlgBuilder.setTitle("图片重命名")
        editDlgBuilder.setContent(content)

        val yesListener: DialogInterface.OnClickListener =
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    CommonUtils.hideKeyboard(context, rootView)
                    // Trims every character at or below a space from both ends before the empty
                    // check.
                    val name = editDlgBuilder.input.trim { it <= ' ' }.toString()

                    if ("" == name) {
                        Toast.makeText(
                            context,
                            R.string.str_alert_name_null,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // Appends ".jpg" unless the name already contains it, e.g. "front" becomes
                    // "front.jpg" and "a.jpg" stays as is.
                    val photoFileName = if (name.contains(".jpg")) name else "$name.jpg"
                    val file = File(StoragePaths.photoSaveDir)
                    // Creates the save directory if needed, so the rename has a target folder.
                    if (!file.exists()) file.mkdirs()
                    var tempFile: File? = null
                    when (requestCode) {
                        galleryRequestCode -> {
                            tempFile = File(galleryPath)
                        }
                        cameraRequestCode -> {
                            tempFile = File(photoUri?.path)
                        }
                    }

                    tempFile!!.name == photoFileName
                    // The file is moved into the save directory under the new name, and decoding
                    // then reads from that new location.
                    photoFile = File(StoragePaths.photoSaveDir + photoFileName)
                    tempFile?.renameTo(photoFile)

                    handler.sendEmptyMessage(loadingWhat)
                    Thread(object : Runnable {
                        override fun run() {
                            photoBitmap = BitmapFactory.decodeFile(photoFile!!.path, null)
                            imageBytes = ProblemFeedbackProcess.compPhoto(photoBitmap!!)
                            val imageArrIn = ByteArrayInputStream(imageBytes)
                            photoBitmap = BitmapFactory.decodeStream(imageArrIn, null, null)
                            handler.sendEmptyMessage(uploadDoneWhat)
                        }
                    }).start()
                    // The dialog closes right after the worker starts, while the loading dialog
                    // covers the decode.
                    di.dismiss()
                }
            }
        editDlgBuilder.setYesButton(context?.getString(R.string.str_alert_info_yes), yesListener)

        // Cancelling only closes the dialog: the slot stays empty and the capture keeps its
        // timestamp name.
        editDlgBuilder.setNoButton(context?.getString(R.string.str_alert_info_no), RenameDialogCancelListener)
        renameDialog = editDlgBuilder.create()
        renameDialog?.setOwnerActivity(activity!!)
        // Not cancelable, so only the two buttons can close it.
        renameDialog?.setCancelable(false)
        renameDialog?.show()
    }

    private object RenameDialogCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Names the capture file from the time to the second, so two captures within the same second
     * get the same file name.
     */
    private fun createPhotoUri(): Uri {
        val timeStr = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        photoUri = Uri.fromFile(File(StoragePaths.photoSaveDir + timeStr + ".jpg"))

        return photoUri!!
    }

    /**
     * Reads the "visual_test_data" and "mileage" arguments; either is null if absent and is passed
     * on as it is.
     */
    private fun readArguments() {
        visualTestData = arguments?.getString("visual_test_data")
        mileage = arguments?.getString("mileage")
    }

    /**
     * Arguments are read first because the upload report uses them; the views must exist before
     * showDeviceInfo fills them.
     */
    private fun initialize() {
        readArguments()
        initViews()
        showDeviceInfo()
    }

    private fun initViews() {
        initMenuItems()
        initPhotoList()

        btUpload.setOnClickListener(this)
        btClose.setOnClickListener(this)

        // Three columns lay the nine slots out as a 3 by 3 grid.
        rvImage.layoutManager = GridLayoutManager(context, 3)
        rvImage.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.x30)
            )
        )
        adapter = UploadPhotoAdapter(context, uploadPhotoInfoList, this)
        rvImage.adapter = adapter
        adapter!!.setItemEventListener(object : OnItemEventListener {
            override fun onItemClick(view: View?, position: Int) {
                // Only empty slots open the picker; a filled slot must be removed before it can
                // take a new photo.
                if (uploadPhotoInfoList!![position].bitmap == null) {
                    mPosition = position
                    etOpinion.clearFocus()
                    etOpinion.setSelected(false)
                    CommonUtils.hideKeyboard(context, rootView)
                    popupMenu!!.setData(menuItems, null, false)
                    popupMenu!!.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
            }

            override fun onItemLongClick(view: View?, position: Int): Boolean {
                return false
            }
        })

        swCheck.setChecked(true)
        // Only presses by the user change checkResult; programmatic changes, such as the
        // setChecked above, leave isPressed false and are ignored.
        swCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            } else {
                checkResult = if (isChecked) "合格" else "不合格"
            }
        }
    }

    /**
     * Indexes 0 to 5 get fixed labels; 6 to 8 share one label that savePhotoInfo replaces with the
     * chosen file name.
     */
    private fun initPhotoList() {
        uploadPhotoInfoList = ArrayList()
        for (i in 0 until 9) {
            val uploadPhotoInfo = UploadPhotoInfo()
            when (i) {
                0 -> uploadPhotoInfo.photoName = "VIN"
                1 -> uploadPhotoInfo.photoName = "车前45°"
                2 -> uploadPhotoInfo.photoName = "车后45°"
                3 -> uploadPhotoInfo.photoName = "行驶证"
                4 -> uploadPhotoInfo.photoName = "排气处理装置"
                5 -> uploadPhotoInfo.photoName = "车辆铭牌"
                6 -> uploadPhotoInfo.photoName = "其他"
                7 -> uploadPhotoInfo.photoName = "其他"
                8 -> uploadPhotoInfo.photoName = "其他"
            }
            uploadPhotoInfoList!!.add(uploadPhotoInfo)
        }
    }

    /**
     * The popup reports taps to popupItemClickListener, which maps the position back to these two
     * strings.
     */
    private fun initMenuItems() {
        menuItems = ArrayList<String>()
        menuItems!!.add(getString(R.string.problem_feedback_popmenu_system_image))
        menuItems!!.add(getString(R.string.problem_feedback_popmenu_photograph))
        popupMenu = SelectPopup(context, popupItemClickListener)

    }

    private fun showConfirmDialog(info: String, yesText: String, noText: String) {
        // Returns early while a confirm dialog is showing, so repeated timeouts do not stack
        // dialogs.
        if (confirmDialog != null && confirmDialog!!.isShowing) return

        val builder = QuestionDialog.Builder(context)
        builder.setTitle(resources.getString(R.string.str_alert_info_caption))
        builder.setMessage(info)
        builder.setYesButton(yesText, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Retry closes and reconnects the socket, sends reset frames, then calls
                // uploadPhoto, which shows the loading dialog and arms a new timeout.
                AnCheSocket.getInstance().closeSocket()
                AnCheSocket.getInstance().autoConnect()
                AnCheSocket.getInstance().sendResetFrames()

                uploadPhoto()
                dialog?.dismiss()
            }
        })
        builder.setNoButton(noText, confirmDialogCancelListener)

        confirmDialog = builder.create()
        confirmDialog!!.setOwnerActivity(activity!!)
        confirmDialog!!.setCancelable(false)
        confirmDialog!!.setCanceledOnTouchOutside(false)
        confirmDialog!!.show()
    }

    private object confirmDialogCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * The camera writes to the file named by createPhotoUri, and onActivityResult reads that file
     * back through photoUri.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createPhotoUri())
        startActivityForResult(intent, cameraRequestCode)
    }
}
