package goods

import com.priretro.ailab.module_billing.googlepaylib.vipPerform.VcmGoodsModelResponse

/** The promoted goods the server configured for the paywall (empty until they are set). */
object VcmGoodsManager {

    @JvmStatic
    var vcmGoodsList: List<VcmGoodsModelResponse.VcmGoodsModel> = emptyList()
}
