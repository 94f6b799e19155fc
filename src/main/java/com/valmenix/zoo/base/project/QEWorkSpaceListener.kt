package com.valmenix.zoo.base.project

/**
 * Told on the main thread when a meme workspace has been opened or created, or why it could not be.
 */
interface QEWorkSpaceListener {
    fun onWorkSpaceChanged(workSpace: IWorkSpace)

    fun onWorkSpacePathChanged(message: String)
}
