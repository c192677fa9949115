package cn.evmevex.eyuancomm.comm.internal

/**
 * SDK 结果回调: code 0 is success, -1 failure.
 */
interface ICallback {
    fun onResult(code: Int, result: String)
}
