/*
 * Shows the Discover screen, which has three template lists: a horizontal strip, a horizontally
 * scrolling three-row grid and a vertical paged list. It loads them with one merged request, then
 * a paged per-group request for the vertical list. Results go through the Activity-shared
 * MusicPlayViewModel's LiveData; observers fill the adapters from there. Taps either start
 * playback in place or open the player route. currentType records which list started playback so
 * that list's rows are redrawn when the song changes. Whenever the ViewModel holds a target
 * mediaId and subtitle, refreshPlaying finds that item, scrolls to it and replays it.
 */
package com.priretro.ailab.discover

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.priretro.ailab.discover.adapter.HitsAdapter
import com.priretro.ailab.discover.adapter.PopularAdapter
import com.priretro.ailab.discover.adapter.TopAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.QETemplatePackage
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.module_template.TemplateModel
import com.valmenix.zoo.module_template.listener.TemplateListener
import com.jallarix.support.ktx.DensityUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.media2.TtidConverter
import app.playback.PlaybackQueue
import app.player.PlayState
import app.template.TemplateManager
import app.player3.MusicPlayViewModel

/**
 * 发现页
 */
class DiscoverFragment : BaseFragment<BaseViewModel>(R.layout.fragment_discover){

    /** 最新热门列表适配器 */
    private lateinit var hitAdapter: HitsAdapter

    /** 本周编辑列表适配器 */
    private lateinit var topAdapter: TopAdapter

    /** 热门列表适配器 */
    private lateinit var popularAdapter: PopularAdapter

    /** 当前播放的会话类型（标识当前播放属于哪个列表） */
    private var currentType = Type.HITS

    /**
     * 共享 ViewModel（Activity 级别）
     * 使用 requireActivity() 获取
     */
    private var viewModel: MusicPlayViewModel? = null

    /** 热门列表当前页码，用于分页加载 */
    private var page = 1

    /** 当前热门列表接口的 groupCode（用于分页重新拉取）
     *  分页时候需要 */
    private var popularGroupCode: String = ""

    /** 最新热门列表 */
    private lateinit var rvHits: RecyclerView

    /** 本周编辑列表 */
    private lateinit var rvTop: RecyclerView

    /** 热门列表 */
    private lateinit var rvPopular: RecyclerView

    /** 发现页内容组 */
    private lateinit var gpDiscover: Group

    /** 重试按钮 */
    private lateinit var tvRetry: TextView

    /** 重试布局 */
    private lateinit var retryLayout: ConstraintLayout

    /** 空布局 */
    private lateinit var emptyLayout: ConstraintLayout

    /** 滚动容器 */
    private lateinit var scrollView: NestedScrollView

    /** 热门列表延时定位任务 */
    private var popularScrollTask: Runnable? = null

    /** 列表类型枚举 */
    companion object {
        /**
         * The ordinal order matters: playTemplate and openPlayer pass HITS as position 0, TOP as 1
         * and the rest as 2 to playMediaAndRefreshList.
         */
        enum class Type { HITS, TOP, POPULAR }
    }

    /**
     * The order of these calls is required: the lateinit views must be bound before
     * setupRecyclerViews uses them, and the adapters must be created there before
     * bindClickListeners sets their listeners.
     */
    override fun initView() {
        super.initView()
        bindViews()
        setupRecyclerViews()
        bindClickListeners()
        // 发现接口加载 发现、本周编辑、热门
        loadHomeTemplates()
        // 监听多个liveData
        observeData()
    }

    /**
     * Cancels any pending delayed scroll queued by refreshPlaying, so it cannot scroll or start
     * playback after the view is gone.
     */
    override fun onDestroyView() {
        popularScrollTask?.let { scrollView.removeCallbacks(it) }
        popularScrollTask = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the host Activity, so the player state and template LiveData
        // are shared with other screens of that Activity rather than owned by this fragment.
        viewModel = requireActivity().run {
            ViewModelProvider(this)[MusicPlayViewModel::class.java]
        }
    }

    /**
     * 重试点击事件
     */
    private val onRetryClick: (View) -> Unit = {
        page = 1
        loadHomeTemplates()
    }

    /**
     * 最新热门点击（进入播放页）
     */
    private val onHitItemClick = { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
        val mediaId = hitAdapter.data[position].templateCode
        val subTitle = hitAdapter.data[position].groupCode
        openPlayer(mediaId, subTitle, Type.HITS)
    }

    /**
     * 九宫格点击（进入播放页）
     */
    private val onTopItemClick = { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
        val mediaId = topAdapter.data[position].templateCode
        val subTitle = topAdapter.data[position].groupCode
        openPlayer(mediaId, subTitle, Type.TOP)
    }

    /**
     * 列表点击（进入播放页）
     */
    private val onPopularItemClick = { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
        val mediaId = popularAdapter.data[position].templateCode
        val subTitle = popularAdapter.data[position].groupCode
        openPlayer(mediaId, subTitle, Type.POPULAR)
    }

    /**
     * 加载更多模板数据（分页加载）
     * - 每次调用页码加一
     * - 使用保存的原始 groupCode 重新请求
     */
    private val onLoadMore = {
        page++
        if (popularGroupCode.isNotEmpty()) {
            // Later pages use the groupCode saved by loadHomeTemplates; if none was saved, the
            // page counter still advances but nothing is requested.
            fetchPopular(popularGroupCode)
        }
    }

    /**
     * 根据当前播放的媒体（模板）信息，在三个列表（最新热门、九宫格、列表）中
     * 尝试定位并滚动到对应的歌曲项，并重新触发播放
     */
    private fun refreshPlaying(){
        // Uses the mediaId and subtitle pending in the ViewModel as the target. It scans the hits
        // list, then the grid, then the vertical list, and stops at the first item whose groupCode
        // and templateCode both match.
        val currentMediaId = viewModel?.mediaIdLive?.value
        // The value "-1" means no pending target, so a cleared request makes this method a no-op.
        if (currentMediaId != "-1"){
            // 最新热门
            for (item in hitAdapter.data){
                if (item == null) continue
                if (item.groupCode == viewModel?.songSubtitle?.value &&
                        item.templateCode == viewModel?.mediaIdLive?.value
                ) {
                    // indexOf returns the first equal element, so with duplicate entries the
                    // scroll goes to the earliest one.
                    val position = hitAdapter.data.indexOf(item)
                    rvHits.scrollToPosition(position)
                    // Clears the pending target before replaying, so the mediaIdLive observer
                    // calling back into this method finds "-1" and does not replay again.
                    viewModel?.postMediaInfo("-1", "-1")
                    openPlayer(item.templateCode,item.groupCode,Type.HITS) // 播放
                    return
                }
            }
            // 方格
            for (item in topAdapter.data){
                if (item == null) continue
                if (item.groupCode == viewModel?.songSubtitle?.value &&
                    item.templateCode == viewModel?.mediaIdLive?.value) {
                    val position = topAdapter.data.indexOf(item)
                    rvTop.scrollToPosition(position)
                    viewModel?.postMediaInfo("-1","-1")
                    openPlayer(item.templateCode,item.groupCode,Type.TOP) // 播放
                    return
                }
            }
            // 列表（需要滚动页面位置）
            for (item in popularAdapter.data){
                if (item == null) continue
                if (item.groupCode == viewModel?.songSubtitle?.value &&
                    item.templateCode == viewModel?.mediaIdLive?.value) {
                    val position = popularAdapter.data.indexOf(item)
                    viewModel?.postMediaInfo("-1","-1")
                    // The vertical list sits inside the NestedScrollView with its own scrolling
                    // off, so the outer container is scrolled instead. For example, a match at
                    // position 4 scrolls to rvPopular.y plus 4 × dp(73).
                    val task = Runnable {
                        val wy = rvPopular.y + position * DensityUtils.dp(73)
                        scrollView.scrollTo(0, wy.toInt())
                        openPlayer(item.templateCode,item.groupCode,Type.POPULAR) // 播放
                    }
                    popularScrollTask = task
                    // The task is delayed and stored in popularScrollTask so onDestroyView can
                    // remove it if the view is torn down first.
                    scrollView.postDelayed(task, 300)
                    return
                }
            }
        }
    }

    /**
     * 加载首页数据
     * 1. 批量请求「最新热门」「本周推荐」「热门模板」
     * 2. 成功则将数据显示到 LiveData
     * 3. 失败则显示空/重试布局
     */
    private fun loadHomeTemplates() {
        // The wait dialog is hidden here only on the failure and short-data paths; on the normal
        // path it stays up until the first fetchPopular page answers.
        showWaitDialog()
        TemplateManager.getTemplateMerge()
            ?.getMergeDataList(
                listOf<TemplateModel>(
                    TemplateModel.FRESH_HITS, // 最新
                    TemplateModel.TOP_OF_WEEK, // 推荐
                    TemplateModel.POPULAR // 最多人用
                )
            ,
            object : TemplateListener<LinkedHashMap<QETemplatePackage, List<QETemplateInfo?>>>{
                override fun onSuccess(
                    type: TemplateListener.ResultType?,
                    model: LinkedHashMap<QETemplatePackage, List<QETemplateInfo?>>?
                ) {
                    if (!model.isNullOrEmpty()){
                        // 最新热门
                        val hitsList = model.filterKeys{
                            it.model == TemplateModel.FRESH_HITS.value
                        }.values.flatten()

                        //  9宫
                        val topList = model.filterKeys{
                            it.model == TemplateModel.TOP_OF_WEEK.value
                        }.values.flatten()

                        // 竖列
                        val popularMetaInfo = model.keys.firstOrNull{
                            it.model == TemplateModel.POPULAR.value
                        }
                        popularGroupCode = popularMetaInfo?.groupCode ?: ""

                        // Content is shown only when both the hits and grid lists have at least
                        // three entries and a popular groupCode exists. For example, 5 hits and 2
                        // grid items show the empty layout.
                        if (hitsList.size >= 3 &&
                            topList.size >= 3 &&
                            popularGroupCode.isNotEmpty()
                        ) {
                            // 热门列表按 groupCode 分页加载
                            fetchPopular(popularGroupCode)
                            // 最新热门
                            viewModel?.postMineTemplates(hitsList.filterNotNull())
                            // 本周推荐
                            viewModel?.postRecommendTemplates(topList.filterNotNull())
                        } else {
                            // In this branch the grid and hits data are not posted, but a pending
                            // play target is still handled, so a match in lists filled earlier can
                            // be replayed.
                            emptyLayout.visibility = View.VISIBLE
                            retryLayout.visibility = View.GONE
                            gpDiscover.visibility = View.GONE
                            hideWaitDialog()
                            // 定位当前播放的歌曲
                            refreshPlaying()
                        }
                    }else{
                        emptyLayout.visibility = View.VISIBLE
                        retryLayout.visibility = View.GONE
                        gpDiscover.visibility = View.GONE
                        hideWaitDialog()
                    }
                }
                // Any failure of the merged request shows the retry layout; tapping retry resets
                // the page to 1 and repeats the whole load.
                override fun onError(errCode: Int, errMsg: String?) {
                    retryLayout.visibility = View.VISIBLE
                    emptyLayout.visibility = View.GONE
                    gpDiscover.visibility = View.GONE
                    hideWaitDialog()
                }
            })
    }

    /**
     * 获取热门列表（分页）
     */
    private fun fetchPopular(groupCode: String) {
        // page is passed as the offset, so it counts pages from 1 and is not an item index; each
        // request asks for up to 200 items.
        TemplateManager.queryTemplateList(
            groupCode = groupCode,
            offset = page,
            limit = 200,
            // needs no cache: the fourth flag makes the template center reload past it
            showLog = true,
            listener = object : TemplateListener<List<QETemplateInfo>> {
                override fun onSuccess(
                    type: TemplateListener.ResultType?,
                    list: List<QETemplateInfo>?
                ) {
                    // Page 1 replaces the whole list and decides which of the empty, retry and
                    // content layouts is shown. Later pages only append.
                    if (page == 1) {
                        // A null list does not count as empty here. It shows the content group and
                        // posts null, and the LiveData observer then skips it.
                        if (list?.isEmpty() == true) {
                            emptyLayout.visibility = View.VISIBLE
                            retryLayout.visibility = View.GONE
                            gpDiscover.visibility = View.GONE
                        } else {
                            emptyLayout.visibility = View.GONE
                            retryLayout.visibility = View.GONE
                            gpDiscover.visibility = View.VISIBLE
                            viewModel?.postDiscoverTemplates(list)
                        }
                        //加载子列表显示的控件
                        hideWaitDialog()
                    } else {
                        // A mutable copy of the current LiveData value is extended and posted
                        // back, so the observer receives the full list so far and resets the
                        // adapter with it.
                        val cache = viewModel?.discoverTemplatesLive?.value?.toMutableList() ?: mutableListOf()
                        cache.addAll(list ?: emptyList())
                        viewModel?.postDiscoverTemplates(cache)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // Error code 200 on a later page ends load-more on the adapter and keeps the
                    // shown content. Any other error, or any error on page 1, swaps to the retry
                    // layout and leaves page at its increased value until retry resets it.
                    if (errCode == 200 && page > 1) {
                        popularAdapter.loadMoreComplete()
                        popularAdapter.loadMoreEnd()
                    } else {
                        emptyLayout.visibility = View.GONE
                        retryLayout.visibility = View.VISIBLE
                        gpDiscover.visibility = View.GONE
                        hideWaitDialog()
                    }
                }
            }
        )
    }

    /**
     * 绑定所有点击相关事件
     * - 防抖点击
     * - item 点击
     * - 播放按钮点击
     */
    private fun bindClickListeners() {
        // Retry taps are throttled through RxViewUtil, so quick repeated taps do not start
        // overlapping home loads.
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> { onRetryClick(it) }, tvRetry)
        hitAdapter.setOnItemClickListener(onHitItemClick)
        topAdapter.setOnItemClickListener(onTopItemClick)
        popularAdapter.setOnItemClickListener(onPopularItemClick)

        // A row tap opens the player screen through openPlayer, while the play buttons below only
        // start playback in place through playTemplate.
        hitAdapter.playClickListener = (object :HitsAdapter.OnPlayClickListener{
            override fun onPlayClick(item: QETemplateInfo, position:Int) {
                playTemplate(item, Type.HITS)
            }
        })

        topAdapter.playClickListener = (object :TopAdapter.OnPlayClickListener{
            override fun onPlayClick(item: QETemplateInfo, position:Int) {
                playTemplate(item, Type.TOP)
            }
        })
        popularAdapter.playClickListener = (object :PopularAdapter.OnPlayClickListener{
            override fun onPlayClick(item: QETemplateInfo, position:Int) {
                playTemplate(item, Type.POPULAR)
            }
        })
    }

    /**
     * 初始化列表及适配器
     */
    private fun setupRecyclerViews() {
        // The adapter is attached to rvHits only when a non-empty list arrives, so an empty or
        // null post leaves the previous content in place.
        hitAdapter = HitsAdapter()
        // “热门最火”列表
        viewModel?.mineTemplatesLive?.observe(viewLifecycleOwner) { mineTemplates ->
            if (!mineTemplates.isNullOrEmpty()) {
                hitAdapter.setNewData(mineTemplates)
                rvHits.adapter = hitAdapter
            }
        }
        rvHits.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Horizontal spacing for 5 items: position 0 gets left dp(16) and right dp(10),
                // positions 1 to 3 get right dp(10), and position 4 gets right dp(16). With a
                // single item, position 0 gets dp(16) on both sides.
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    // 第一个item左边需要加边距
                    outRect.left = DensityUtils.dp(16)
                }
                if (position < hitAdapter.data.size - 1) {
                    // 非最后一个item右边需要加间距
                    outRect.right = DensityUtils.dp(10)
                }
                if (position == hitAdapter.data.size - 1) {
                    // 最后一个item右边需要加边距
                    outRect.right = DensityUtils.dp(16)
                }
            }
        })
        topAdapter = TopAdapter()
        // 九宫格 - 本周编辑
        viewModel?.recommendTemplatesLive?.observe(viewLifecycleOwner) { recommendTemplates ->
            if (!recommendTemplates.isNullOrEmpty()) {
                topAdapter.setNewData(recommendTemplates)
                // 横向滚动，每列 3 个
                val spanCount = 3 // 9宫格=3
                // A horizontal GridLayoutManager with 3 spans fills each column top to bottom, so
                // positions 0 to 2 form the first column, 3 to 5 the second, and so on.
                rvTop.layoutManager = GridLayoutManager(mActivity, spanCount,RecyclerView.HORIZONTAL,false)
                rvTop.adapter = topAdapter
            }
        }
        // 吸附滚动
        val scrollHelper = GridSnapHelper()
        scrollHelper.attachToRecyclerView(rvTop)
        rvTop.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val cl = 3
                // Dividing the layout position by 3 gives the column index. For example, with 10
                // items the count is 4 columns, so item 9 is in column 3, the last one.
                val position = parent.getChildLayoutPosition(view) / cl
                // 列数向上取整
                var count = if (topAdapter.itemCount % cl == 0) {
                    topAdapter.itemCount / cl
                }
                else {
                    topAdapter.itemCount / cl + 1
                }
                if (position == 0) {
                    // 第一列左侧需要加边距
                    outRect.left = DensityUtils.dp(16)
                }
                // The last column gets a right inset of screen width minus dp(289) minus dp(10),
                // instead of the usual dp(10) gap.
                if (position < count-1) {
                    // 非最后一列右侧需要加间距
                    outRect.right = DensityUtils.dp(10)
                }else{
                    // 使最后一列自动填充剩余宽度
                    outRect.right = DensityUtils.screenWidth() - DensityUtils.dp(289) - DensityUtils.dp(10)
                }
                // Every cell gets dp(10) below it, which spaces the three rows of each column.
                outRect.bottom = DensityUtils.dp(10)
            }
        })

        popularAdapter = PopularAdapter()
        // Reaching the end of rvPopular calls onLoadMore, which advances page and requests the
        // next page with the saved groupCode.
        popularAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            onLoadMore()
        }, rvPopular) // 加载更多
        // After each non-empty list is set, refreshPlaying runs, so a target that only exists on a
        // newly loaded page can still be found and scrolled to.
        viewModel?.discoverTemplatesLive?.observe(viewLifecycleOwner) { discoverTemplates ->
            if (!discoverTemplates.isNullOrEmpty()) {
                popularAdapter.setNewData(discoverTemplates)
                rvPopular.adapter = popularAdapter
                // 使列表定位到播放的item
                refreshPlaying()
            }
        }
        // 禁用 嵌套滚轮
        rvPopular.isNestedScrollingEnabled = false
        // Each row gets a dp(10) bottom gap through PopularItemDecoration.
        rvPopular.addItemDecoration(PopularItemDecoration()) // 子列表间距

    }

    /**
     * 九宫格吸附，非第一列时额外偏移
     */
    class GridSnapHelper : LinearSnapHelper() {
        /**
         * Starts from LinearSnapHelper's horizontal distance and, for grid layouts, adds dp(23)
         * when the target is not in the first column, i.e. when its adapter position is 3 or more.
         */
        override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
            // 根据目标 targetView 计算要滚动的距离
            val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
            if (out != null && layoutManager is GridLayoutManager) {
                val targetIndex = layoutManager.getPosition(targetView)

                if (targetIndex < 3) {
                    out[0] = out[0] + 0
                }
                else {
                    out[0] = out[0] + DensityUtils.dp(23)
                }
            }
            return out
        }
    }

    /** 热门列表间距 */
    private class PopularItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the bottom offset is set, so rows are separated by dp(10) with no side insets.
            outRect.bottom = DensityUtils.dp(10)
        }
    }


    /** 绑定视图 */
    private fun bindViews() {
        // If mContentView is null, no view is bound, and any later access to these lateinit fields
        // throws UninitializedPropertyAccessException.
        if (mContentView != null) {
            retryLayout = mContentView!!.findViewById(R.id.retryLayout)
            rvHits = mContentView!!.findViewById(R.id.rvHits)
            rvPopular = mContentView!!.findViewById(R.id.rvPopular)
            rvTop = mContentView!!.findViewById(R.id.rvTop)
            gpDiscover = mContentView!!.findViewById(R.id.gpDiscover)
            tvRetry = mContentView!!.findViewById(R.id.tvRetry)
            emptyLayout = mContentView!!.findViewById(R.id.emptyLayout)
            scrollView =  mContentView!!.findViewById(R.id.scrollView)
        }
    }

    /**
     * 观察 ViewModel 的关键数据：
     * 1. 播放状态流
     * 2. 当前播放的歌曲变化 → 刷新对应列表
     * 3. 播放 mediaId 变化 → 定位并播放
     */
    private fun observeData() {
        // 观察播放状态流（PlayState）
        lifecycleScope.launch {
            // collectLatest mirrors Playing and Paused into the shared current song's isPlaying
            // flag. Other states leave the flag unchanged. openPlayer reads this flag to decide
            // whether to restart playback.
            viewModel?.playerController?.playStateFlow()?.collectLatest { state ->
                state.apply {
                    if (this == PlayState.Playing){
                        PlaybackQueue.currentSongInfo?.isPlaying = true
                    }else if (this == PlayState.Paused){
                        PlaybackQueue.currentSongInfo?.isPlaying = false
                    }
                }
            }
        }
        // 观察当前正在播放的歌曲变化
        viewModel?.playerController?.currentSongLiveData()?.observe(viewLifecycleOwner) {
            if (viewModel?.playerController?.playStateFlow()?.value == PlayState.Paused) {
                PlaybackQueue.currentSongInfo?.isPlaying = true
            }
            // 刷新当前播放所在的列表
            when(currentType){
                // Only the list recorded in currentType is rebound, so the list that started
                // playback redraws when the current song changes.
                Type.HITS -> hitAdapter.notifyDataSetChanged()
                Type.TOP -> topAdapter.notifyDataSetChanged()
                else -> popularAdapter.notifyDataSetChanged()
            }
        }
        // Each new mediaId posted to the ViewModel tries to locate and replay that item in the
        // loaded lists.
        viewModel?.mediaIdLive?.observe(viewLifecycleOwner) {
            refreshPlaying()
        }
    }

    /**
     * 直接播放列表中的模板（不关闭页面）
     *
     * @param item 模板项
     * @param type 当前列表类型
     */
    private fun playTemplate(item: QETemplateInfo, type: Type){
        // Play tab and play mode are reset to empty strings before playback starts from this
        // screen.
        PlaybackQueue.setPlayTab("")
        viewModel?.setPlayMode("")
        viewModel?.playMediaAndRefreshList(
            mediaId = item.templateCode, // mediaId
            isUpdateList = PlaybackQueue.currentSongInfo?.groupCode != item.groupCode, // 是否切换了分组
            isPerformClick = true,
            playFrom = "PLAY_FROM_DISCOVER",
            position = when (type){
                // Maps the source list to 0, 1 or 2 for the ViewModel; isUpdateList above is true
                // whenever the item's groupCode differs from the current song's group.
                Type.HITS -> 0
                Type.TOP -> 1
                else -> 2
            }
        )
        // currentType is set after the play request, so the currentSongLiveData observer redraws
        // this list from then on.
        currentType = type
    }


    /**
     * 从发现页跳转到播放页
     *
     * @param mediaId 模板唯一编码
     * @param subTitle 模板分组编码
     * @param type 来源页面类型
     */
    private fun openPlayer(
        mediaId: String,
        subTitle: String,
        type: Type
    ) {
        PlaybackQueue.setPlayTab("")
        viewModel?.setPlayMode("")
        // 当前播放的歌曲与目标相同且未暂停时直接跳转
        if ((PlaybackQueue.currentSongInfo?.let { it.fileId == TtidConverter.parseHexTtid(mediaId) } == true) &&
            PlaybackQueue.currentSongInfo?.groupCode == subTitle &&
            PlaybackQueue.currentSongInfo?.isPlaying != false) {
            // This branch applies when the current song's fileId equals the hex-parsed mediaId,
            // its groupCode equals subTitle, and isPlaying is not false (a null flag counts). Then
            // the player is only opened, without restarting playback or changing currentType.
            ARouter.getInstance().build("/editor/player")
                .withString(PlaybackQueue.mediaKey, mediaId)
                .withBoolean("from_discover", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation()
        } else {
            // In every other case currentType is updated and playback is restarted before
            // navigating, so the player screen opens on the new item. FLAG_ACTIVITY_CLEAR_TOP
            // reuses an existing player Activity instead of stacking another.
            currentType = type
            // 否则开始新的播放
            viewModel?.playMediaAndRefreshList(
            mediaId = mediaId, // mediaId
            isUpdateList = PlaybackQueue.currentSongInfo?.groupCode != subTitle, // 是否切换了分组
            isPerformClick = true,
            playFrom = "PLAY_FROM_DISCOVER",
            position = when (type){
                    Type.HITS -> 0
                    Type.TOP -> 1
                    else -> 2
                }
            )
            // 跳转到播放页面
            ARouter.getInstance().build("/editor/player")
                .withString(PlaybackQueue.mediaKey, mediaId)
                .withBoolean("from_discover", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation()
        }
    }
}
