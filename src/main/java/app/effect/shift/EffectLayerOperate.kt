package app.effect.shift

import android.text.TextUtils
import boundary.ClipBoundaryUtils
import app.clip.ClipPosition
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect4.ClipUtilsKt.getStuffClipDuration
import app.model.editor.ClipInfo
import app.effect.model.IndexHolder
import effect.operate.AiDubBindOperate
import effect.operate.EffectTimeRangeOperate
import app.effect5.EffectTimelineUtils
import app.util.item.EffectTimelineUtils as ListUtils
import jallarix.engine.storyboard.QStoryboard

/**
 * 基于图层的特效操作基类
 * 
 * 负责按图层分组特效、计算特效相对片段的时间偏移，并重新应用特效。
 * 子类可重写各个步骤来实现具体的特效处理策略。
 */
abstract class EffectLayerOperate : BaseClipOperate() {

    // 图层索引映射表 - 按图层存储特效ID及其在图层中的索引
    private var indexMapByLayer: HashMap<Int, HashMap<String, Int>>? = null
    
    // 总时长缓存
    var totalDuration = 0

    // 首个和最后一个片段的缓存，用于主题片段处理
    var firstClip: ClipModelV2? = null
    var lastClip: ClipModelV2? = null
    
    private var clipList: List<ClipModelV2>? = null

    // 单选/多选模式常量
    open val modeSingle = 1
    open val modeMulti = 2

    // clip 的取值常量
    open val sourceStart = 1
    open val sourceEnd = 2
    open val sourceMid = 3

    /**
     * 当前操作模式，默认为单选模式，子类可重写
     * @return modeSingle(单选模式) 或 modeMulti(多选模式)
     */
    open val currentMode: Int
        get() = modeSingle

    /**
     * 当前的处理方式，默认为 start，子类可重写
     * @return start 或 end 或 mid
     */
    open val currentSource: Int
        get() = sourceStart

    /**
     * 检查引擎是否准备就绪
     * @param engine 引擎实例
     * @return true表示可以继续执行
     */
    open fun isEngineReady(engine: IEngine?): Boolean {
        return engine != null ;
    }

    /**
     * 更新片段缓存信息
     * 缓存首个和最后一个片段，用于主题片段的时间计算
     * @param engine 引擎实例
     */
    fun updateClipCache(engine: IEngine?) {
        val storyboard = engine?.storyboard
        firstClip = ClipBoundaryUtils.getHeadClip(storyboard)
        lastClip = ClipBoundaryUtils.getTailClip(storyboard)
    }

    /**
     * 检查特效是否超出总时长范围
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @return true表示特效结束位置达到或超出总时长
     */
    fun checkOutOfTotalTime(engine: IEngine?, effectDataModel: EffectDataModel?): Boolean {
        engine ?: return false
        effectDataModel?.destVeRange ?: return false
        if (TextUtils.isEmpty(effectDataModel.uniqueId)) {
            return false
        }
        val newEffect =
            engine.effectApi.findEffect(effectDataModel.uniqueId, effectDataModel.groupId)
        if (newEffect == null || newEffect.destVeRange == null) {
            return false
        }
        val datarange = newEffect.destVeRange
        return datarange.position + datarange.length >= totalDuration
    }

    /**
     * 初始化图层数据
     * 按图层分组特效，并为每个特效分配时间信息
     * @param engine 引擎实例
     */
    open fun initGroupData(engine: IEngine?) {
        if (!isEngineReady(engine)) {
            return
        }
        // Results from a previous run are dropped before regrouping, so calling this again does
        // not pile up entries.
        changedEffects.clear()
        boundEffects.clear()
        layerItemMap.clear()
        // The !! depends on isEngineReady rejecting a null engine. An override that
        // accepts null would throw here.
        val storyboard = engine!!.storyboard
        // 缓存所有片段信息，用于后续时间计算
        this.clipList = StoryboardClips.getAllClipModels(storyboard)

        // 按图层分组特效
        val groupLists = EffectTimelineUtils.groupEngineClips(engine, isGroupLayer)
        // With no groups, the maps stay empty but clipList is already refreshed.
        if (groupLists == null) {
            return
        }
        // 为每个分组分配特效并计算时间信息
        for ((_, hashMap) in groupLists) {
            // The group key is ignored. Each group gets a fresh IndexHolder that
            // assignEffectsToLayers fills in.
            assignEffectsToLayers(engine, hashMap, IndexHolder())
        }
    }

    /**
     * 分组和索引映射时使用的图层标志
     */
    var isGroupLayer = false

    /**
     * 更新片段缓存并初始化图层数据
     * @param engine 引擎实例
     */
    open fun prepareClips(engine: IEngine?) {
        // The clip cache must come first, because computeThemeEndClip dereferences lastClip during
        // grouping.
        updateClipCache(engine)
        initGroupData(engine)
    }

    /**
     * 将特效分配到图层并计算时间信息
     * 
     * 1. 遍历每个特效，获取其开始位置所在的片段
     * 2. 根据片段类型（主题开始/主题结束/普通片段）计算时间偏移
     * 3. 为每个特效分配时间信息
     * 
     * @param engine 引擎实例
     * @param tempHashMap 特效及其图层索引
     * @param currentGroupInfo 当前分组信息
     */
    open fun assignEffectsToLayers(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, Int>,
        currentGroupInfo: IndexHolder,
    ) {
        engine ?: return
        // 创建临时映射用于存储计算结果
        val hashMap = LinkedHashMap<EffectDataModel, ClipInfo>()
        
        // 遍历所有特效，计算时间偏移
        for ((model, layerIndex) in tempHashMap) {
            // Only effects whose isEnabled is false are processed. Enabled ones are skipped.
            if (model.isEnabled) {
                continue
            }

            // This returns rather than continues. The rest of the group is abandoned and
            // onLayersAssigned is not called for it.
            if (model.destVeRange == null) {
                return
            }
            
            // 获取特效开始位置的片段
            val clipPositionStart = engine.clipApi.getEffectByClipId(model.destVeRange.position.toLong())
            // An unresolved start clip also abandons the whole group, not just this effect.
            if (clipPositionStart == null || ClipModelV2.ClipType.UNKNOWN == clipPositionStart.clipType) {
                return
            }

            // After the loop, the holder keeps the groupId of the last effect that reached this
            // point.
            currentGroupInfo.value = model.groupId;
            
            // 创建时间信息对象
            val info = ClipInfo()
            // speed carries groupId, and later callers pass it to getSlot as the layer id. path
            // carries uniqueId, and trimStart carries the index from the input map.
            info.speed = model.groupId
            info.path = model.uniqueId
            info.trimStart = layerIndex
            
            // 处理黑场帧
            var flag = clipPositionStart.clipType == ClipModelV2.ClipType.BLACK_FRAME
            // An effect starting on a black frame is marked muted unless a subclass supports black
            // clips.
            if (supportsBlackFrame() && flag) {
                flag = false
            }
            info.muted = flag

            // 计算偏移量
            if (ClipModelV2.ClipType.THEME_START == clipPositionStart.clipType) {
                // 主题开始片段处理
                computeThemeStartClip(engine, model,info, clipPositionStart)
            } else if (ClipModelV2.ClipType.THEME_END == clipPositionStart.clipType) {
                // 主题结束片段处理
                computeThemeEndClip(engine, model,info,clipPositionStart)
            } else if (ClipModelV2.ClipType.NORMAL == clipPositionStart.clipType || ClipModelV2.ClipType.BLACK_FRAME == clipPositionStart.clipType) {
                // 普通片段处理
                onItemClipped(engine,model, info, clipPositionStart)
            }
            
            // 调用子类的处理逻辑
            onItemIndexed(engine,hashMap,model, info, clipPositionStart)
        }
        // 完成图层分配
        onLayersAssigned(engine,hashMap,currentGroupInfo)
    }

    /**
     * 计算普通片段的时间偏移
     * 默认无操作，子类可重写
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param info 时间信息对象
     * @param clipPositionStart 特效开始位置的片段
     */
    open fun onItemClipped(
        engine: IEngine?,
        effectDataModel: EffectDataModel,
        info: ClipInfo,
        clipPositionStart: ClipPosition
    ) {
    }

    /**
     * 计算主题结束片段的时间偏移
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param info 时间信息对象
     * @param clipPositionStart 特效开始位置的片段
     */
    open fun computeThemeEndClip(engine: IEngine?, effectDataModel: EffectDataModel, info: ClipInfo, clipPositionStart: ClipPosition) {
        clipPositionStart.sourceIndex = 0
        // MAX_VALUE is the marker applyItemLayer uses to route this effect to applyEndItem.
        info.kind = Int.MAX_VALUE
        // This is the effect's offset from the start of the last clip. Example: adjustedLength
        // 3000, duration 20000, position 18500 gives 3000 - 1500 = 1500. It needs lastClip set by
        // updateClipCache and a non-null engine.
        info.volume = (lastClip!!.adjustedLength - (engine!!.storyboard.duration - effectDataModel.destVeRange.position))
    }

    /**
     * 计算主题开始片段的时间偏移
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param info 时间信息对象
     * @param clipPositionStart 特效开始位置的片段
     */
    open fun computeThemeStartClip(
        engine: IEngine?,
        effectDataModel: EffectDataModel,
        info: ClipInfo,
        clipPositionStart: ClipPosition
    ) {
        clipPositionStart.sourceIndex = 0
        // MIN_VALUE routes the effect to applyStartItem. The absolute position is kept as the
        // offset.
        info.kind = Int.MIN_VALUE
        info.volume = effectDataModel.destVeRange.position
    }

    /**
     * 特效分配完成后的最终处理
     * 默认无操作，子类可重写
     * 
     * @param engine 引擎实例
     * @param tempHashMap 临时哈希映射
     * @param currentGroupInfo 当前分组信息
     */
    open fun onLayersAssigned(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        currentGroupInfo: IndexHolder,) {
    }

    /**
     * 委托给子类的特效分配处理
     * 在偏移量计算之后调用
     * 
     * @param engine 引擎实例
     * @param tempHashMap 临时哈希映射
     * @param effectDataModel 特效数据模型
     * @param info 时间信息对象
     * @param clipPositionStart 特效开始位置的片段
     */
    open fun onItemIndexed(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        effectDataModel: EffectDataModel,
        info: ClipInfo,
        clipPositionStart: ClipPosition
    ) {
        //需在原有的计算方式之后执行
    }

    /**
     * 按时间范围应用特效
     * 处理特效的时间范围设置，超出可用时长时裁剪长度
     * 
     * @param engine 引擎实例
     * @param model 特效数据模型
     * @param info 特效插槽信息
     * @return true表示应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    fun applyItemWithTime(engine: IEngine, model: EffectDataModel, info: ClipInfo): Boolean {
        val storyboard = engine.storyboard
        val range = model.destVeRange
        
        // 处理无效时间范围的情况
        if (range.position == 0 && range.length == -1) {
            // A range of (0, -1) is applied as-is, with no clamping.
            return applyItemWithIndex(engine, model, info.speed)
        }
        
        // 计算实际可用时长并调整特效时间范围
        val duration = storyboard.duration - getStuffClipDuration(storyboard)
        if (range.position + range.length > duration) {
            val remails = duration - range.position
            // This sets length on the range read from the model. If position is at or past the
            // usable duration, the length becomes 0 or less. A length of 0 makes applyItemWithIndex
            // return true without applying.
            range.length = remails
        }
        
        // 应用特效
        return applyItemWithIndex(engine, model, info.speed)
    }

    /**
     * 应用指定索引的特效
     * 根据特效ID和图层信息执行具体的特效应用操作
     * 
     * @param engine 引擎实例
     * @param model 特效数据模型
     * @param speed 图层索引
     * @return true表示应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    fun applyItemAtIndex(engine: IEngine?, model: EffectDataModel, speed: Int): Boolean {
        var result = true
        val slot = getSlot(model.uniqueId, speed)
        // A negative slot means there is no index for this effect, so nothing is bound.
        if (slot < 0) {
            return false
        }
        
        // 执行绑定操作
        val aiDubBindOperate = AiDubBindOperate(slot, model)
        result = aiDubBindOperate.executeComplex(engine)
        
        // 记录操作结果
        updateEffectStatus(result, model)
        
        // 清理索引映射
        cleanIndex(model.uniqueId, speed)
        return result
    }

    /**
     * 记录特效操作结果
     * 操作成功时加入对应的特效列表
     * 
     * @param result 操作结果，true表示成功，false表示失败
     * @param model 特效数据模型
     */
    fun updateEffectStatus(result: Boolean, model: EffectDataModel?) {
        if (!result ||model==null) return
        boundEffects.add(model)
    }

    /**
     * 清理索引映射中的数据
     * 删除指定特效的索引信息，并调整其他特效的索引
     * 
     * @param id 特效唯一ID
     * @param speed 图层索引
     */
    open fun cleanIndex(id: String?, speed: Int) {
        val effectIndexMap = indexMapByLayer?.get(speed) ?: return
        var index: Int
        // A null id throws here.
        val targetIndex = effectIndexMap[id!!] ?: return

        // 删除指定特效的索引，并调整其他特效的索引
        for ((key, value) in effectIndexMap) {
            index = value
            val effectId = key
            if (index > targetIndex && index > 0) {
                index -= 1
                effectIndexMap[effectId] = index
            }
        }
        effectIndexMap.remove(id)
    }

    /**
     * 应用待处理的指定索引特效
     * 
     * @param engine 引擎实例
     * @return true表示全部应用成功，false表示部分失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyIndexItem(engine: IEngine?): Boolean {
        var result = true
        for ((key, value) in pendingIndexMap) {
            if (key != null && value != null) {
                // A non-short-circuit and is used, so every entry is still applied after a
                // failure.
                result = result and applyItemAtIndex(engine, key, value.speed)
            }
        }
        return result
    }

    /**
     * 应用图层中的所有特效
     * 按图层分组处理特效，根据 kind 区分三种处理方式
     * 
     * @param engine 引擎实例
     * @return true表示全部应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyItemLayer(engine: IEngine?): Boolean {
        engine ?: return false
        // Refreshes totalDuration before any apply, because applyItem compares against it and
        // passes it as the speed offset.
        updateCommonProjectInfo(engine)
        var result = true
        
        // 遍历所有图层
        for ((key, groupItemMap) in layerItemMap) {
            // 遍历图层中的所有特效
            for ((effectDataModel, indexInfo) in groupItemMap) {
                if (effectDataModel.destVeRange == null) {
                    // A null range aborts the whole pass. Remaining layers and their finishLayer
                    // calls are skipped.
                    return false
                }
                val kind = indexInfo.kind
                
                // 根据特效位置类型进行不同的处理
                result = if (Int.MIN_VALUE == kind) {
                    // 开始位置特效
                    result and applyStartItem(engine, effectDataModel, indexInfo)
                } else if (Int.MAX_VALUE == kind) {
                    // 结束位置特效
                    result and applyEndItem(engine, effectDataModel, indexInfo)
                } else {
                    // 中间位置特效
                    result and applyMiddleItem(engine, effectDataModel, indexInfo)
                }
            }
            // 完成图层处理
            finishLayer(engine, key, groupItemMap)
        }
        return result
    }

    /**
     * 图层处理完成后的回调
     * 默认无操作，子类可重写
     * 
     * @param engine 引擎实例
     * @param next 图层信息
     * @param groupItemMap 图层中的特效映射
     */
    @Throws(CloneNotSupportedException::class)
    open fun finishLayer(engine: IEngine?,next: IndexHolder,groupItemMap: LinkedHashMap<EffectDataModel, ClipInfo>) {

    }

    /**
     * 处理开始位置的特效
     * 默认返回true，子类可重写
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param indexInfo 特效插槽信息
     * @return true表示处理成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyStartItem(
        engine: IEngine,
        effectDataModel: EffectDataModel,
        indexInfo: ClipInfo): Boolean {
        return true
    }

    /**
     * 检查特效是否支持黑场视频
     * 默认返回false，子类可重写
     * 
     * @return true表示支持黑场视频，false表示不支持
     */
    open fun supportsBlackFrame(): Boolean {
        return false
    }


    /**
     * 处理中间位置的特效
     * 默认返回true，子类可重写
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param indexInfo 特效插槽信息
     * @return true表示处理成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyMiddleItem(
        engine: IEngine,
        effectDataModel: EffectDataModel,
        indexInfo: ClipInfo): Boolean {
        return true
    }

    /**
     * 处理结束位置的特效
     * 根据最后一个片段的时长重新计算特效的开始位置
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param indexInfo 特效插槽信息
     * @return true表示处理成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyEndItem(
        engine: IEngine,
        effectDataModel: EffectDataModel,
        indexInfo: ClipInfo): Boolean {
        if (lastClip == null) {
            return false
        }

        val storyboard = engine.storyboard
        val range = effectDataModel.destVeRange

        // This reverses computeThemeEndClip so the effect keeps its offset from the start of the
        // last clip. Example: duration 25000, adjustedLength 3000 and volume 1500 give 23500.
        // lastClip is the value cached at prepareClips.
        range.position = storyboard.duration - lastClip!!.adjustedLength + indexInfo.volume

        return applyItemWithIndex(engine, effectDataModel, indexInfo.speed)
    }

    /**
     * 效果插槽索引映射
     * 结构：HashMap[图层ID, HashMap[特效ID, 特效在图层中的索引]]
     */
    open fun initIndexHashMap(storyboard: QStoryboard?) {
        // Must run before any getSlot or cleanIndex call, otherwise they see a null map and return
        // early. executeSimple calls it first.
        indexMapByLayer = EffectDao.getEffectIndexMap(storyboard, isGroupLayer)
    }

    /**
     * 更新总时长信息
     * 
     * @param engine 引擎实例
     */
    fun updateCommonProjectInfo(engine: IEngine?) {
        val storyboard = engine?.storyboard
        // Falls back to 0 when there is no engine or storyboard.
        totalDuration = storyboard?.duration ?: 0
    }

    // 图层和特效映射表 - 按图层存储特效及其时间信息
    val layerItemMap =
        HashMap<IndexHolder, LinkedHashMap<EffectDataModel, ClipInfo>>()

    // 本次处理中改动过的特效和绑定的特效
    val changedEffects: MutableList<EffectDataModel> = ArrayList()
    val boundEffects: MutableList<EffectDataModel> = ArrayList()

    // 分组处理时额外产生的特效，合并到 changedEffects
    val extraChangedEffects: MutableList<EffectDataModel> = ArrayList()

    // 分组处理时额外产生的特效，合并到 boundEffects
    val extraBoundEffects: MutableList<EffectDataModel> = ArrayList()

    // 特效索引映射表 - 存储特效及其时间信息
    val pendingIndexMap = LinkedHashMap<EffectDataModel, ClipInfo>()

    /**
     * 获取指定特效在图层中的索引位置
     * 
     * @param effectId 特效ID
     * @param groupId 图层ID
     * @return 特效在图层中的索引，-1表示未找到
     */
    open fun getSlot(effectId: String?, groupId: Int): Int {
        if (indexMapByLayer == null || TextUtils.isEmpty(effectId)) {
            return -1
        }
        val effectIndexMap = indexMapByLayer!![groupId] ?: return -1
        return effectIndexMap[effectId!!] ?: -1
    }

    /**
     * 获取指定索引位置的片段模型
     * 
     * @param index 片段索引
     * @return 片段模型，不存在时返回null
     */
    open fun getClipAt(index: Int): ClipModelV2? {
        val clipModels = clipList ?: return null
        val length = clipModels.size
        if (length == 0 || index < 0 || index >= length) {
            return null
        }
        return clipModels[index]
    }

    /**
     * 根据特效ID和图层ID应用指定的特效
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param groupId 图层ID
     * @return true表示应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    fun applyItemWithIndex(engine: IEngine, effectDataModel: EffectDataModel?, groupId: Int): Boolean {
        // A zero-length range counts as success and nothing is applied.
        if (effectDataModel != null && effectDataModel.destVeRange != null && 0 == effectDataModel.destVeRange.length) {
            return true
        }
        val slot = getSlot(effectDataModel!!.uniqueId, groupId)
        if (slot < 0) {
            return false
        }
        return applyItem(
            engine,
            effectDataModel,
            slot
        )
    }

    /**
     * 应用指定特效到引擎中
     * 处理超出时长的情况，并记录特效操作状态
     * 
     * @param engine 引擎实例
     * @param effectDataModel 特效数据模型
     * @param slot 特效插槽
     * @return true表示应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    fun applyItem(engine: IEngine, effectDataModel: EffectDataModel?, slot: Int): Boolean {
        if (effectDataModel != null && effectDataModel.destVeRange != null && 0 == effectDataModel.destVeRange.length) {
            return true
        }
        var result = true
        // The check runs before the operate executes. totalDuration is re-read afterwards only
        // when the effect already reached the cached total.
        val flag = checkOutOfTotalTime(engine, effectDataModel)

        // 应用特效到引擎
        val operate = EffectTimeRangeOperate(
            slot,
            effectDataModel,
            null
        )
        operate.setSpeedOffset(totalDuration)
        result = operate.executeSimple(engine)
        updateIndexRecord(result, effectDataModel)

        // 如果超出总时长，更新总时长
        if (flag) {
            updateCommonProjectInfo(engine)
        }
        return result
    }

    /**
     * 更新特效操作状态列表
     * 操作成功时加入对应的特效列表
     * 
     * @param result 操作结果，true表示成功，false表示失败
     * @param effectDataModel 特效数据模型
     */
    fun updateIndexRecord(result: Boolean, effectDataModel: EffectDataModel?) {
        if (!result ||effectDataModel==null ) return
        changedEffects.add(effectDataModel)
    }

    /**
     * 执行特效操作
     * 多选模式只应用特效；单选模式还会处理分组特效并合并结果列表
     * 
     * @param engine 引擎实例
     * @return true表示执行成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        // The index map is rebuilt from the current storyboard on every execution. Indices
        // consumed by cleanIndex in an earlier run do not carry over.
        initIndexHashMap(engine?.storyboard)
        val result: Boolean
        // Multi mode skips grouped-effect processing and the merging of the extra lists.
        if (currentMode == modeMulti) {
            result = applyModeLayers(engine)
        } else {
            val layerResult = applyModeLayers(engine)
            // processGroupedEffects runs even when the layer pass failed. Both results are
            // combined afterwards.
            result = EffectTimelineUtils.processGroupedEffects(
                engine!!, layerItemMap, extraChangedEffects, extraBoundEffects, engine.storyboard.duration
            ) and layerResult
            ListUtils.addAllMissing(changedEffects, extraChangedEffects)
            ListUtils.addAllMissing(boundEffects, extraBoundEffects)
        }
        return result
    }

    /**
     * 根据 clip 应用图层特效、索引特效或两者
     * 
     * @param engine 引擎实例
     * @return true表示应用成功，false表示失败
     */
    @Throws(CloneNotSupportedException::class)
    open fun applyModeLayers(engine: IEngine?): Boolean {
        updateCommonProjectInfo(engine)
        // end applies only layer items and mid applies only index items. Any other value applies
        // both.
        if (currentSource == sourceEnd) {
            return applyItemLayer(engine)
        } else if (currentSource == sourceMid) {
            return applyIndexItem(engine)
        }
        var result = applyItemLayer(engine)
        // Here && is used, so index items are skipped when the layer pass failed. This differs
        // from the loop inside applyIndexItem.
        result = result && applyIndexItem(engine)
        return result
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent? {
        return null
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }

    override fun createModifies(): List<BaseOperate.Modify>? {
        return null
    }
}
