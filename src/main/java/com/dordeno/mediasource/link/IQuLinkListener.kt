/*
 * Receives named events, each with string key-value parameters.
 */
package com.dordeno.mediasource.link

import java.util.HashMap

interface IQuLinkListener {
    fun onEvent(eventId: String, paramMap: HashMap<String, String>)
}
