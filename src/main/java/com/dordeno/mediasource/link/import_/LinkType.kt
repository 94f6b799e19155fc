/*
 * Two link categories: APP_LINK and CHANGE.
 */
package com.dordeno.mediasource.link.import_

enum class LinkType {
    APP_LINK,
    CHANGE
}
