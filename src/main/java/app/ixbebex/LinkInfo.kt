/*
 * Carries the data for one link: a required LinkType plus four optional strings that start as null
 * and are filled in after construction. toString joins all five values as "name = value" pairs
 * separated by commas, and prints unset fields as "null".
 */
package app.ixbebex

import com.dordeno.mediasource.link.import_.LinkType

class LinkInfo(var linkType: LinkType) {

    /**
     * 根据VCM
     */
    var vcmId: String? = null

    /**
     * todo_code
     */
    var todoCode: String? = null

    /**
     * todo_content
     */
    var todoContent: String? = null

    /**
     * extra_str
     */
    var extraStr: String? = null

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("linkType = ").append(linkType).append(", ")
        builder.append("vcmId = ").append(vcmId).append(", ")
        builder.append("todoCode = ").append(todoCode).append(", ")
        builder.append("todoContent = ").append(todoContent).append(", ")
        builder.append("extraStr = ").append(extraStr)
        return builder.toString()
    }
}
