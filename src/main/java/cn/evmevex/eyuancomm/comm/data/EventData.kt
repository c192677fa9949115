/*
 * Holds one tracking event: its name and optional JSON parameters.
 */
package cn.evmevex.eyuancomm.comm.data

import org.json.JSONObject

data class EventData(
    var pn: String,
    var params: JSONObject? = null
)
