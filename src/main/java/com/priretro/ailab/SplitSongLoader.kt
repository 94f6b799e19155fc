/*
 * Opens the right split screen for the current song. Songs with split data go to the results
 * screen, songs with a pending record in extraParams go to the waiting screen, and all others go
 * to the screen that starts a split.
 */
package com.priretro.ailab

import app.playback.PlaybackQueue
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MusicPlayActivity.loadSplitSong() {
    // Looks up the current song by the text of its fileId and stops if nothing resolves.
    val songInfo = PlaybackQueue.resolveSong(PlaybackQueue.currentSongInfo?.fileId.toString()) ?: return
    withContext(Dispatchers.Main) {
        if (songInfo.hasSpiltMusic()){
            // Both editor routes start for a result with request code 24598.
            ARouter.getInstance().build("/editor/spiltResult")
                .withString("KEY_SONG_ID", PlaybackQueue.currentSongInfo?.fileId.toString())
                .navigation(this@loadSplitSong, 24598)
        }else{
            //没有分离数据的时候，先判断是否已有对应的记录，如果有就跳转到等待页面，否则跳转到启动分离的页面
            if(PlaybackQueue.extraParams.containsKey(songInfo.fileId.toString())){
                go2WaitActivity(
                    PlaybackQueue.extraParams.getValue(songInfo.fileId.toString()),
                    songInfo.relationCode
                )
            }else{
                ARouter.getInstance().build("/editor/spilt")
                    .withString("KEY_SONG_ID", PlaybackQueue.currentSongInfo?.fileId.toString())
                    .navigation(this@loadSplitSong, 24598)
            }
        }

    }
}
