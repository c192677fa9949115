@file:JvmName("Filters")

package cn.evmevex.eyuancomm.comm.ext

fun filterAccount(s: String): Boolean = s.filterAccount()

fun filterPwd(s: String): Boolean = s.filterPwd()

fun filterPhone(s: String): Boolean = s.filterPhone()
