package cn.evmevex.eyuancomm

/**
 * Const values are inlined into callers at compile time, so dependents need rebuilding.
 */
object Version {
    //====SDK版本号====
    //版本名
    const val VERSION_NAME = "1.9.5"

    //版本号
    const val VERSION_CODE = 134

    //服务端版本号
    const val SERVER_VERSION = "1.4.7"

}
