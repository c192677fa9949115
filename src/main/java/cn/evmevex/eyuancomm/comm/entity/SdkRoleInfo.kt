/*
 * Carries one game role's data as mutable fields: strings that default to empty, and a creation
 * time in seconds. The class is Serializable.
 */
package cn.evmevex.eyuancomm.comm.entity

import java.io.Serializable

/**
 * 角色信息.
 */
class SdkRoleInfo : Serializable {
    var userId = "" // SDK用户ID
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var roleCTime: Long = 0 // 角色创建时间(秒)
    var rolePower = ""
    var roleGold = ""
    var roleChange = ""
    var partyId = ""
    var partyName = ""
    var serverId = ""
    var serverName = ""
    var vipLevel = ""

}
