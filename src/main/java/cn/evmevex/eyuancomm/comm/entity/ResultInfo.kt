/*
 * Code, message and payload record; defaults are -1 and empty strings.
 */
package cn.evmevex.eyuancomm.comm.entity

data class ResultInfo(var code: Int = -1, var msg: String = "", var data: String = "")
