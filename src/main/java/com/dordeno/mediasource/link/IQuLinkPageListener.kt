/*
 * Callback with a single no-argument method for a page action.
 */
package com.dordeno.mediasource.link

interface IQuLinkPageListener {
    fun onPageAction()
}
