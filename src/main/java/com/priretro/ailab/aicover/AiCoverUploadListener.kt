/*
 * Starts a cover task after a successful upload, using the selected voice's song or template URL
 * depending on which EditState index the voice's index matches.
 */
package com.priretro.ailab.aicover

import editstate.EditState

class AiCoverUploadListener(private val fragment: AiCoverFragment) : AiCoverFragment.UploadListener {
    override fun onSuccess(fileName: String?, filePath: String?) {
        val item = fragment.selectedVoice
        val index = item?.index
        val current = EditState.currentIndex
        val url = when (index) {
            current -> fragment.selectedVoice?.songInfo?.downloadUrl.orEmpty()
            EditState.maxIndex -> fragment.selectedVoice?.templateInfo?.downUrl.orEmpty()
            else -> ""
        }

        var name = filePath + "_aicover"
        // Names of 200 or more characters lose their first 100, so a 230-character name becomes
        // 130 characters.
        if (name.length >= 200) {
            name = name.substring(100, name.length)
        }

        // An empty URL returns here, so no cover task is created.
        val source: String = if (url.isNotEmpty()) url else return

        fragment.createCoverTask(fileName, source, name)
    }
    override fun onFailed() {}
}
