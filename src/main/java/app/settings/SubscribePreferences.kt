/*
 * Keeps subscription and purchase state in one preferences store from BaseSettingsPrefs. It holds
 * the key constants, subscription checks, per-project one-time unlock records serialized with
 * Gson, and two purchase counters updated by read-then-write calls. Most helpers catch exceptions
 * and fall back to false, null or no write, so a failing store reads as not purchased. The generic
 * getters and setters at the end accept any key in the same store.
 */
package app.settings

import android.text.TextUtils
import com.google.gson.Gson
import engine.settings.BaseSettingsPrefs

/**
 * 付费订阅相关的sp可以放这里面
 *
 */
object SubscribePreferences : BaseSettingsPrefs() {
    /**
     * 购买时间
     */
    const val purchaseTime = "subscribe_purchase_time"

    /**
     * 是否有订阅订单
     */
    const val hasSubscribeOrders = "has_subscribe_orders"

    const val subBackRightVip = "sub_back_right_vip"

    /**
     * 一次性付费项目信息
     */
    const val onceProject = "subscribe_once_project"

    /**
     * 一次性购买次数
     */
    const val purchase = "subscribe_purchase"

    /**
     * 照片一次性购买次数
     */
    const val purchasePicture = "subscribe_purchase_picture"

    /**
     * 订阅测试
     */
    const val subVipTest = "SUB_VIP_TEST"

    /**
     * 是否需要好评
     */
    const val showGoodScore = "SHOW_GOOD_SCORE"

    /**
     * 最后播放的id
     */
    const val oldPlayMediaId = "OLD_PLAY_MEDIA_ID"

    /**
     * 最后播放的id分组
     */
    const val oldPlayMediaIdGroup = "OLD_PLAY_MEDIA_ID_GROUP"

    /**
     * 是否创建过歌曲
     */
    const val hasCreateSong = "HAS_CREATE_SONG"

    /**
     * 是否显示通知消息
     */
    const val showNotificationMessageKey = "SHOW_NOTIFICATION_MESSAGE"


    override fun getPrefFileName(): String = "SwapFaceSp"

    /**
     * Subscribed means a non-empty purchase time was saved or the has-orders flag is true; an
     * empty saved purchase time counts as absent.
     */
    fun isSubscribed() =
        !TextUtils.isEmpty(
            sharedPref.getString(
                purchaseTime, ""
            )
        ) || sharedPref.getBoolean(hasSubscribeOrders, false)

    fun setHasSubscribeOrders(hasOrders: Boolean) = setBoolean(hasSubscribeOrders, hasOrders)

    fun isSubBackRightVip() = sharedPref.getBoolean(subBackRightVip, false)

    fun setSubBackRightVip(v2 : Boolean) = setBoolean(subBackRightVip, v2)

    fun saveOnceProject(onceProjectBean: OnceUnlockProjectBean) {
        try {
            val json = Gson().toJson(onceProjectBean)
            // Each project has its own key, the prefix plus the id. For example, id 42 is stored
            // under subscribe_once_project42, and saving again overwrites it.
            sharedPref.setString("$onceProject${onceProjectBean.id}", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearOnceProject(projectId: Long) {
        try {
            // Clearing writes an empty string instead of removing the key, and getOnceProject
            // treats that the same as never saved.
            sharedPref.setString("$onceProject$projectId", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getOnceProject(projectId: Long): OnceUnlockProjectBean? {
        return try {
            val contentJson = sharedPref.getString("$onceProject$projectId", "")
            if (contentJson.isNotEmpty()) {
                Gson().fromJson(contentJson, OnceUnlockProjectBean::class.java)
            } else null
        } catch (e: Exception) {
            // Malformed JSON or a store failure also returns null, and unlike the other helpers
            // nothing is printed.
            null
        }
    }

    fun hasPurchase(): Boolean {
        return try {
            val resultCount = sharedPref.getInt(purchase, 0)
            // Any stored count above zero counts as having a purchase; a missing key reads as 0.
            resultCount > 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun hasPurchasePicture(): Boolean {
        return try {
            val resultCount = sharedPref.getInt(purchasePicture, 0)
            resultCount > 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun incrementPurchase() {
        try {
            val resultCount = sharedPref.getInt(purchase, 0)
            // The new value is the stored count plus one, so 2 becomes 3.
            sharedPref.setInt(purchase, resultCount + 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun decrementPurchase() {
        try {
            val resultCount = sharedPref.getInt(purchase, 0)
            // This guard keeps the count from going below zero: 1 becomes 0, while 0 stays 0 and
            // nothing is written.
            if (resultCount > 0) {
                sharedPref.setInt(purchase, resultCount - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works on the separate picture counter; the purchase and picture counters never touch each
     * other's keys.
     */
    fun incrementPurchasePicture() {
        try {
            val resultCount = sharedPref.getInt(purchasePicture, 0)
            sharedPref.setInt(purchasePicture, resultCount + 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun decrementPurchasePicture() {
        try {
            val resultCount = sharedPref.getInt(purchasePicture, 0)
            if (resultCount > 0) {
                sharedPref.setInt(purchasePicture, resultCount - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Defaults to true when never set, unlike the good-score flag, which defaults to false.
     */
    fun showNotificationMessage() = sharedPref.getBoolean(showNotificationMessageKey, true)
    fun setShowNotificationMessage(show: Boolean) = setBoolean(showNotificationMessageKey, show)

    fun isShowGoodScore() = sharedPref.getBoolean(showGoodScore, false)
    fun setShowGoodScore(isShow: Boolean) = setBoolean(showGoodScore, isShow)

    /**
     * These pass-throughs to the store have no try/catch, so any store exception reaches the
     * caller.
     */
    fun setInt(key: String?, value: Int) {
        sharedPref.setInt(key, value)
    }

    fun setLong(key: String?, value: Long) {
        sharedPref.setLong(key, value)
    }

    fun setString(key: String?, value: String?) {
        sharedPref.setString(key, value)
    }

    fun getBoolean(key: String?, defValue: Boolean): Boolean = sharedPref.getBoolean(key, defValue)

    fun getFloat(key: String?, defValue: Float): Float = sharedPref.getFloat(key, defValue)

    fun getInt(key: String?, defValue: Int): Int = sharedPref.getInt(key, defValue)

    fun getLong(key: String?, defValue: Long = 0L): Long = sharedPref.getLong(key, defValue)

    fun getString(key: String?, defValue: String?): String = sharedPref.getString(key, defValue)

    fun remove(key: String?) {
        sharedPref.remove(key)
    }

    fun setBoolean(key: String?, value: Boolean) {
        sharedPref.setBoolean(key, value)
    }

    fun setFloat(key: String?, value: Float) {
        sharedPref.setFloat(key, value)
    }

}
