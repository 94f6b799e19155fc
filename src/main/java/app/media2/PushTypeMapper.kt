/*
 * Holds four fixed sets of MIME type strings, for audio, image, video and document files, and
 * hands each set out through its own getter. Each getter returns the same read-only set every time
 * it is called.
 */
package app.media2

/**
 * The MIME types that MediaPathResolver.resolveTypeCode sorts a picked file by: audio, image, video
 * and document.
 */
object PushTypeMapper {
    private val AUDIO = setOf(
        "audio/mpeg", "audio/mp3", "audio/mp4", "audio/x-m4a", "audio/m4a", "audio/aac",
        "audio/wav", "audio/x-wav", "audio/ogg", "audio/flac", "audio/amr", "audio/3gpp"
    )
    private val IMAGE = setOf(
        "image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp", "image/bmp", "image/heic"
    )
    private val VIDEO = setOf(
        "video/mp4", "video/3gpp", "video/quicktime", "video/x-matroska", "video/webm", "video/avi"
    )
    /**
     * Plain text, PDF and both Word formats are the only types counted as documents.
     */
    private val DOCUMENT = setOf(
        "text/plain", "application/pdf", "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    )

    fun audioTypes(): Set<String> = AUDIO

    fun imageTypes(): Set<String> = IMAGE

    fun videoTypes(): Set<String> = VIDEO

    fun documentTypes(): Set<String> = DOCUMENT
}
