/*
 * Lets the user pick a gallery image, shrink it when needed, show a preview and add genre and mood
 * tags to a style field, then turns that image into a song request. A tap on the create button
 * runs a fixed chain. An image without a remote URL is uploaded first. The URL is then submitted
 * for a machine review, and the review result is polled every ten seconds. An approved image leads
 * to submitCreateSong, after which the form is cleared and credits are queried. State is kept in a
 * few mutable fields (imagePath, imageUrl, vocalOn, vocalType, styleCode). A MusicPlayViewModel
 * scoped to the activity both supplies songs to prefill and receives the new task id.
 */
package com.priretro.ailab.creation.child

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.creation.adapter.GenreAdapterFroLyric
import com.priretro.ailab.creation.adapter.MoodAdapter
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.MachineReviewResponse
import com.valmenix.zoo.base.model.MachineReviewResultResponse
import com.valmenix.zoo.base.model.TaskResponse
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.CustomScrollView
import com.dordeno.mobile.component.oss.UploadDispatcher
import com.dordeno.mobile.component.oss.UploadFileEntity
import com.priretro.ailab.UploadListenerAdapter
import com.jallarix.support.ktx.DensityUtils
import com.jallarix.support.ktx.isViewVisible

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import analytics2.EventHelper
import app.billing.BillingManager
import app.edit.EditCatalog
import app.locale2.LocaleUtils
import app.media2.MediaPathResolver
import app.prefs.NotificationManagerHelper
import billingapi.BillingErrorTransformer
import app.permission.PermissionConfig
import app.permission.PermissionRequester
import app.settings.SubscribePreferences
import route.RouteManagerApi
import app.song.api.SongApiRepository
import util.SizeUtils
import app.media2.ToastUtil
import app.player3.MusicPlayViewModel
import app.workspace.ProjectFileHelper

/**
 * Lifecycle order matters here. onAttach registers a listener on the activity content root.
 * onCreate fetches the shared view model. initView binds views and installs listeners. onResume
 * and onPause add and remove the keyboard layout listener on mainView, so initView must have run
 * before the first onResume.
 */
class ImageFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_image) {
    private var genreAdapter: GenreAdapterFroLyric? = null
    private var moodAdapter: MoodAdapter? = null

    /**
     * Only cleared by resetForm and passed unchanged to submitSongFromImage, so it may be null
     * when sent.
     */
    private var styleCode: String? = null
    internal var sharedViewModel: MusicPlayViewModel? = null
    /**
     * Vocal choice as used by updateVocalButtons, setVocalVisible and getVocalParam: 1 is male, 2
     * is female, and any other value, including the 0 set by the random button, counts as random.
     */
    private var vocalType = 0
    var keyboardVisible: Boolean = false
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * EXIF orientation read from the original image by readImageBounds. It is written back onto
     * the compressed copy, because a re-encoded bitmap carries no EXIF tags.
     */
    private var imageOrientation = 0
    /**
     * Set when the user leaves for the system settings page, so that onResume re-runs
     * checkPermissions once on return.
     */
    private var returnedFromSettings = false
    /**
     * Runs image resolving, create-song reporting and credit updates. It is cancelled in
     * onDestroy, which stops any of that work still running, while lifecycleScope jobs are handled
     * separately.
     */
    private var coroutineScope: CoroutineScope = MainScope()

    private var firstSelection: Boolean = true

    private var vocalOn = true
    private var ivSwitch: ImageView? = null
    /**
     * Holds either a local file path or an http(s) URL taken from a song. An empty value means no
     * image is chosen, and both the preview and the create button check for that.
     */
    private var imagePath: String? = ""
    /**
     * An empty value tells the create button to upload first. A non-empty value skips the upload
     * and goes straight to the safety check. The value is set by a successful upload or by
     * fillFromSong, and resetForm clears it.
     */
    private var imageUrl: String? = ""//oss文件地址

    /*=========================UI视图=================================*/
    private lateinit var ivPhoto: ImageView
    private lateinit var ivDelete: ImageView
    private lateinit var ivRechoose: ImageView
    private lateinit var layoutUpload: ConstraintLayout
    private lateinit var layoutShow: ConstraintLayout

    //风格输入框
    internal lateinit var editStyle: EditText
    private lateinit var tvTagLength: TextView

    //收起展开区域
    private lateinit var bgAdvance: View
    private lateinit var bgVocal: View
    private lateinit var ivAdvanceArrow: ImageView
    private lateinit var ivAdvanceSex: ImageView
    private lateinit var tvVocalTitle: TextView
    private lateinit var layoutSex: LinearLayout
    private lateinit var tvRandom: TextView
    private lateinit var layoutRandom: LinearLayout
    private lateinit var ivRandom: ImageView
    private lateinit var tvMale: TextView
    private lateinit var layoutMale: LinearLayout
    private lateinit var ivMale: ImageView
    private lateinit var tvFemale: TextView
    private lateinit var layoutFemale: LinearLayout
    private lateinit var ivFemale: ImageView
    private lateinit var layoutScroll: ConstraintLayout

    private lateinit var mRvGenre: RecyclerView
    private lateinit var mRvMood: RecyclerView

    internal lateinit var mScroll: CustomScrollView
    /**
     * Keyboard detector built in findRefactorViews. onResume attaches it to mainView and onPause
     * detaches it, so it only runs while the fragment is in the foreground.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Kept so onDetach can remove from the activity content root the same instance that onAttach
     * added.
     */
    private var attachListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    //生成按钮
    private lateinit var mViewCreate: View
    private lateinit var mViewMask: View
    private lateinit var mTvSpend: TextView
    private lateinit var mIvIcon: ImageView
    private lateinit var ivShadowGenre: ImageView
    private lateinit var ivShadowMood: ImageView
    private lateinit var mainView: View

    //轮询任务Job
    private var pollingJob: Job? = null

    /**
     * Callback for uploadImage. onUploadSuccess receives the remote URL, which is also stored in
     * imageUrl.
     */
    interface UploadListener {
        fun onUploadSuccess(fileUrl: String?)
        fun onUploadFailed()
    }

    private fun openImagePicker() {
        // The request code must match the check in onActivityResult, or the picked image is
        // ignored.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 24597)
    }

    /**
     * Views must be bound before the recycler views and click listeners are set up, because those
     * steps read the lateinit view fields.
     */
    override fun initView() {
        super.initView()
        findRefactorViews()
        initGenreRecyclerView()
        initMoodRecyclerView()
        setupListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns RESULT_CANCELED and leaves the current image as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        //风格图生歌曲选择图片返回
        if (requestCode == 24597) {
            // The picked image's content URI, or null when the result carries no data.
            val imageUri = data?.data
            // Resolving and compressing the file is disk-heavy, so it runs on IO. The view reload
            // then switches back to Main.
            coroutineScope.launch {
                withContext(Dispatchers.IO) {
                    // This only leaves the IO block. The Main block below still calls reloadView
                    // with the image state unchanged.
                    if (context == null || imageUri == null) return@withContext
                    resolveImageUri(this@ImageFragment, imageUri)
                }
                withContext(Dispatchers.Main) {
                    reloadView(this@ImageFragment)
                }
            }
        }
    }

    /**
     * Turns a content URI into a file path and stores it in imagePath. It reads the image's size
     * and orientation, then swaps in a compressed JPEG when the image is larger than 1024 on a
     * side. It returns the final path, or the previous imagePath when the query yields no row.
     */
    internal fun resolveImagePath(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // use closes the cursor even when a step below throws.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // 图库图片
                imagePath = cursor.getString(columnIndex)
                // 如果上面方法拿不到路径
                if (imagePath.isNullOrEmpty()) {
                    // Used when the media store has no DATA value for this URI. MediaPathResolver
                    // derives a file from the URI instead.
                    imagePath = MediaPathResolver.resolveFile(context, uri)?.path
                }
                // Must run before compression. It reads the orientation from the original file,
                // which still has its EXIF tags.
                readImageBounds()
                //如果图片长或宽超过1024进行压缩并保存
                val compressName = System.currentTimeMillis().toString()
                // A file name based on the current time in milliseconds, so repeated picks write
                // to separate files.
                val compressPath = ProjectFileHelper.getFilePath(compressName, "jpg")
                // compressImage returns false for images no larger than 1024 on both sides or when
                // decoding fails. In that case imagePath keeps the original file.
                if (!imagePath.isNullOrEmpty() && compressImage(imagePath!!, compressPath)) {
                    imagePath = compressPath
                    //如果有旋转角度就把旋转角度给压缩后的文件
                    if (imageOrientation != 0) {
                        // Copies the original orientation tag onto the new JPEG so that viewers
                        // rotate it the same way as the source.
                        try {
                            val exif = ExifInterface(compressPath)
                            exif.setAttribute(
                                ExifInterface.TAG_ORIENTATION,
                                imageOrientation.toString()
                            )
                            exif.saveAttributes() // 保存更改到文件
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Either the compressed path, the original or fallback path, or whatever imagePath held
        // before.
        return imagePath

    }

    // 压缩图片方法：如果图片长或宽大于1024，压缩成 JPEG
    fun compressImage(inputFilePath: String, outputFilePath: String): Boolean {
        // Any decode or write error is caught and leads to a false result, so the caller keeps the
        // original file.
        try {
            // 1. 获取原始图片尺寸（长宽）
            val options = BitmapFactory.Options()
            // Reads only the header, so outWidth and outHeight are known without allocating
            // pixels. An unreadable file gives -1 for both, which falls into the no-compress
            // return.
            options.inJustDecodeBounds = true // 只读取图片的尺寸信息，不加载图片
            BitmapFactory.decodeFile(inputFilePath, options)
            val width = options.outWidth // 图片原始宽度
            val height = options.outHeight // 图片原始高度
            //长宽均小于1024不执行压缩
            if (width <= 1024 && height <= 1024) return false
            //根据长宽比算出最长边要压缩的比例
            val ratio = (if (width > height) width else height) / 1024f
            // 2. 加载图片并进行质量压缩，压缩后的图片保存在自定义大小的 Bitmap 中
            options.inJustDecodeBounds = false // 设置为加载图片
            // Subsampling with the truncated ratio cuts decode memory. The exact target size is
            // then set by createScaledBitmap below.
            options.inSampleSize = ratio.toInt() // 压缩图片的采样比例
            val bitmap = BitmapFactory.decodeFile(inputFilePath, options)
            // Worked example: a 4000x3000 image gives ratio 4000/1024 = 3.90625, inSampleSize 3,
            // and a result of 1024x768. The longest side lands on 1024 and the aspect ratio is
            // kept.
            val newWidth = (width / ratio).toInt()
            val newHeight = (height / ratio).toInt()
            // Scales from whatever size the subsampled decode produced to the exact computed size,
            // with filtering on.
            val compressedBitmapRatio =
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

            // 3. 将压缩后的 Bitmap 保存为 JPEG 格式，质量 85
            FileOutputStream(File(outputFilePath)).use { outputStream ->
                compressedBitmapRatio.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
            }
            // True means outputFilePath now holds a JPEG at quality 85 whose longest side is 1024.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception. The size-based early exit returns false earlier.
        return false
    }

    /**
     * Returns true only when every permission from sufficientPermissions is already granted.
     * Otherwise it starts an asynchronous request for groupPermissions and returns false at once.
     * The tap that called it therefore does nothing, and the user must tap again after granting.
     */
    private fun checkPermissions(): Boolean {
        val targetPermissions = PermissionConfig.groupPermissions()
        val noPermissions = PermissionConfig.sufficientPermissions()
        var isAllGranted = true
        // Stops at the first missing permission. One denial is enough to go into the request path.
        for (permission in noPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity!!, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                isAllGranted = false
                break
            }
        }
        if (isAllGranted) {
            NotificationManagerHelper.getInstance().onPermissionsGranted()
            return true
        } else {
            // The success callback only notifies NotificationManagerHelper. The error callback
            // shows the dialog that offers the settings page.
            PermissionRequester.requestPermissions(activity, targetPermissions)
                .subscribe({ NotificationManagerHelper.getInstance().onPermissionsGranted() }) {
                    showPermissionDialog(mActivity!!) // 显示权限设置对话框
                }
        }
        return false
    }

    /**
     * Modal dialog: it is not cancelable, and its key listener returns true for BACK, so the back
     * key is swallowed. The user must choose one of the two buttons.
     */
    private fun showPermissionDialog(context: Context) {
        AlertDialog.Builder(mActivity, R.style.CustomAlertDialogTheme)
            .setTitle("权限申请")
            .setMessage("权限申请")
            .setPositiveButton("go to setting") { dialog, _ ->
                ARouter.getInstance().build("/system/appDetail").navigation()
                dialog.dismiss()
                // Set after navigating away, so onResume knows the user may have changed
                // permissions and checks again.
                returnedFromSettings = true
            }
            .setNegativeButton("cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            .setCancelable(false)
            .show() // 显示对话框
    }

    /**
     * The view model is scoped to the activity, so this fragment shares showEmptyLive,
     * nextSongLive, pageTitleLive and the selected ids with other screens of the same activity. It
     * is set here, before the view observers in findRefactorViews use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedViewModel =
            ViewModelProvider(requireActivity()).get(
                MusicPlayViewModel::class.java
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Registered this early because the listener is tied to the activity content view, not to this
     * fragment's own view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerLayoutListener()
    }

    /**
     * After this call the MainScope is cancelled for good. Launches on it from a destroyed
     * fragment do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
    }

    /**
     * Detaches the listener added in registerLayoutListener from the same content root.
     */
    override fun onDetach() {
        super.onDetach()
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(attachListener)
    }

    /**
     * Pairs with the add in onResume, so each resume adds the listener once and each pause removes
     * it.
     */
    override fun onPause() {
        super.onPause()
        mainView.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
    }

    /**
     * Binds all view fields, then wires the observers that depend on the view lifecycle owner, and
     * builds the keyboard detector that onResume attaches.
     */
    private fun findRefactorViews() {
        // If the content view is null, every lateinit view stays unset, and later access to any of
        // them throws.
        mContentView?.let { contentView ->
            mRvGenre = contentView.findViewById(R.id.rvGenre)
            mRvMood = contentView.findViewById(R.id.rvMood)
            mViewCreate = contentView.findViewById(R.id.viewCreate)
            mTvSpend = contentView.findViewById(R.id.tvCreditSpend)
            mIvIcon = contentView.findViewById(R.id.ivCreate)
            mViewMask = contentView.findViewById(R.id.viewMask)
            mScroll = contentView.findViewById(R.id.scroll)
            ivPhoto = contentView.findViewById(R.id.ivPhoto)
            ivDelete = contentView.findViewById(R.id.ivDelete)
            ivRechoose = contentView.findViewById(R.id.ivRechoose)
            layoutUpload = contentView.findViewById(R.id.layoutUpload)
            layoutShow = contentView.findViewById(R.id.layoutShow)

            ivSwitch = contentView.findViewById(R.id.ivSwitch)

            editStyle = contentView.findViewById(R.id.editStyle)
            tvTagLength = contentView.findViewById(R.id.tvTagNum)

            //收起展开列表视图
            bgAdvance = contentView.findViewById(R.id.bgAdvance)
            ivAdvanceArrow = contentView.findViewById(R.id.ivAdvanceArrow)
            bgVocal = contentView.findViewById(R.id.bgVocal)
            tvVocalTitle = contentView.findViewById(R.id.tvVocalTitle)
            layoutSex = contentView.findViewById(R.id.layoutSex)
            layoutRandom = contentView.findViewById(R.id.layoutRandom)
            layoutMale = contentView.findViewById(R.id.layoutMale)
            layoutFemale = contentView.findViewById(R.id.layoutFemale)
            layoutScroll = contentView.findViewById(R.id.layoutScroll)
            tvRandom = contentView.findViewById(R.id.tvRandom)
            tvMale = contentView.findViewById(R.id.tvMale)
            tvFemale = contentView.findViewById(R.id.tvFemale)
            ivAdvanceSex = contentView.findViewById(R.id.ivAdvanceSex)
            ivRandom = contentView.findViewById(R.id.ivRandom)
            ivMale = contentView.findViewById(R.id.ivMale)
            ivFemale = contentView.findViewById(R.id.ivFemale)

            ivShadowGenre = contentView.findViewById(R.id.ivShadowGenre)
            ivShadowMood = contentView.findViewById(R.id.ivShadowMood)
            mainView = contentView.findViewById(R.id.mainView)

            // Registers the style field with the custom scroll view.
            mScroll.addEditText(editStyle)
        }

        // Refreshes the credit cost label whenever showEmptyLive emits, whatever value it carries.
        sharedViewModel?.showEmptyLive?.observe(viewLifecycleOwner) {
            mTvSpend.text = BillingManager.getRightCountModel3().toString()
        }

        // Each song posted to nextSongLive overwrites the image, style text and vocal settings on
        // this form.
        sharedViewModel?.nextSongLive?.observe(viewLifecycleOwner) { songInfo -> fillFromSong(songInfo) }

        // 根据可见区域高度变化判断软键盘显示或隐藏
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Visible height seen on the previous layout pass. A value of 0 means there is no
            // baseline yet, so the first pass only records a height.
            var lastHeight = 0

            override fun onGlobalLayout() {
                val rect = Rect()
                mainView.getWindowVisibleDisplayFrame(rect)
                val visibleHeight = rect.bottom - rect.top
                // A change of 100 px or less counts as noise. Example: a drop from 2000 to 1200 px
                // means the keyboard opened, and a rise back to 2000 means it closed.
                if (lastHeight > 0) {
                    if (lastHeight - visibleHeight > 100) {
                        Log.d("Keyboard", "Keyboard is shown")
                    } else if (visibleHeight - lastHeight > 100) {
                        Log.d("Keyboard", "Keyboard is hidden")
                        // Dropping focus when the keyboard hides keeps the cursor from staying in
                        // the style field.
                        editStyle.clearFocus()
                    }
                }
                lastHeight = visibleHeight
            }
        }
    }

    /**
     * Prefills the form from a SongInfo. It uses the song's remote image as both imagePath and
     * imageUrl, so the preview loads it through Glide and a later create tap goes straight to the
     * safety check with no upload.
     */
    private fun fillFromSong(songInfo: SongInfo) {
        //底部Image
        val image2SongUrl = songInfo.image2SongUrl
        // Falls back to the large cover when the song has no image2SongUrl, whether that value is
        // null or empty.
        if (image2SongUrl.isNullOrEmpty()) {
            imageUrl = songInfo.coverLarge
            imagePath = imageUrl
        } else {
            imageUrl = songInfo.image2SongUrl
            imagePath = imageUrl
        }
        refreshImagePreview()

        //底部风格文字
        val tags = songInfo.tags
        editStyle.setText(tags ?: "")    //使用 setText() 方法设置文本内容，而不是 text 属性

        //底部vocal
        vocalOn = !songInfo.makeInstrumental
        // The song's gender type goes straight into vocalType, so 1 and 2 select male or female
        // and any other value shows random.
        vocalType = songInfo.genderType
        updateSwitchIcon()
        // Collapses the vocal panel, which makes ivAdvanceSex show a summary icon of the values
        // just set.
        setVocalVisible(false)
    }

    //<editor-fold desc="Region:图片区域">

    /**
     * 选择图片后读取其长宽与旋转角度
     */
    private fun readImageBounds() {
        // Returns without doing anything when no image is chosen, so the size and orientation
        // fields keep their previous values.
        if (imagePath.isNullOrEmpty()) return
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // Header-only decode into options. outWidth and outHeight are swapped below when the EXIF
        // tag says the image is rotated.
        BitmapFactory.decodeFile(imagePath, options)
        try {
            // An unreadable EXIF block throws an IOException. That leaves imageWidth, imageHeight
            // and imageOrientation unchanged.
            val exif = ExifInterface(imagePath!!)
            imageOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // 根据旋转方向调整宽高
            when (imageOrientation) {
                // Worked example: a 4000x3000 file tagged ROTATE_90 is stored as imageWidth 3000
                // and imageHeight 4000, which is how it appears when shown upright.
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 -> {
                    imageWidth = options.outHeight
                    imageHeight = options.outWidth
                }

                else -> {
                    imageWidth = options.outWidth
                    imageHeight = options.outHeight
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Syncs the create mask with pageTitleLive and switches between the upload placeholder and the
     * preview. It is called after picks, deletes, song prefill, form reset and every pageTitleLive
     * change.
     */
    internal fun refreshImagePreview() {
        // The mask stays visible while pageTitleLive holds a value, independent of which image is
        // shown.
        val isGeneratingVideo = !sharedViewModel?.pageTitleLive?.value.isNullOrEmpty()
        if (isGeneratingVideo) {
            mViewMask.visibility = View.VISIBLE
        } else {
            mViewMask.visibility = View.GONE
        }

        // With no image, the preview is made INVISIBLE rather than GONE, so it keeps its size for
        // the next fit calculation.
        if (imagePath.isNullOrEmpty()) {
            layoutUpload.visibility = View.VISIBLE
            layoutShow.visibility = View.INVISIBLE
        } else {
            layoutUpload.visibility = View.GONE
            layoutShow.visibility = View.VISIBLE
            // Remote images from fillFromSong are handed to Glide with no resizing of ivPhoto.
            if (imagePath!!.startsWith("http")) {
                // 网络图片，使用 Glide 加载
                Glide.with(this)
                    .load(imagePath)
                    .into(ivPhoto)
            } else {
                // 本地图片，读取其长宽
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)
                // These locals shadow the fields of the same name and hold the raw file size,
                // without any EXIF rotation swap.
                val imageWidth = options.outWidth
                val imageHeight = options.outHeight
                // 获取容器的长宽
                val containerWidth = layoutShow.width
                val containerHeight = layoutShow.height
                // 等比例扩充图片
                val scaleSize = SizeUtils.scaleToFit(
                    Size(imageWidth, imageHeight),
                    Size(containerWidth, containerHeight)
                )
                // 设置ivPhoto的长宽
                val layoutParams = ivPhoto.layoutParams
                // scaleToFit must return a size here; a null result throws. The resulting size
                // becomes ivPhoto's layout size before Glide loads into it.
                layoutParams.width = scaleSize!!.width
                layoutParams.height = scaleSize.height
                // 使用 Glide 加载图片
                Glide.with(this)
                    .load(imagePath)
                    .into(ivPhoto)
            }
        }
    }

    /**
     * Uploads the local file at imagePath. When imagePath is empty, nothing is uploaded and the
     * listener is never called.
     */
    internal fun uploadImage(listener: UploadListener?) {
        if (!imagePath.isNullOrEmpty()) {
            // The last path segment, for example "1700.jpg" for a compressed file, goes into the
            // upload object name.
            val fileName = File(imagePath!!).name
            uploadFile(imagePath!!, fileName, object : MusicPlayActivity.IFileUploadListener {
                override fun onSuccess(localPath: String?, fileUrl: String?) {
                    // Storing the URL lets a later submission skip the upload and lets
                    // checkImageSafety read imageUrl.
                    imageUrl = fileUrl
                    listener?.onUploadSuccess(imageUrl)
                }

                override fun onError(localPath: String?, errorCode: Int, errorMsg: String?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        listener?.onUploadSuccess(imageUrl)
                    }
                }

                override fun onProgress(localPath: String?, progress: Int) {

                }
            })
        }
    }

    /**
     * Builds a resumable upload for the local file and hands it to UploadDispatcher. The listener
     * callbacks reach the caller through UploadListenerAdapter.
     */
    private fun uploadFile(filePath: String, fileName: String, iFileUploadListener: MusicPlayActivity.IFileUploadListener) {
        val uploadFileEntity = UploadFileEntity.Builder()
            .setLocalFilePath(filePath)
            .setResumable(true)
            .setFileName(RouteManagerApi.getZoneCode())
            .setSceneType(305)
            .setUploadListener(UploadListenerAdapter(iFileUploadListener)).build()
        // The object name is "id_" followed by the file name and the current time in milliseconds.
        // For example, "a.jpg" becomes "id_a.jpg" with the millisecond digits appended.
        UploadDispatcher.checkNameThenUpload("id_$fileName${System.currentTimeMillis()}", uploadFileEntity)
    }
    //</editor-fold>

    //<editor-fold desc="Region:Genre&Mood区域">
    private fun initGenreRecyclerView() {
        // The edge shadow is forced on while the list moves. Once scrolling stops,
        // updateShadowVisibility decides whether it stays.
        mRvGenre.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        updateShadowVisibility(mRvGenre, ivShadowGenre)
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        ivShadowGenre.visibility = View.VISIBLE
                    }
                }
            }
        })

        // The adapter is built only once. If initView runs again, the item decoration and click
        // handler are not added a second time.
        if (genreAdapter == null) {
            genreAdapter = GenreAdapterFroLyric()
            // Leaves out the last catalog genre. EditCatalog.genres must hold at least one entry,
            // or subList(0, -1) throws.
            genreAdapter!!.setNewData(EditCatalog.genres.subList(0, EditCatalog.genres.size - 1))
            // Spacing: no left gap on the first item, 8 dp between items, and an extra 16 dp after
            // the last one.
            mRvGenre.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemPosition = parent.getChildAdapterPosition(view)
                    if (itemPosition == 0) {
                        outRect.left = DensityUtils.dp2px(0)
                    } else {
                        outRect.left = DensityUtils.dp2px(8)
                    }
                    if (itemPosition == genreAdapter!!.data.size - 1) {
                        outRect.right = DensityUtils.dp2px(16) // 给最后一个项目添加边距
                    }
                }
            })
            mRvGenre.adapter = genreAdapter
            // A tap flashes the tag's highlight for 200 ms and appends the genre name to the style
            // field.
            genreAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                genreTagRunnables[position]?.let { view.removeCallbacks(it) }
                val bgView: View = view.findViewById(R.id.mainView)
                // Shows the chosen-tag background right away. The runnable below restores the
                // normal background.
                bgView.setBackgroundResource(R.drawable.shape_bg_tag_view_choose_show)
                // Each position keeps one pending runnable. A quick second tap cancels the earlier
                // revert, so the highlight lasts 200 ms after the last tap.
                val tagRunnable = Runnable {
                    bgView.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    genreTagRunnables.remove(position)
                }
                genreTagRunnables[position] = tagRunnable
                view.postDelayed(tagRunnable, 200)
                // Example: a field holding "Pop" plus a tap on "Rock" gives "Pop,Rock". A blank
                // field just gets "Rock". The 100-character watcher still applies and may undo an
                // append that goes too long.
                val styleText = editStyle.text.trim().toString()
                if (styleText.isEmpty()) {
                    editStyle.setText(genreAdapter?.data?.get(position)?.typeName)
                } else {
                    editStyle.setText(editStyle.text.toString() + "," + genreAdapter?.data?.get(position)?.typeName)
                }
                // Moves the cursor to the end of the text that was just set.
                editStyle.setSelection(editStyle.length())
                // Falls back to "Random" when the item or its name is null.
                val genreCode = genreAdapter?.data?.get(position)?.typeName ?: "Random"
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "genre", "genre" to genreCode))
            }
        }
    }

    /**
     * These maps are initialized with the instance, before initView runs, even though they are
     * declared after the genre setup that uses them.
     */
    private val genreTagRunnables = mutableMapOf<Int, Runnable>()
    private val moodTagRunnables = mutableMapOf<Int, Runnable>()
    private fun initMoodRecyclerView() {
        mRvMood.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        updateShadowVisibility(mRvMood, ivShadowMood)
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        ivShadowMood.visibility = View.VISIBLE
                    }
                }
            }
        })

        if (moodAdapter == null) {
            moodAdapter = MoodAdapter()
            // Unlike genres, every mood from the catalog is shown.
            moodAdapter!!.setNewData(EditCatalog.moods)
            mRvMood.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemPosition = parent.getChildAdapterPosition(view)
                    if (itemPosition == 0) {
                        outRect.left = DensityUtils.dp2px(0)
                    } else {
                        outRect.left = DensityUtils.dp2px(8)
                    }
                    if (itemPosition == moodAdapter!!.data.size - 1) {
                        outRect.right = DensityUtils.dp2px(16) // 给最后一个项目添加边距
                    }
                }
            })
            mRvMood.adapter = moodAdapter
            // Same flash-and-append behavior as the genre list, but it appends the mood name. The
            // event reuses the "genre" key for the mood value.
            moodAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                moodTagRunnables[position]?.let { view.removeCallbacks(it) }
                val bgView: View = view.findViewById(R.id.mainView)
                bgView.setBackgroundResource(R.drawable.shape_bg_tag_view_choose_show)
                val tagRunnable = Runnable {
                    bgView.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    moodTagRunnables.remove(position)
                }
                moodTagRunnables[position] = tagRunnable
                view.postDelayed(tagRunnable, 200)
                val styleText = editStyle.text.trim().toString()
                if (styleText.isEmpty()) {
                    editStyle.setText(moodAdapter?.data?.get(position)?.name)
                } else {
                    editStyle.setText(editStyle.text.toString() + "," + moodAdapter?.data?.get(position)?.name)
                }
                editStyle.setSelection(editStyle.length())
                val moodCode = moodAdapter?.data?.get(position)?.name ?: "Random"
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "mood", "genre" to moodCode))
            }
        }
    }

    /**
     * 隐藏软键盘，并且清除编辑框的焦点
     */
    private fun hideKeyboard() {
        // mActivity must be non-null here, or the cast throws. The keyboard is hidden using this
        // fragment's window token.
        val inputMethodManager = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
        editStyle.clearFocus() // clear focus from the edit text
    }

    /**
     * Sets the switch icon from vocalOn, then repaints the three gender buttons to match.
     */
    private fun updateSwitchIcon() {
        if (vocalOn) {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_on)
        } else {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_off)
        }
        // Keeps the button colors in step with the switch, so a vocal-off state always shows them
        // dimmed.
        updateVocalButtons()
    }

    /**
     * Vocal on: the buttons are white and the one for vocalType has the chosen background. Vocal
     * off: all are dimmed and unchosen, and vocalType keeps its value for when vocals are turned
     * back on.
     */
    private fun updateVocalButtons() {
        if (vocalOn) {
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))

            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female)

            // Any value other than 1 or 2 highlights the random button.
            when (vocalType) {
                1 -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                }

                2 -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                }

                else -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                }
            }
        } else {
            // Dimmed colors and off icons show that the gender choice is ignored while vocals are
            // off.
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))

            layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)

            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random_off)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male_off)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female_off)
        }
    }

    /**
     * Hides the edge shadow only when the first adapter item is visible and its decorated bounds
     * fit fully within the list width. In every other case the shadow is shown.
     */
    fun updateShadowVisibility(recyclerView: RecyclerView, ivShadow: ImageView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // When the list has scrolled past item 0, there is hidden content, so this falls through
        // to VISIBLE.
        if (firstVisibleItemPosition == 0) {
            // The layout manager's first attached child, checked when item 0 is the first visible
            // position.
            val firstVisibleView: View? = layoutManager.getChildAt(0)
            if (firstVisibleView != null) {
                val firstItemLeft = layoutManager.getDecoratedLeft(firstVisibleView)
                val recyclerViewWidth = recyclerView.width
                // Worked example: with a width of 360, left 0 and right 340 give GONE, while a
                // right edge of 400 gives VISIBLE.
                ivShadow.visibility =
                    if (firstItemLeft >= 0 && layoutManager.getDecoratedRight(firstVisibleView) <= recyclerViewWidth) View.GONE else View.VISIBLE
                return
            }
        }
        // Also reached when no child is attached.
        ivShadow.visibility = View.VISIBLE
    }


    //</editor-fold>

    //<editor-fold desc="Region:Generate生成核心区域">
    /**
     * 注册全局布局监听器
     */
    private fun registerLayoutListener() {
        // requireActivity means this may only run while attached, which is why it is called from
        // onAttach.
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        attachListener = KeyboardVisibilityListener(rootView, this)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(attachListener)
    }

    /**
     * Refreshes the credit cost label on every resume, handles a return from the settings page,
     * and re-attaches the keyboard listener removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        mTvSpend.text = BillingManager.getRightCountModel3().toString()
        // The flag is cleared before checking, so one trip to settings triggers only one recheck.
        if (returnedFromSettings) {
            returnedFromSettings = false
            checkPermissions()
        }
        // layoutListener is built in findRefactorViews, so the view must already be bound here.
        mainView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Wires the form controls, the length limit on the style field and the throttled create
     * button. It also refreshes the preview whenever pageTitleLive changes.
     */
    private fun setupListeners() {
        layoutScroll.setOnClickListener {
            hideKeyboard()
        }
        // Limits the style text to 100 characters and keeps the "n/100" counter up to date.
        editStyle.addTextChangedListener(object : TextWatcher {
            // Text before the current edit, restored when an edit would go past 100 characters.
            private var previousText = ""
            // Set while this watcher calls setText itself. The nested callbacks that causes must
            // not overwrite previousText or check the length again.
            private var isUpdating = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // During a self-made setText, the snapshot of the text before the rejected edit is
                // kept.
                if (!isUpdating) {
                    previousText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // s is null-checked here because the method takes a nullable Editable.
                if (isUpdating || s == null) return
                isUpdating = true
                try {
                    // Example: pasting enough text to reach 120 characters restores the earlier
                    // text, moves the cursor to its end and shows a toast.
                    if (s.toString().length > 100) {
                        editStyle.setText(previousText)
                        editStyle.setSelection(previousText.length)
                        ToastUtil.show(getString(R.string.rythmix_str_style_text_limit))
                        val styleNumText = previousText.length.toString() + "/100"
                        val styleNumSpan = SpannableString(styleNumText) //创建 spannableString
                        // Colors only the count digits. For a 42-character text, "42/100" gets the
                        // span over indices 0 to 2.
                        styleNumSpan.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mmz_color_white)),
                            0,
                            previousText.length.toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvTagLength.setText(styleNumSpan)
                        // The finally block still clears isUpdating after this return.
                        return
                    } else {
                        // The counter also refreshes on programmatic sets, such as "0/100" after
                        // resetForm clears the field.
                        val styleNumText = s.toString().length.toString() + "/100"
                        val styleNumSpan = SpannableString(styleNumText) //创建 spannableString
                        styleNumSpan.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mmz_color_white)),
                            0,
                            s.toString().length.toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvTagLength.text = styleNumSpan
                    }
                } finally {
                    // Clearing isUpdating in finally means that an exception cannot leave the
                    // watcher stuck ignoring every later edit.
                    isUpdating = false
                }
            }
        })

        // The picker opens only when permissions are already held. A first tap that starts the
        // request does not open it.
        layoutUpload.setOnClickListener {
            if (!checkPermissions()) return@setOnClickListener
            openImagePicker()
        }
        ivSwitch?.setOnClickListener {
            vocalOn = !vocalOn
            updateSwitchIcon()
        }
        // Any gender tap changes only vocalType. It does not turn vocals on if they are off.
        layoutMale.setOnClickListener {
            vocalType = 1
            updateVocalButtons()
        }
        layoutFemale.setOnClickListener {
            vocalType = 2
            updateVocalButtons()
        }
        layoutRandom.setOnClickListener {
            vocalType = 0
            updateVocalButtons()
        }
        // Toggles the vocal panel based on whether bgVocal is currently shown.
        bgAdvance.setOnClickListener {
            setVocalVisible(!bgVocal.isViewVisible())
        }
        // The keyboard is hidden before vocals are toggled and the switch and buttons are
        // repainted.
        ivSwitch?.setOnClickListener {
            hideKeyboard()
            vocalOn = !vocalOn
            updateSwitchIcon()
        }
        // Clears only the local path. imageUrl stays set, so the create button still requires a
        // new image through its empty-path check.
        ivDelete.setOnClickListener {
            imagePath = ""
            refreshImagePreview()
        }

        // Re-picking goes through the same permission gate as the upload area.
        ivRechoose.setOnClickListener {
            if (!checkPermissions()) return@setOnClickListener
            openImagePicker()
        }

        // Throttled handler for mViewCreate. It checks the guards, records analytics, shows
        // loading, then either uploads the image or moves on to the safety check.
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> {
            // The mask is shown by showLoading and while pageTitleLive is non-empty. Either state
            // blocks a second submission.
            if (mViewMask.isViewVisible()) return@RxClickAction
            // Read again at tap time, because the observer may not have refreshed the mask yet.
            val isGeneratingVideo = !sharedViewModel?.pageTitleLive?.value.isNullOrEmpty()
            if (isGeneratingVideo) return@RxClickAction
            // Shows a toast and does nothing else when no image is chosen.
            if (imagePath.isNullOrEmpty()) {
                ToastUtil.show(getString(R.string.rythmix_str_image_empty))
                return@RxClickAction
            }
            //检查当前选中的Genre
            var genreCode = genreAdapter?.data?.filter { it.isSelect }
            // The first selected genre's typeName, or "" when none is selected or the adapter is
            // null. Only the reporting call uses it; submitCreateSong takes the style text
            // instead.
            val genre = if (genreCode != null && genreCode.isNotEmpty()) genreCode[0].typeName else ""
            if (!firstSelection) vocalOn = true

            //使用Sp缓存是否创作过歌曲
            val credit = Ref.IntRef()
            // Set on every accepted tap, before any network call succeeds.
            SubscribePreferences.setBoolean("HAS_CREATE_SONG", true)
            // Runs the report on the MainScope, so it is cancelled if the fragment is destroyed.
            coroutineScope.launch(Dispatchers.IO) {
                reportCreateSong(credit, genre, this@ImageFragment)
            }
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "create_song"))

            // Shows the mask, which blocks further taps through the first guard until hideLoading
            // runs on a failure, rejection or success.
            showLoading()
            if (!imageUrl.isNullOrEmpty()) {
                // imageUrl 不是空字符串，触发黄暴检测逻辑
                checkImageSafety()
            } else {
                // imageUrl 是空字符串，触发上传图片逻辑
                lifecycleScope.launch(Dispatchers.IO) {
                    uploadImage(this@ImageFragment)
                }
            }
        }, mViewCreate)

        // Keeps the mask in step with pageTitleLive for as long as the view exists.
        sharedViewModel?.pageTitleLive?.observe(viewLifecycleOwner) { refreshImagePreview() }
    }

    /**
     * Hides the cost label, shows the mask and shows a loading animation on the create icon.
     */
    override fun showLoading() {
        mTvSpend.visibility = View.GONE
        mViewMask.visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.icon_loading_dark).into(mIvIcon)
    }

    /**
     * Restores the cost label, removes the mask and shows the credit logo again.
     */
    override fun hideLoading() {
        mTvSpend.visibility = View.VISIBLE
        mViewMask.visibility = View.GONE
        Glide.with(this).load(R.drawable.icon_credit_logo).into(mIvIcon)
    }

    /**
     * 获取积分数额不足时的基础资费
     */
    private fun fetchCreditGoods() {
        // Loads the goods list off the main thread and delivers it on the main thread. Both
        // outcomes clear the loading state. Only a successful, non-empty list replaces
        // BillingManager's goods and updates the cost label.
        BillingErrorTransformer.queryGoods().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GoodsModelResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(it: GoodsModelResponse) {
                    mViewMask.visibility = View.GONE
                    hideLoading()
                    if (it.success && it.data.size > 0) {
                        BillingManager.instance.setGoodModels(it.data)
                        mTvSpend.text = BillingManager.getRightCountModel3().toString()
                    }
                }

                override fun onError(e: Throwable) {
                    mViewMask.visibility = View.GONE
                    hideLoading()
                }
            })
    }

    //</editor-fold>

    //<editor-fold desc="Region:Style静态方法区域">
    private fun setVocalVisible(show: Boolean) {
        // When expanded, the full vocal controls are shown and the summary icon is hidden. When
        // collapsed, they are hidden and the summary icon is shown.
        if (show) {
            bgVocal.visibility = View.VISIBLE
            tvVocalTitle.visibility = View.VISIBLE
            ivSwitch?.visibility = View.VISIBLE
            layoutSex.visibility = View.VISIBLE
            ivAdvanceArrow.setImageResource(R.drawable.edit_icon_arrow_down)
            ivAdvanceSex.visibility = View.GONE
        } else {
            bgVocal.visibility = View.GONE
            tvVocalTitle.visibility = View.GONE
            ivSwitch?.visibility = View.GONE
            layoutSex.visibility = View.GONE
            ivAdvanceArrow.setImageResource(R.drawable.edit_icon_arrow_right_gray)
            ivAdvanceSex.visibility = View.VISIBLE
            // The collapsed icon shows the gender choice only while vocals are on, and otherwise a
            // vocal-off icon.
            if (vocalOn) {
                when (vocalType) {
                    1 -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_male_round)
                    }

                    2 -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_female_round)
                    }

                    else -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_random_round)
                    }
                }
            } else {
                ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_off_round)
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Region:GenerateLyric核心区域">
    internal fun checkImageSafety() {
        // Submits imageUrl for machine review, then starts polling with the task id it gets back.
        // Any failure along the way clears the loading state.
        Log.d("ssssss", "开始黄暴检测")
        // imageUrl must be non-null here. The create button calls this only when it is non-empty.
        val img = imageUrl!!

        // 使用 Single 包装网络请求
        val submitSafetyCheckSingle = SongApiRepository.submitMachineReview(listOf(img))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The result arrives on the main thread, so the UI calls below are allowed here.
        submitSafetyCheckSingle.subscribe({ response: MachineReviewResponse ->
            if (response.success) {
                val taskId = response.data?.taskId
                // A successful response with no task id ends the flow the same way as a failure.
                if (!taskId.isNullOrEmpty()) {
                    Log.d("ssssss", "返回taskid：$taskId")
                    startReviewPolling(taskId)
                } else {
                    hideLoading()
                }
            } else {
                hideLoading()
            }
        }) { throwable: Throwable ->
            throwable.printStackTrace()
            hideLoading()
        }.isDisposed
    }

    /**
     * Starts the repeating review query for a task id. A call made while a poll is already running
     * returns at once, so only one loop runs at a time.
     */
    private fun startReviewPolling(taskId: String) {
        if (pollingJob?.isActive == true) return
        pollingJob?.cancel()
        // The first query runs at once, then every 10 s. Only reviewState "1" or "2" cancels the
        // loop. Any other state, an unsuccessful response or an error keeps it polling. The scope
        // is tied to the fragment lifecycle.
        pollingJob = lifecycleScope.launch(Dispatchers.IO) {
            // pollReviewResult only starts a request and does not wait for it. The ten-second gap
            // is measured between starts, not after each response.
            while (isActive) {
                pollReviewResult(taskId)
                delay(10000)
            }
        }
    }

    /**
     * Runs one review-status query. "1" stops polling and submits the song. "2" stops polling,
     * clears loading and shows a rejection toast.
     */
    private fun pollReviewResult(businessId: String) {
        Log.d("ssssss", "图片检测轮训")
        val queryReviewResultSingle = SongApiRepository.queryMachineReviewResult(businessId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Callbacks run on the main thread, so hideLoading and the toast are allowed here.
        queryReviewResultSingle.subscribe({ response: MachineReviewResultResponse ->
            if (response.success) {
                if ("1" == response.data?.reviewState) {
                    Log.d("ssssss", "图片检测成功")
                    // Cancelled before submitting, so later loop passes do not send more queries.
                    pollingJob?.cancel()
                    submitCreateSong()
                } else if ("2" == response.data?.reviewState) {
                    Log.d("ssssss", "图片检测失败")
                    // 黄暴检测失败
                    pollingJob?.cancel()
                    hideLoading()
                    ToastUtil.showMessage("上传图片不合法")
                }
            }
        }) { t: Throwable -> t.printStackTrace() }.isDisposed
    }

    /**
     * Sends the song request, handles success or each failure code, then chains a credit query.
     * Its result is applied by updateCredits.
     */
    private fun submitCreateSong() {
        // The whole style field, including appended genre and mood tags, is sent as the genre
        // string.
        val genreStr = editStyle.text.toString()
        val commodityCode = BillingManager.getCommodityCodeModel3()
        // Job type 2 is used when BillingManager has no commodity code, and 4 otherwise.
        val job = if (commodityCode.isNullOrEmpty()) 2 else 4
        // imageUrl must be non-null. Only a successful upload or a prefilled URL leads here.
        val songSingle =
            SongApiRepository.submitSongFromImage(
                job, imageUrl!!, vocalOn, genreStr, styleCode, LocaleUtils.getAppLanguage(),
                BillingManager.isPurchased(), vocalType
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // 然后在主线程中，显示Loading和提示，并更新VIP或积分
        val uiUpdateAndMoreApiCalls = songSingle.flatMap<BillingCreditQueryDeviceResponse> { response: TaskResponse ->
            if (response.success) {
                // Copies the current set before adding, so the value held in selectedIdsLive is
                // not changed in place.
                val selectedIds: MutableSet<String> = sharedViewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf()
                selectedIds.add(response.data!!.businessId)
                sharedViewModel?.postSelectedIds(selectedIds)
                // The new task's business id is posted through postTitle, and loading is marked
                // true on the shared view model.
                sharedViewModel?.postTitle(response.data?.businessId)
                sharedViewModel?.postLoading(true)
                hideLoading()
                lifecycleScope.launch(Dispatchers.IO) {
                    checkNotificationCoroutine(this@ImageFragment)
                }
                // 埋点上报
                EventHelper.logEvent(
                    "Rythmix_CreateSong_Start", hashMapOf(
                        "type" to "image",
                        "genre" to genreStr,
                        "credit" to BillingManager.getRightCountModel3().toString(),
                        "vocal" to getVocalParam(),
                        "bussiness_id" to response.data!!.businessId
                    )
                )

                // Runs before the chained credit query, so the form is empty again while credits
                // refresh.
                resetForm()
                // Only the success path reaches the real credit query.
                return@flatMap BillingErrorTransformer.queryCreditDevice()
            } else {
                Log.d("ssssss", "歌曲制作提交失败")
                // Every failure code clears the create loading state before its own handling.
                hideLoading()
                // 11302000 shows the job-twice toast. 1006107 refreshes the goods list and shows
                // the server message. 10902006 routes by trial and purchase state. Other codes
                // only show the server message, if there is one.
                if (response.code == 11302000) {
                    ToastUtil.show(getString(R.string.rythmix_str_job_twice))
                } else if (response.code == 1006107) {
                    // 获取积分基础资费
                    fetchCreditGoods()
                    response.message?.let { ToastUtil.showMessage(it) }
                } else if (response.code == 10902006) {
                    // 跳转订阅页面
                    if (BillingManager.hasFreeTrial()) {
                        // With a free trial available, FROM_IMAGE is posted through postVolume.
                        sharedViewModel?.postVolume(BasePaymentActivity.FROM_IMAGE)
                    } else if (BillingManager.isPurchased()) {
                        // With a purchase already made, FROM_IMAGE is posted through
                        // postPlaybackState.
                        sharedViewModel?.postPlaybackState(BasePaymentActivity.FROM_IMAGE)
                    } else {
                        // Otherwise opens the subscription screen, tagged with FROM_IMAGE and
                        // CLEAR_TOP.
                        ARouter.getInstance().build("/subscription/home")
                            .withInt("from", BasePaymentActivity.FROM_IMAGE)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation()
                    }
                } else {
                    response.message?.let { ToastUtil.showMessage(it) }
                }
                // A default response is passed on so the chain still completes. The subscriber
                // below acts only when success is set and data is non-empty.
                return@flatMap Single.just(BillingCreditQueryDeviceResponse())
            }
        }.observeOn(AndroidSchedulers.mainThread())

        // 获取积分更新后在进行UI刷新
        uiUpdateAndMoreApiCalls.subscribe({ billingResponse ->
            if (billingResponse.success && !billingResponse.data.isEmpty()) {
                // Credit updates run on the MainScope off the main thread and are dropped if the
                // fragment is destroyed.
                coroutineScope.launch(Dispatchers.IO) {
                    updateCredits(billingResponse, this@ImageFragment)
                }
            }
        }) { throwable ->
            throwable.printStackTrace()
            hideLoading()
        }.isDisposed
    }

    /**
     * Restores vocal on with random gender, clears styleCode, both image fields and the style
     * text, then refreshes the preview. The next create must pick and upload a new image.
     */
    private fun resetForm() {
        vocalOn = true
        vocalType = 0
        updateSwitchIcon()
        styleCode = null
        imagePath = ""
        imageUrl = ""
        // Triggers the length watcher, which sets the counter to "0/100".
        editStyle.setText("")
        // With imagePath empty, this shows the upload placeholder again.
        refreshImagePreview()
    }

    /**
     * Maps the vocal state to the analytics value: "off" when vocals are off, otherwise "on_male"
     * for 1, "on_femal" for 2 and "on_random" for anything else.
     */
    internal fun getVocalParam(): String {
        if (vocalOn) {
            return when (vocalType) {
                1 -> "on_male"
                2 -> "on_femal"
                else -> "on_random"
            }
        }
        return "off"
    }

    //</editor-fold>
}
