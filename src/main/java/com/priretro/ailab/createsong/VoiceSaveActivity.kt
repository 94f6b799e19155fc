/*
 * Takes a name for a cloned voice and submits the source recording and the generated voice, both
 * read from the launching intent, as one asset task request. The request runs on the IO scheduler
 * and its result is handled on the main thread. On success, the server's entry for the voice is
 * found by relationCode. Its file id, the name and the cover are broadcast locally, and then the
 * screen closes. The subscription goes into disposables from the base activity.
 */
package com.priretro.ailab.createsong

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.media2.ToastUtil
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.facade.annotation.Route
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.AssetTasksTarnsReqItem
import com.valmenix.zoo.base.model.CustomVoiceResultData
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import statusbar.StatusBarHelper

/**
 * Saves a cloned voice: the recording (extra_asset_source_audio) and the generated voice
 * (extra_asset_generate_audio_voice) go to the asset list under the name the user gives, and the
 * AI cover page is told through "custom_voice_save_result_action".
 */
@Route(path = "/editor/createMusicSave")
class VoiceSaveActivity : BaseActivity<BaseViewModel>() {

    private lateinit var etName: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupWindow(window)
        setContentView(R.layout.activity_voice_save)
        etName = findViewById(R.id.etName)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSave).setOnClickListener { save() }
    }

    private fun save() {
        // The extras are read only when Save is tapped; a missing or wrongly typed extra becomes
        // null through as? and ends with an error toast.
        val source = intent.getSerializableExtra("extra_asset_source_audio") as? AssetTasksTarnsReqItem
        val voice = intent.getSerializableExtra("extra_asset_generate_audio_voice") as? AssetTasksTarnsReqItem
        if (source == null || voice == null) {
            ToastUtil.show(getString(R.string.rythmix_toast_unknow_error))
            return
        }
        // Empty or whitespace-only input falls back to the default voice name.
        val name = etName.text.toString().trim().ifEmpty { getString(R.string.screens_voice_default_name) }
        // The title is set on the voice item before the request, so the submitted item carries the
        // chosen name.
        voice.title = name
        showLoading()
        // Source first, then voice, in one request.
        val disposable = SongApiRepository.submitAssetTasks(mutableListOf(source, voice))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                dismissLoading()
                // A response that reports failure shows the generic error and leaves the screen
                // open.
                if (!response.success) {
                    ToastUtil.show(getString(R.string.rythmix_toast_unknow_error))
                    return@subscribe
                }
                // The match is by relationCode, not position; with no match the result carries
                // file id 0.
                val saved = response.data?.firstOrNull { it.relationCode == voice.relationCode }
                val result = CustomVoiceResultData(true, saved?.fileId ?: 0L, name, voice.cover ?: "")
                // Only receivers registered in this app process for this action get the result.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent("custom_voice_save_result_action")
                        .putExtra("custom_voice_save_result_extra", result)
                )
                ToastUtil.show(getString(R.string.rythmix_toast_save_success))
                finish()
            }, {
                // Any stream error is shown as a network error, and the screen stays open so the
                // user can try again.
                dismissLoading()
                ToastUtil.show(getString(R.string.rythmix_str_network_error))
            })
        disposables.add(disposable)
    }
}
