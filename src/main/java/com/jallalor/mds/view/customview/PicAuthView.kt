/*
 * A picture slot that shows a PicInfo's image with its review state and lets the user pick,
 * preview or delete it. bindInfo stores the info and the showAuthed flag and renders through
 * updateView. Only when needsAuth is true, it makes taps on ivPic run onPrePicker and then
 * pickPicture. pickPicture opens the choose dialog or a preview, and its callback writes the
 * result into info.picPath before calling updateView again. The onlyShow flag blocks picking and
 * hides the delete button.
 */
package com.jallalor.mds.view.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallalor.mds.hjgc.R
import com.jallalor.mds.hjgc60.R as AppR
import com.jallalor.mds.view.XCRoundRectImageView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.loader.Callback
import com.lzy.imagepicker.loader.Host
import com.lzy.imagepicker.loader.ImageHelper
import com.lzy.imagepicker.view.CropImageView
import jp.wasabeef.glide.transformations.ColorFilterTransformation

class PicAuthView : FrameLayout {
    var desc: String? = null
    var info: PicInfo? = null
    /**
     * The default hook sets up the shared ImagePicker for one cropped rectangle. The focus box
     * spans the full real screen width at 0.48 of that height, and output is 750 x 360 pixels,
     * since (750 * 0.48).toInt() is 360. It runs before every pick, and first use needs appContext
     * set, because realMetrics is read here.
     */
    var onPrePicker: (() -> Unit) = {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(com.lzy.imagepicker.loader.GlideImageLoader())
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(true)
        imagePicker.setMultiMode(false)
        imagePicker.setSaveRectangle(true)
        imagePicker.setSelectLimit(1)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE) //裁剪框的显示形状
        imagePicker.setFocusWidth(realMetrics.widthPixels)
        imagePicker.setFocusHeight((realMetrics.widthPixels * 0.48).toInt())
        imagePicker.setOutPutX(750)
        imagePicker.setOutPutY((750 * 0.48).toInt())
    }
    /**
     * Read only while picking or rendering, so after changing it a fresh updateView is needed to
     * hide the delete button.
     */
    private var onlyShow: Boolean = false
    /**
     * Controls the ivAuth badge for authorized pictures; bindInfo overwrites it.
     */
    private var showAuthed = true
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * The first styleable attribute becomes desc and fills both description texts. Without attrs,
     * both keep the layout's own text.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(this.context).inflate(AppR.layout.view_pic_auth, this)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PicAuthView)
            desc = typedArray.getString(0)
            findViewById<TextView>(R.id.tvDescFront).text = desc
            findViewById<TextView>(R.id.tvDesc).text = desc
            typedArray.recycle()
        }
    }

    /**
     * 设置图片选择页面pick
     */
    fun pickPicture(picker: Host) {
        val url = info?.picPath
        // In show-only mode taps do nothing, though the listener stays attached.
        if (onlyShow) {
            return
        }
        // No picture, including the literal string "null", opens the choose dialog. Otherwise the
        // current path is previewed as a one-item list.
        if (null == url || "null" == url) {
            ImageHelper.showSelectDialog(picker, AppR.layout.view_dialog_select, AppR.layout.view_dialog_item)// 弹出底部选择图片弹框
        } else {
            ImageHelper.startPreview(picker, arrayListOf(ImageItem().apply { path = url }), 0, false)//预览图片
        }
        // Results come back here. A preview that returns no first item clears the path. A
        // selection stores the first image's path, which may be null.
        ImageHelper.setCallback(object : Callback {
            override fun onPreviewResult(images: ArrayList<ImageItem>?) {
                if (images?.getOrNull(0) == null) {
                    info?.picPath = null
                    updateView(info)
                }
            }

            override fun onSelectResult(images: ArrayList<ImageItem>?) {
                info?.picPath = images?.getOrNull(0)?.path
                updateView(info)
            }
        })
    }


    fun bindInfo(picker: Host, picInfo: PicInfo, isShowAuthView: Boolean) {
        this.showAuthed = isShowAuthView
        info = picInfo
        updateView(picInfo)
        // Rejected and authorized pictures get no tap handler, so they cannot be picked again. The
        // listener is set to null so that one from an earlier bind is dropped.
        if (picInfo.needsAuth()) {
            findViewById<XCRoundRectImageView>(R.id.ivPic).setOnClickListener {
                onPrePicker()
                pickPicture(picker)
            }
        } else {
            findViewById<XCRoundRectImageView>(R.id.ivPic).setOnClickListener(null)
        }
    }

    fun updateView(picInfo: PicInfo?) {
        picInfo?.apply {
            // An empty or literal "null" path resets the slot: a blank image and no state text,
            // badge, front description or delete button.
            if (picPath.isNullOrEmpty() || "null" == picPath) {
                Glide.with(this@PicAuthView).load("").into(findViewById<XCRoundRectImageView>(R.id.ivPic))
                findViewById<TextView>(R.id.tvState).visibility = View.INVISIBLE
                findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.GONE
                findViewById<TextView>(R.id.tvDescFront).visibility = View.GONE
                findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                return@apply
            } else {
                // A local file is checked first, so a freshly picked image shows plainly whatever
                // its review state.
                if (picPath?.isLocalFile() == true) {
                    Glide.with(this@PicAuthView).load(picPath).apply(
                        RequestOptions().placeholder(AppR.drawable.icon_insturance_error).error(AppR.drawable.icon_insturance_error)
                    ).into(findViewById<XCRoundRectImageView>(R.id.ivPic))
                    findViewById<TextView>(R.id.tvState).visibility = View.INVISIBLE
                    findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.GONE
                } else if (isRejected() || isProcessing()) {
                    findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
                    findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.GONE
                    findViewById<TextView>(R.id.tvState).text = stateText
                    Glide.with(this@PicAuthView).load(picPath).apply(
                        RequestOptions().placeholder(AppR.drawable.icon_insturance_error).error(AppR.drawable.icon_insturance_error).transform(
                            ColorFilterTransformation(Color.parseColor("#99000000"))
                        )
                    ).into(findViewById<XCRoundRectImageView>(R.id.ivPic))
                } else if (isUnset()) {
                    findViewById<TextView>(R.id.tvState).visibility = View.INVISIBLE
                    findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.GONE
                    Glide.with(this@PicAuthView).load(picPath).apply(
                        RequestOptions().placeholder(AppR.drawable.icon_insturance_error).error(AppR.drawable.icon_insturance_error)
                    ).into(findViewById<XCRoundRectImageView>(R.id.ivPic))
                } else if (isAuthorized()) {
                    findViewById<TextView>(R.id.tvState).visibility = View.INVISIBLE
                    if (showAuthed) {
                        findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.VISIBLE
                    } else {
                        findViewById<XCRoundRectImageView>(R.id.ivAuth).visibility = View.GONE
                    }
                    Glide.with(this@PicAuthView).load(picPath).apply(
                        RequestOptions().placeholder(AppR.drawable.icon_insturance_error).error(AppR.drawable.icon_insturance_error)
                    ).into(findViewById<XCRoundRectImageView>(R.id.ivPic))
                }
                // Shown for every non-empty path, unlike in the empty branch.
                findViewById<TextView>(R.id.tvDescFront).visibility = View.VISIBLE
                picInfo.apply {
                    // Delete is offered only where picking is. Its click nulls picPath on this
                    // same PicInfo and re-renders, which lands in the empty branch above.
                    if (picInfo.needsAuth()) {
                        findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                            picPath = null
                            updateView(picInfo)
                        }
                    } else {
                        findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                    }
                }

                // Checked after the needsAuth choice, so onlyShow always wins and hides delete.
                if (onlyShow) {
                    findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                }
                return@apply
            }
        }
    }

    /**
     * Sets the same flag as setIsOnlyShow; it takes effect on the next pickPicture or updateView.
     */
    fun setOnlyShow(onlyShow: Boolean) {
        this.onlyShow = onlyShow
    }

    /**
     * Path from the bound info; null before bindInfo.
     */
    val picPath: String?
        get() = info?.picPath

    fun setIsOnlyShow(isShow: Boolean) {
        this.onlyShow = isShow
    }

    /**
     * Takes effect from the next updateView; a later bindInfo replaces it.
     */
    fun setShowAuthed(isShow: Boolean) {
        this.showAuthed = isShow
    }
}
