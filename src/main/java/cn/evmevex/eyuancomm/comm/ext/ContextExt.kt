package cn.evmevex.eyuancomm.comm.ext

import android.content.Context
import android.content.pm.PackageManager

/** 读取 manifest 的 meta-data; null when it is missing. */
fun Context.getMetaDataValue(key: String): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()
