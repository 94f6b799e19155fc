/*
 * Configures and starts the behavior-analytics SDK. It picks the A/B-test and collector endpoints
 * from the develop flag and the current zone, and adds device identity when the device-user
 * service supplies it. It also registers a super-property callback with VIP and free-trial state.
 * Services are looked up through ARouter each time init runs, and profileSet is called only after
 * SensorsBehaviorLog.init.
 */
package analytics2

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.valmenix.zoo.base.device.IBillingService
import com.valmenix.zoo.base.device.IDeviceUserService
import com.valmenix.zoo.base.support.ApkInfoProvider
import com.valmenix.zoo.base.support.AppStateModel
import com.dordeno.mobile.platform.route.country.Zone
import com.dordeno.jallarix.common.userbehaviorutils.SensorBehaviourConfig
import com.dordeno.jallarix.common.userbehaviorutils.SensorsBehaviorLog
import com.jallarix.support.ktx.getApplication
import app.kv.AppPrefs
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import route.RouteManagerApi

object SensorBehaviorInitializer {

    const val tag = "SensorUserBehaviour"

    /**
     * Builds a new property object on every call. VIP status is queried from the billing service
     * each time, while the free-trial flag is whatever the ref currently holds.
     */
    private fun buildSuperProperties(
        iBillingService: IBillingService,
        freeTrialUsedToast: Ref.BooleanRef,
    ): JSONObject {
        val superProperties = JSONObject()
        superProperties.put("pub_is_vip", iBillingService.isPurchased(false))
        superProperties.put("pub_freetrial_consumption", freeTrialUsedToast.element)
        return superProperties
    }

    fun init() {
        val zone: Zone = RouteManagerApi.getCurrentZone()
        val country_code = RouteManagerApi.getZoneCode()
        Log.d(tag, " init.getZone()=" + zone + ",getCountry=" + country_code)
        val serverUrl = if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            "https://abtest.analytics.example/api/v2/abtest/online/results?project-key=DEBUG_PROJECT_KEY"
        } else {
            "https://abtest.analytics.example/api/v2/abtest/online/results?project-key=RELEASE_PROJECT_KEY"
        }
        // Only ZONE_AMERICAN selects the US collector; every other zone goes to the Asia
        // collector. The develop flag then appends one of two path suffixes, so four full logger
        // URLs are possible.
        val sensorUrlRegion = if (RouteManagerApi.getCurrentZone() == Zone.ZONE_AMERICAN) {
            "https://collector-us.analytics.example"
        } else {
            "https://collector-asia.analytics.example"
        }
        val sensorServerUrl = if (ApkInfoProvider.getInstance().isOpenDevelopFunction) {
            "/sa?project=default"
        } else {
            "/sa?project=production"
        }
        val sensorServerFullUrl = sensorUrlRegion + sensorServerUrl
        val sensorsBehaviourConfig = SensorBehaviourConfig()
        sensorsBehaviourConfig.setAbServerUrl(serverUrl)
        sensorsBehaviourConfig.setLoggerServerUrl(sensorServerFullUrl)
        val deviceUserService =
            ARouter.getInstance().navigation(IDeviceUserService::class.java)
        // Device id and register time are set only when the service is found and has user info;
        // otherwise the config keeps its defaults.
        if (deviceUserService?.deviceUserInfo != null) {
            sensorsBehaviourConfig.setDuidString(deviceUserService.deviceUserInfo.deviceId)
            sensorsBehaviourConfig.setDeviceRegisterTime(deviceUserService.deviceUserInfo.registerTime)
        }
        sensorsBehaviourConfig.setPlatformName("Rythmix")
        sensorsBehaviourConfig.setDebug(ApkInfoProvider.getInstance().isOpenDevelopFunction)
        val billingService =
            ARouter.getInstance().navigation(IBillingService::class.java)
        // The free-trial flag is read from AppPrefs once, here, and held in a shared mutable ref
        // that the callback lambda reads.
        val freeTrialUsedToast = Ref.BooleanRef()
        freeTrialUsedToast.element = AppPrefs.getBoolean(
            "KEY_FREE_TRY_USED",
            false
        )
        sensorsBehaviourConfig.setDynamicSuperProperties {
            buildSuperProperties(
                billingService,
                freeTrialUsedToast
            )
        }
        SensorsBehaviorLog.init(getApplication(), sensorsBehaviourConfig)
        val obj = JSONObject()
        // Country comes from AppStateModel, not from the RouteManagerApi zone code logged above.
        obj.put("user_country", AppStateModel.getInstance().countryCode)
        SensorsBehaviorLog.profileSet(obj)
    }

    fun doNothing() {
    }
}
