/*
 * Maps a channel id string to a channel name and to a newly created channel implementation.
 * ImplSdkProxy calls the factory once per proxy and caches the result.
 */
package cn.evmevex.eyuancomm.impl

import cn.evmevex.eyuancomm.comm.internal.feature.IFeature
import cn.evmevex.eyuancomm.impl.channel.eyuangame.EYuanGameChannel
import cn.evmevex.eyuancomm.impl.channel.huawei.HuaweiChannelFeature
import cn.evmevex.eyuancomm.impl.channel.leidian.LeidianChannel
import cn.evmevex.eyuancomm.impl.channel.oppo.OppoChannel
import cn.evmevex.eyuancomm.impl.channel.vivo.VivoChannel
import cn.evmevex.support.hawkeye.LogUtils

object SdkGenerator {

    @JvmStatic
    fun getSdkName(channelId: String): String {
        return when (channelId) {
            "1" -> "oppo"
            "2" -> "vivo"
            "3" -> "huawei"
            "4" -> "eyuangame"
            "7" -> "onestore"
            "8" -> "samsung"
            else -> ""
        }
    }

    fun getSdkInstance(channelId: String): IFeature? {
        LogUtils.e("channelId:$channelId")
        // Each call builds a new object. Ids 4, 7 and 8 all create EYuanGameChannel. Id 5 creates
        // LeidianChannel, while getSdkName returns an empty string for it. Any other id gives
        // null.
        return when (channelId) {
            "1" -> OppoChannel()
            "2" -> VivoChannel()
            "3" -> HuaweiChannelFeature()
            "4" -> EYuanGameChannel()
            "5" -> LeidianChannel()
            "7" -> EYuanGameChannel()
            "8" -> EYuanGameChannel()
            else -> null
        }
    }
}
