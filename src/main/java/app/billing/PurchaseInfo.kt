/*
 * A plain mutable holder for one purchase's order, token, state, error and store-listing fields.
 * Each field starts at zero, null or empty.
 */
package app.billing

/**
 * 内购详细信息
 */
class PurchaseInfo {
    var type: Int = 0
    var timestamp: Long = 0

    var state = 0
    var orderId: String? = null
    var purchaseToken: String? = null
    var days = 0
    var errorMessage: String? = null  //错误消息

    var name = ""
    var description = ""
    var price = ""
    var currencyCode = ""
    var formattedPrice = ""
    var subtitle = ""
    var skuType = ""
    var subscriptionPeriod = ""
    var originalPrice = ""
    var localizedPrice = ""
}
