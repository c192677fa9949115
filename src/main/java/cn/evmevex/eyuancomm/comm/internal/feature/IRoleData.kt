/*
 * Reports a role's creation, launch and upgrade to a channel, each with the activity and the
 * role's SdkRoleInfo.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Activity
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo

/**
 * 角色数据上报.
 */
interface IRoleData {
    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo)

    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo)

    fun roleUpgrade(activity: Activity, roleInfo: SdkRoleInfo)
}
