/*
 * Entries of the floating-ball menu, whose declaration order fixes each entry's ordinal.
 */
package cn.evmevex.eyuancomm.core.entity

/**
 * 悬浮球菜单功能.
 */
enum class FloatFeature {
    FEATURE_MEMBER,
    FEATURE_GIF,
    FEATURE_GM,
    FEATURE_EMAIL,
    FEATURE_CHARGE,
    FEATURE_INVITE,
    FEATURE_LOGOUT
}
