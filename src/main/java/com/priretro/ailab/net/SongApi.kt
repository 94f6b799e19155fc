/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Every call is a POST that takes a
 * request body the caller has already built and returns a nullable RxJava Single of a typed
 * response model. All URL paths are compile-time constants in the companion object, which the
 * annotations read directly. Several features are split into a submit endpoint and a separate
 * query endpoint. The cover feature shows this most plainly: its submit and query calls both
 * return CoverTaskResponse, so one model carries both the commit reply and the later status reply.
 */
package com.priretro.ailab.net

import com.valmenix.zoo.base.model.AssetTasksTarnsResponse
import com.valmenix.zoo.base.model.BannerConfig
import com.valmenix.zoo.base.model.CoverTaskResponse
import com.valmenix.zoo.base.model.LinkCommitResponse
import com.valmenix.zoo.base.model.LinkTaskResponse
import com.valmenix.zoo.base.model.MachineReviewResponse
import com.valmenix.zoo.base.model.MachineReviewResultResponse
import com.valmenix.zoo.base.model.RateScoreResponse
import com.valmenix.zoo.base.model.ShortUrlResponseInfo
import com.valmenix.zoo.base.model.SongResponseInfo
import com.valmenix.zoo.base.model.SongResponseInfoForCode
import com.valmenix.zoo.base.model.SongResponseInfoForLike
import com.valmenix.zoo.base.model.SubmitRateScoreResponse
import com.valmenix.zoo.base.model.TaskListCoverResponse
import com.valmenix.zoo.base.model.TaskListResponse
import com.valmenix.zoo.base.model.TaskResponse
import com.valmenix.zoo.base.model.TaskResponseList
import com.dordeno.mobile.platform.httpcore.BaseResponse
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation of this interface at runtime. Every method shares the same
 * shape, so adding an endpoint means adding a path constant and a method annotated with it.
 */
interface SongApi {
    companion object ApiPaths {
        /**
         * Each path starts with "/", so Retrofit resolves it from the root of the base URL's host.
         * Any path segment in the base URL is dropped, not prefixed.
         */
        const val commitAsyncTaskPath = "/api/rest/cfc/make/v2/async/task/commit"
        const val simpleMakeAsyncPath = "/api/rest/cfc/simple/make/async"
        const val assetPagePath = "/api/rest/ac/asset/page"
        const val assetUpdatePath = "/api/rest/ac/asset/update"
        /**
         * This path lives under make/v2, while queryTaskListPath below lives under the file
         * service. They return different models, TaskListResponse and TaskListCoverResponse, so
         * the two are not interchangeable.
         */
        const val taskListPath = "/api/rest/cfc/make/v2/taskList"
        const val queryTaskListPath = "/api/rest/cfc/file/queryTaskList"
        const val taskResultDetailPath = "/api/rest/cfc/make/v2/task/result/detail"
        /**
         * This is simpleMakeAsyncPath with "/queryResult" appended. The cover submit and the cover
         * result query therefore sit on the same route family.
         */
        const val simpleMakeQueryResultPath = "/api/rest/cfc/simple/make/async/queryResult"
        const val dirDeletePath = "/api/rest/ac/dir/delete"
        /**
         * This differs from taskResultDetailPath only by the trailing "s". The plural route is
         * bound to a TaskResponseList reply and the singular one to a single TaskResponse, so
         * swapping them breaks parsing.
         */
        const val taskResultDetailsPath = "/api/rest/cfc/make/v2/task/result/details"
        const val assetListPath = "/api/rest/ac/asset/list"
        const val assetTasksTarnsPath = "/api/rest/ac/asset/tasks/tarns"
        const val machineReviewPath = "/api/rest/review/machine/review"
        /**
         * This pairs with machineReviewPath: machineReview submits, and machineReviewResult polls
         * this path with its own response model.
         */
        const val machineReviewQueryPath = "/api/rest/review/machine/queryResult"
        const val bannerConfigPath = "/api/rest/support/appConfig/queryBanner"
        /**
         * The task query and task submit paths back queryLinkTask and postLinkAnalysisCommit
         * respectively.
         */
        const val taskQueryPath = "/api/rest/cfc/task/query"
        const val taskSubmitPath = "/api/rest/cfc/task/submit"
        const val collectPagePath = "/api/rest/ac/collect/page"
        const val collectAddPath = "/api/rest/ac/collect/add"
        const val collectCancelPath = "/api/rest/ac/collect/cancel"
        const val shortUrlPath = "/api/rest/drc/shortUrl"
        const val starRatingFeedbackPath = "/api/rest/workorder/starRatingFeedback"
        /**
         * This reads what starRatingFeedbackPath writes: getRateScoreInfo uses this path, and
         * submitRateScore uses the other.
         */
        const val getStarRatingFeedbackPath = "/api/rest/workorder/getStarRatingFeedback"
    }

    /**
     * Like every method here, the request body is nullable and passed through unchanged. The
     * caller owns its content type and JSON shape.
     */
    @POST(ApiPaths.taskListPath)
    fun postTaskList(@Body body: RequestBody?): Single<TaskListResponse>?

    /**
     * 获取多个任务
     */
    @POST(ApiPaths.taskResultDetailsPath)
    fun postTaskResultDetails(@Body body: RequestBody?): Single<TaskResponseList>?

    /**
     * 获取【单个】任务的歌曲历史
     */
    @POST(ApiPaths.taskResultDetailPath)
    fun postTaskResultDetail(@Body body: RequestBody?): Single<TaskResponse>?

    /**
     * 删除歌曲
     */
    @POST(ApiPaths.dirDeletePath)
    fun deleteSong(@Body body: RequestBody?): Single<BaseResponse>?

    /**
     * 修改歌曲信息
     */
    @POST(ApiPaths.assetUpdatePath)
    fun updateSongInfo(@Body body: RequestBody?): Single<BaseResponse>?

    /**
     * 提交歌曲生成任务
     */
    @POST(ApiPaths.commitAsyncTaskPath)
    fun postSongCommit(@Body body: RequestBody?): Single<TaskResponse>?

    /**
     * 提交翻唱任务
     */
    @POST(ApiPaths.simpleMakeAsyncPath)
    fun postCoverCommit(@Body body: RequestBody?): Single<CoverTaskResponse>?

    /**
     * 查询翻唱任务结果
     */
    @POST(ApiPaths.simpleMakeQueryResultPath)
    fun queryCoverTaskResultDetail(@Body body: RequestBody?): Single<CoverTaskResponse>?

    /**
     * 获取歌曲列表
     */
    @POST(ApiPaths.assetPagePath)
    fun getSongList(@Body body: RequestBody?): Single<SongResponseInfo>?

    @POST(ApiPaths.assetListPath)
    fun getSongListByCode(@Body body: RequestBody?): Single<SongResponseInfoForCode>?

    @POST(ApiPaths.taskQueryPath)
    fun queryLinkTask(@Body body: RequestBody?): Single<LinkTaskResponse>?

    @POST(ApiPaths.taskSubmitPath)
    fun postLinkAnalysisCommit(@Body body: RequestBody?): Single<LinkCommitResponse>?

    @POST(ApiPaths.queryTaskListPath)
    fun queryTaskList(@Body body: RequestBody?): Single<TaskListCoverResponse>?

    /**
     * 获取收藏的歌曲列表
     */
    @POST(ApiPaths.collectPagePath)
    fun getCollectedSongList(@Body body: RequestBody?): Single<SongResponseInfoForLike>?

    /**
     * 收藏歌曲
     */
    @POST(ApiPaths.collectAddPath)
    fun collectSong(@Body body: RequestBody?): Single<BaseResponse>?

    /**
     * 取消收藏歌曲
     */
    @POST(ApiPaths.collectCancelPath)
    fun cancelCollectSong(@Body body: RequestBody?): Single<BaseResponse>?

    /**
     * 获取短链接
     */
    @POST(ApiPaths.shortUrlPath)
    fun getShortUrl(@Body body: RequestBody?): Single<ShortUrlResponseInfo>?

    /**
     * 提交评分结果
     */
    @POST(ApiPaths.starRatingFeedbackPath)
    fun submitRateScore(@Body body: RequestBody?): Single<SubmitRateScoreResponse>?

    /**
     * 获取评分信息
     */
    @POST(ApiPaths.getStarRatingFeedbackPath)
    fun getRateScoreInfo(@Body body: RequestBody?): Single<RateScoreResponse>?

    @POST(ApiPaths.assetTasksTarnsPath)
    fun assetTasksTarns(@Body body: RequestBody?): Single<AssetTasksTarnsResponse>?

    /**
     * 机器审核
     */
    @POST(ApiPaths.machineReviewPath)
    fun machineReview(@Body body: RequestBody?): Single<MachineReviewResponse>?

    /**
     * 机器审核查询
     */
    @POST(ApiPaths.machineReviewQueryPath)
    fun machineReviewResult(@Body body: RequestBody?): Single<MachineReviewResultResponse>?

    @POST(ApiPaths.bannerConfigPath)
    fun appBanner(@Body requestBody: RequestBody?): Single<BannerConfig>?
}
