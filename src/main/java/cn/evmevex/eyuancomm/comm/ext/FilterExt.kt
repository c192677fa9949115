@file:JvmName("FilterExt")

package cn.evmevex.eyuancomm.comm.ext

/** 账号: 6-20 letters, digits or underscores. */
fun String.filterAccount(): Boolean = matches(Regex("^[A-Za-z0-9_]{6,20}$"))

/** 密码: 6-20 characters with no whitespace. */
fun String.filterPwd(): Boolean = matches(Regex("^\\S{6,20}$"))

/** 手机号: 5-15 digits. */
fun String.filterPhone(): Boolean = matches(Regex("^[0-9]{5,15}$"))
