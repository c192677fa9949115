/*
 * Enum of three menu feature constants, switch, link and close, with no fields or behaviour of
 * their own.
 */
package cn.evmevex.eyuancomm.impl.channel.huawei.floatview

/**
 * 华为渠道悬浮球菜单功能.
 */
enum class FloatFeature {
    FEATURE_SWITCH,
    FEATURE_LINK,
    FEATURE_CLOSE
}
