/*
 * Holds the analytics event names used across the app and sends each event, with optional string
 * parameters, to UserBehaviorLog after writing it to the debug log. The three entry points do the
 * same thing: track and trackEvent just call logEvent with the same arguments. All three are
 * @JvmStatic, so Java callers can invoke them without the object instance.
 */
package analytics2

import android.util.Log
import com.dordeno.jallarix.common.UserBehaviorLog
import kotlin.jvm.JvmStatic

/**
 * A stateless object; the const values are compile-time constants that Kotlin inlines at call
 * sites.
 */
object EventHelper {

    /**
     * Each constant's value is passed as-is as the event key, so changing one here splits that
     * event's data between the old and new names.
     */
    const val settingPageClick = "SettingPage_Click"
    const val subscriptionFail = "Subscription_Fail"
    const val vipRestore = "Vip_Restore"
    const val vipGoodsFormGp = "Vip_Goods_Form_Gp"
    const val vipPurchaseFormGp = "Vip_Purchase_Form_Gp"
    const val vipOrderCheck = "Vip_Order_Check"
    const val vipPurchaseFormOrderCheck = "Vip_Purchase_Form_Order_Check"
    const val vipIsPurchase = "Vip_Is_Purchase"
    const val vipGpConnect = "Vip_Gp_Connect"
    const val memeZooInfiniteReport = "MEME_ZOO_INFINITE_REPORT"
    const val popExp = "Pop_Exp"
    const val popClick = "Pop_Click"
    const val audioPlayStart = "AudioPlay_Start"
    const val audioPlayEnd = "AudioPlay_End"
    const val audioPlayPageEnter = "AudioPlayPage_Enter"
    const val permissionRequest = "Permission_Request"
    const val permissionResult = "Permission_Result"
    const val taskSuccessBarShow = "TaskSuccessBar_Show"
    const val taskSuccessBarClick = "TaskSuccessBar_Click"
    const val aiCoverVoiceCreatePageClick = "AICover_VoiceCreatePage_Click"
    const val aiCoverVoiceCreateSuccess = "AICover_VoiceCreate_Success"
    const val deepseekTextStart = "Rythmix_DeepseekText_Start"
    const val deepseekTextResult = "Rythmix_DeepseekText_Result"
    const val popupRateShow = "Popup_rate_show"
    const val popupRateClick = "Popup_rate_click"
    const val homePageEnter = "HomePage_Enter"
    const val homePageClick = "HomePage_Click"
    const val aiCoverPageClick = "AICoverPage_Click"
    const val aiCoverCreateStart = "Rythmix_AICoverCreate_Start"
    const val aiCoverLinkExtractionStart = "AICover_Link_Extraction_Start"
    const val aiCoverLinkExtractionResult = "AICover_Link_Extraction_Result"
    const val aiCoverCreateResult = "Rythmix_AICoverCreate_Result"
    const val introductionPageEnter = "App_IntroductionPage_Enter"
    const val createSongClick = "Rythmix_CreateSong_Click"
    const val createSongStart = "Rythmix_CreateSong_Start"
    const val createSongResult = "Rythmix_CreateSong_Result"
    const val templatePageProcessingClick = "TemplatePage_Processing_Click"
    const val popupShareShow = "Popup_Share_Show"
    const val popupShareClick = "Popup_Share_Click"
    const val subscriptionEnter = "Subscription_Enter"
    const val subscriptionStart = "Subscription_Start"
    const val homePageSocialMediaClick = "HomePage_SocialMedia_Click"
    const val homePageTemplateClick = "HomePage_Template_Click"
    const val homePageTemplatePopShow = "HomePage_TemplatePop_Show"
    const val homePageTemplatePopClick = "HomePage_TemplatePop_Click"
    const val templatePageClick = "TemplatePage_Click"
    const val subscriptionShow = "Subscription_Show"
    const val subscriptionClick = "Subscription_Click"
    const val subscriptionSuccess = "Subscription_Success"
    const val homePageModuleEnter = "HomePage_Module_Enter"

    @JvmStatic
    fun logEvent(eventName: String, map: Map<String, String>? = null) {
        // The map is printed with toString, so a null map appears as the text null in the log
        // line.
        Log.d("EventHelper>>>", "eventName $eventName map ${map?.toString()}")
        UserBehaviorLog.onKVEvent(eventName, map?.let { HashMap(it) })
    }

    /** logEvent under the name some callers use. */
    @JvmStatic
    fun track(eventName: String, map: Map<String, String>? = null) = logEvent(eventName, map)

    /** logEvent under the name some callers use. */
    @JvmStatic
    fun trackEvent(eventName: String, map: Map<String, String>? = null) = logEvent(eventName, map)
}
