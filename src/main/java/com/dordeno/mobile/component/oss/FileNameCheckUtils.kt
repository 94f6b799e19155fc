/*
 * Prepares a local upload file path before use. If the file exists, a target directory is set and
 * the name fails the pattern check, the file is copied on an IO coroutine into that directory. The
 * copy gets a name stripped to letters, digits, dots, underscores and hyphens, and the entity's
 * path is updated to it. A valid name gets the original path back synchronously, while a copied
 * file's path reaches the callback on the main thread. buildSafePath returns the original path at
 * each step that cannot complete, so the callback receives that path whenever copying is not
 * possible.
 */
package com.dordeno.mobile.component.oss

import android.text.TextUtils
import app.fileutil.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object FileNameCheckUtils {
    interface FileNameCheckCallback {
        fun onFilePathReady(newFilePath: String)
    }

    /**
     * 检测并处理非法文件名
     * 如果文件名非法，将文件复制到新的目录并生成合法文件名
     *
     * @param uploadFileEntity 上传文件实体
     * @param callback 文件名检测完成后的回调，返回处理后的文件路径
     */
    @JvmStatic
    fun ensureSafeFileName(
        uploadFileEntity: UploadFileEntity,
        callback: FileNameCheckCallback
    ) {
        var filePath = uploadFileEntity.localFilePath
        // A missing file is passed through unchanged, and no copy is tried.
        if (!FileUtils.isExistingFile(filePath)) {
            callback.onFilePathReady(filePath)
            return
        }
        // 获取新文件目录
        val newFilePath = uploadFileEntity.newFileDirectory
        // Without a target directory there is nowhere to copy to, so the original path is
        // returned.
        if (TextUtils.isEmpty(newFilePath)) {
            callback.onFilePathReady(filePath)
            return
        }

        val fileName = FileUtils.getFileName(filePath)
        // An empty name ends processing here, and the callback is not invoked.
        if (TextUtils.isEmpty(fileName)) {
            return
        }

        // 检查文件名是否非法
        if (isInvalidFileName(fileName)) {
            // 异步处理文件复制和合法文件名生成
            MainScope().launch(Dispatchers.IO) {
                // Runs on an IO coroutine in a new MainScope; the name was checked as non-empty
                // above, so the non-null assertion holds.
                val safeFilePath = buildSafePath(filePath, fileName!!, newFilePath)
                if (!TextUtils.isEmpty(safeFilePath)) {
                    // The entity is updated only when the returned path names an existing file;
                    // otherwise it keeps its original path.
                    if (FileUtils.isExistingFile(safeFilePath)) {
                        filePath = safeFilePath
                        uploadFileEntity.localFilePath = safeFilePath
                    }
                }
                // 在主线程中执行回调
                launch(Dispatchers.Main) {
                    // Switches to the main thread before calling back; the path is the original
                    // one if copying could not be done.
                    callback.onFilePathReady(safeFilePath!!)
                }
            }
        } else {
            // 文件名合法，直接回调原始文件路径
            callback.onFilePathReady(filePath)
        }
    }

    /**
     * 构建安全的文件路径
     * 如果原文件名非法，将文件复制到新的目录并生成合法文件名
     *
     * @param filePath 原始文件路径
     * @param fileName 原始文件名
     * @param newFilePath 新文件目录
     * @return 处理后的文件路径
     */
    private fun buildSafePath(
        filePath: String?,
        fileName: String,
        newFilePath: String
    ): String? {
        // 检查参数有效性
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return filePath
        }
        // 验证文件是否存在
        if (!FileUtils.isExistingFile(filePath)) {
            return filePath
        }

        // 清理文件名并生成新的合法文件名
        val safeFileName = sanitizeFileName(fileName)
        // A name made only of removed characters, such as one written entirely in CJK characters
        // without an extension, sanitizes to empty and keeps the original path.
        if (TextUtils.isEmpty(safeFileName)) {
            return filePath
        }

        // Directory and name are joined with no separator added, so the directory must end with
        // one, e.g. "/cache/" + "myfile1.mp4".
        val safeFilePath = newFilePath + safeFileName
        // 如果新文件路径已存在，直接返回
        if (FileUtils.isExistingFile(safeFilePath)) {
            // An existing file at the target is reused as is, without copying over it.
            return safeFilePath
        }

        // 获取目标文件的父目录
        var parentDirectory = FileUtils.getParentPath(safeFilePath)
        if (TextUtils.isEmpty(parentDirectory)) {
            return filePath // 父目录路径无效，返回原文件路径
        }

        // 确保目标目录存在
        if (!FileUtils.createDirectory(parentDirectory)) {
            return filePath // 目录创建失败，返回原文件路径
        }
        // 将文件复制到新路径
        if (FileUtils.copyFile(filePath, safeFilePath)) {
            return if (FileUtils.isExistingFile(safeFilePath)) {
                safeFilePath // 复制成功，返回新文件路径
            } else {
                filePath // 新文件验证失败，返回原文件路径
            }
        }

        return filePath // 复制失败，返回原文件路径
    }

    /**
     * 清理文件名，移除非法字符
     *
     * @param fileName 原始文件名
     * @return 清理后的合法文件名
     */
    fun sanitizeFileName(fileName: String): String? {
        // Example: "my file(1).mp4" becomes "myfile1.mp4"; dots are kept, so "a.b.mp4" stays
        // unchanged.
        return if (!TextUtils.isEmpty(fileName)) {
            // 移除非法字符，只保留字母、数字、点、下划线和连字符
            fileName.replace("[^a-zA-Z0-9._-]".toRegex(), "")
        } else {
            fileName
        }
    }

    /**
     * 检测文件名是否非法
     * 使用正则表达式验证文件名格式是否符合规范
     *
     * @param fileName 文件名
     * @return 是否非法
     */
    fun isInvalidFileName(fileName: String?): Boolean {
        // Empty or null names are reported as valid.
        if (TextUtils.isEmpty(fileName)) {
            return false
        }
        // 正则表达式：验证文件名格式
        // ^[a-zA-Z0-9]*+(?:[_\-]*+[a-zA-Z0-9]++)*+\.[a-zA-Z0-9]++$
        // - 可选的字母数字字符开头
        // - 可选的下划线或连字符，后跟字母数字字符
        // - 必须包含点号（文件扩展名）
        // - 文件扩展名必须包含字母数字字符
        val regex = Regex("^[a-zA-Z0-9]*+(?:[_\\-]*+[a-zA-Z0-9]++)*+\\.[a-zA-Z0-9]++$")
        // The possessive quantifiers never backtrack; "clip_01.mp4" and "-a.txt" pass, while "my
        // clip.mp4" (space) and "a.b.mp4" (second dot) are reported as invalid.
        return !regex.containsMatchIn(fileName!!)
    }
}
