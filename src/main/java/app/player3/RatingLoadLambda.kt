/*
 * Turns a rating-query response into a rateResult post paired with the caller's flag. It posts the
 * first feedback item, or a zero-score placeholder built from the request's id and type. A found
 * score is first written through UpdateSongRateScoreTask on the IO dispatcher, so the post only
 * happens after that write returns.
 */
package app.player3

import com.valmenix.zoo.base.model.QueryRateScoreReq
import com.valmenix.zoo.base.model.RateScoreItemResp
import com.valmenix.zoo.base.model.RateScoreResponse
import kotlinx.coroutines.withContext
import app.player3.MusicPlayViewModel.UpdateSongRateScoreTask
import kotlinx.coroutines.Dispatchers

class RatingLoadLambda(
    private val response: RateScoreResponse,
    private val owner: MusicPlayViewModel,
    private val req: QueryRateScoreReq,
    private val flag: Boolean,
) {

    suspend operator fun invoke() {
        // Null data, a null list and an empty list all take the placeholder path.
        val item = response.data?.starRatingFeedbackList?.firstOrNull()

        if (item == null) {
            // No feedback yet: report a zero rating for the requested resource
            val empty = RateScoreItemResp(req.resourceId, req.resourceType.toString(), "0")
            owner.rateResult.postValue(empty to flag)
            return
        }

        val score = item.starRating.toInt()
        withContext(Dispatchers.IO) {
            UpdateSongRateScoreTask(req, score)()
        }
        owner.rateResult.postValue(item to flag)
    }
}
