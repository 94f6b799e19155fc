package com.priretro.ailab.creation.child

import android.annotation.SuppressLint
import android.graphics.Rect
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.playback.PlaybackQueue

@SuppressLint("SetTextI18n")
class LyricFragment : Fragment() {

    private fun initListener() {
        bindViewModel()

        editStyle.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // This records which field took focus so the layout listener knows which branch to
                // run. 1 is editStyle and 2 is editName.
                focusState = 1
                Log.d("===333", "initListener: ")
                (requireView().rootView as ViewGroup).post {
                    mScroll.z(170)
                }
                // Focus is requested again 100 ms later, after the deferred adjustment above has
                // run.
                mScroll.postDelayed({
                    editStyle.setVisibility(View.VISIBLE)
                    editStyle.requestFocus()
                }, 100)
            }
        }

        editName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                focusState = 2
                Log.d("===333", "initListener: ")
                (requireView().rootView as ViewGroup).post {
                    mScroll.z(100)
                }
                mScroll.postDelayed({
                    editName.setVisibility(View.VISIBLE)
                    editName.requestFocus()
                }, 100)
            }
        }

        val rootView = requireView()
        // Detects the soft keyboard and scrolls the focused field into view once per opening
        val rootLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val rootHeight = rootView.getRootView().getHeight()
                val keyboardHeight = rootHeight - rect.bottom
                // The keyboard counts as shown when the hidden part of the window exceeds 15% of
                // the root height. For example, a 2000 px root with a visible bottom of 1600 gives
                // 400 > 300, so it is shown.
                val isShow = keyboardHeight > rootHeight * 0.15
                if (isShow) {
                    // typingFlag makes the scroll run once per keyboard opening. It is cleared
                    // only when the keyboard hides.
                    if (!typingFlag) {
                        typingFlag = true
                        mScroll.post {
                            when (focusState) {
                                1 -> {
                                    // The post runs later, so this checks that the field still
                                    // holds focus before scrolling to it.
                                    if (editStyle.hasFocus()) {
                                        scrollToTarget(editStyle)
                                        mScroll.postDelayed({
                                            editStyle.setVisibility(View.VISIBLE)
                                            editStyle.requestFocus()
                                        }, 100)
                                    }
                                }

                                2 -> {
                                    if (editName.hasFocus()) {
                                        mScroll.z(130)
                                        mScroll.postDelayed({
                                            editName.setVisibility(View.VISIBLE)
                                            editName.requestFocus()
                                        }, 100)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    typingFlag = false
                }
            }
        }
        rootView.getViewTreeObserver()
            .addOnGlobalLayoutListener(rootLayoutListener)

        PlaybackQueue.currentSong?.let { song ->
            if (song.tags.lyrics && song.filcode.isNotEmpty()) {
                val path = "${requireContext().filesDir}/${song.filcode}.json"
                lifecycleScope.launch(Dispatchers.Main) {
                    var strResult = ""
                    val file = File(path)
                    // If the file is missing, strResult stays empty. JSONObject then throws, the
                    // exception is caught below, and the editor and lyrics are left unchanged.
                    if (file.exists()) {
                        val bufferedReader = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8))
                        bufferedReader.use { reader ->
                            reader.forEachLine {
                                strResult = strResult + it + "\n"
                            }
                        }
                    }
                    try {
                        val json = JSONObject(strResult)
                        var lyrics = ""
                        // Without a "lyrics" key, an empty string is still written to the editor
                        // and the song.
                        if (json.has("lyrics")) {
                            lyrics = json.getJSONArray("lyrics").let { array ->
                                (0 until array.length()).map {
                                    // Entries without "text" add nothing. Texts are joined with no
                                    // separator, so "a" and "b" give "ab".
                                    array.getJSONObject(it).let { if (it.has("text")) it.getString("text") else "" }
                                }.joinToString("")
                            }
                        }
                        withContext(Dispatchers.Main) {
                            mEditLyrics.setText(Editable.Factory.getInstance().newEditable(lyrics))
                            song.lyrics = lyrics
                            // This also updates whichever song is current now, which may differ
                            // from the captured one if the queue moved on.
                            PlaybackQueue.currentSong?.lyrics = lyrics
                        }
                    } catch (e: Exception) {
                        println(e.toString())
                    }
                }
            }

            // The credit observers are registered only when a current song exists.
            CreditStore.creditState.observe(viewLifecycleOwner) { billingResponse ->
                if (billingResponse.success && billingResponse.data.isNotEmpty()) {
                    scope.launch(Dispatchers.IO) {
                        syncCredits(billingResponse)
                    }
                }
            }

            CreditStore.creditError.observe(viewLifecycleOwner) { e ->
                Log.d("===333", "initListener: ${e.printStackTrace()}")
            }
        }

        // Only the "UpdateLyrics" state is handled. Other values are ignored.
        CreationBinding.getInstance().state.observe(viewLifecycleOwner) { state ->
            when (state) {
                "UpdateLyrics" -> {
                    PlaybackQueue.currentSong?.lyrics = CreationBinding.getInstance().mLyrics
                    mEditLyrics.setText(
                        Editable.Factory.getInstance()
                            .newEditable(CreationBinding.getInstance().mLyrics)
                    )
                }
            }
        }

        CreationBinding.getInstance().cs.observe(activityBinding) { data ->
            editStyle.setText(Editable.Factory.getInstance().newEditable(data.second))
        }
    }

}
