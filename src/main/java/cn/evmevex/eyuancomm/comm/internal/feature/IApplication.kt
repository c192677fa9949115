/*
 * Lets a channel hook into the Application's base-context attachment and its initialization.
 */
package cn.evmevex.eyuancomm.comm.internal.feature

import android.app.Application
import android.content.Context

/**
 * 渠道的 Application 回调.
 */
interface IApplication {
    fun attachBaseContext(application: Application, context: Context)

    fun initApplication(application: Application)
}
