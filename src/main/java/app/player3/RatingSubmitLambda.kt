/*
 * Saves a submitted rating locally once the server has replied, then posts true to rateDone. It
 * takes the server's score, falling back to the requested one. On the IO dispatcher, it writes
 * that score to the matching template or song record.
 */
package app.player3

import app.database.AppDatabases
import app.playback.PlaybackQueue
import com.valmenix.zoo.base.model.SubmitRateScoreReq
import com.valmenix.zoo.base.model.SubmitRateScoreResponse
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class RatingSubmitLambda(
    private val response: SubmitRateScoreResponse,
    private val req: SubmitRateScoreReq,
    private val owner: MusicPlayViewModel,
) {

    suspend operator fun invoke() {
        // A missing or non-numeric server score falls back to req.starRating, and so does any
        // exception thrown while reading it.
        val score = try {
            response.data?.starRating?.toIntOrNull() ?: req.starRating
        } catch (e: Exception) {
            e.printStackTrace()
            req.starRating
        }

        withContext(Dispatchers.IO) {
            // Resource type 2 is stored as a template, everything else as a song
            if (req.resourceType == 2) {
                val tpl = AppDatabases.getTemplateDatabase().templateInfoDao()
                    .getTemplate(req.resourceId)
                if (tpl != null) {
                    tpl.rateScore = score
                    AppDatabases.getTemplateDatabase().templateInfoDao().update(tpl)
                }
                // This leaves only the withContext block, so rateDone is still posted after a
                // template update.
                return@withContext
            }

            val found = PlaybackQueue.resolveSong(req.resourceId)
            // An id that resolves to no record is skipped, yet rateDone still reports true.
            if (found != null) {
                found.rateScore = score
                AppDatabases.getSongDatabase().songInfoDao().updateSongInfo(found)
            }
        }

        owner.rateDone.postValue(true)
    }
}
