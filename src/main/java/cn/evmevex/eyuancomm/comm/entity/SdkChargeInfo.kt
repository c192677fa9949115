/*
 * Serializable, mutable set of charge fields: user, role, server, product, order IDs, amount,
 * timestamps, sign and payment settings. Every field starts empty or zero except payment, which
 * starts at 1.
 */
package cn.evmevex.eyuancomm.comm.entity

import java.io.Serializable

class SdkChargeInfo : Serializable {
    var userId = ""// SDK用户ID
    var roleId = ""// 角色ID
    var roleName = ""// 角色名称
    var roleLevel = ""
    var roleCTime: Long = 0 //角色创建时间(秒)
    var serverId = "" //区服ID
    var serverName = "" //区服名称
    var amount = 0
    var productId = "" //道具ID
    var productName = "" //道具名称
    var productDesc = "" //道具描述
    var cpOrderId = "" //CP订单ID
    var orderId = ""
    var channelNotifyUrl = ""
    var channelExt = ""
    var cpExt = "" //游戏传入的参数
    var cpPayTime:Long = 0 //CP支付时间(秒)
    var cpPaySign = "" //充值参数签名
    var payment = 1
    var is_pay_open_browser  = 0
    var payment_url = ""

    /**
     * Lists the fields up to cpPaySign; payment, is_pay_open_browser and payment_url are left out
     * of the text.
     */
    override fun toString(): String {
        return "SdkChargeInfo(userId='$userId', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', roleCTime=$roleCTime, serverId='$serverId', serverName='$serverName', amount=$amount, productId='$productId', productName='$productName', productDesc='$productDesc', cpOrderId='$cpOrderId', orderId='$orderId', channelNotifyUrl='$channelNotifyUrl', channelExt='$channelExt', cpExt='$cpExt', cpPayTime=$cpPayTime, cpPaySign='$cpPaySign')"
    }
}
