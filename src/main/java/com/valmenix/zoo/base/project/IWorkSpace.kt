/*
 * Shared workspace contract: a mutable current MemeModel, a nullable current DBProject, and reset
 * to clear them.
 */
package com.valmenix.zoo.base.project

import com.valmenix.zoo.base.meme.MemeModel
import com.valmenix.zoo.base.project.db.DBProject

/**
 * 全局工作空间，存储当前使用的模型、工程等。
 */
interface IWorkSpace {
    var memeModel: MemeModel?

    fun getDbProject(): DBProject?

    /**
     * 重置工作空间，清理使用的数据。
     */
    fun reset()
}
