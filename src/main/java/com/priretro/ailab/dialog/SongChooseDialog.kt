/*
 * Shows the user's stored songs in a dialog list and reports a pick, a close or a create request
 * through Listener. initViews reads the songs on a background thread and keeps only those with a
 * download URL. It then posts the list back to the recycler view to fill the adapter and to show
 * the empty layout when nothing is left. The handlers shown never dismiss the dialog, so that is
 * left to the listener.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.AppDatabases
import com.priretro.ailab.aicover.SongChooseAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.template.db.SongInfo
import kotlin.concurrent.thread

/**
 * Lists the songs of the user's library to pick one as the AI cover source; with none, it offers
 * to go and create one.
 */
class SongChooseDialog(context: Context) : BaseDialog(context) {

    interface Listener {
        /**
         * Receives the tapped song, or null when the close button is pressed.
         */
        fun onSongChosen(info: SongInfo?)
        fun onGoToCreate()
    }

    private var listener: Listener? = null
    private val adapter = SongChooseAdapter()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getLayoutRes(): Int = R.layout.dialog_song_choose

    override fun isTouchOutsideCancelable(): Boolean = true

    override fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        val layoutEmpty = findViewById<View>(R.id.layoutEmpty)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val song = adapter.getItem(position)
            // The selection is keyed by fileId as a string, and the whole list is redrawn so the
            // old highlight clears.
            adapter.selectedId = song?.fileId.toString()
            adapter.notifyDataSetChanged()
            listener?.onSongChosen(song)
        }
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener { listener?.onSongChosen(null) }
        findViewById<TextView>(R.id.tvCreate)?.setOnClickListener { listener?.onGoToCreate() }
        thread {
            // Room reads stay off the main thread.
            val songs = AppDatabases.songDatabase.songInfoDao().getSongList()
                .filter { !it.downloadUrl.isNullOrEmpty() }
            // post applies the result on the UI thread, where adapter and view changes must
            // happen.
            recyclerView.post {
                adapter.setNewData(songs.toMutableList())
                layoutEmpty.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
