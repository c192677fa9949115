package cn.evmevex.eyuancomm.comm.entity

/**
 * 游戏事件. fbAliasName is the Facebook name of a standard event; unset, it is the event name.
 */
class SdkEvent {
    var eventName = ""
    var standard = false
    var fbAliasName = ""
        get() = field.ifEmpty { eventName }
}
