package cn.evmevex.eyuancomm.comm.utils

import android.app.Application
import android.content.Context
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.OwnDebugUtils
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.ClassicFlattener
import com.elvishew.xlog.printer.Printer
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import com.elvishew.xlog.printer.file.writer.SimpleWriter
import java.io.File

/**
 * 日志工具类
 *
 */
object Logger {

    /**
     * This flag stops XLog from being initialized twice. It also keeps the log methods from
     * writing to the file printer before initXLog has run.
     */
    private var initialized = false


    /**
     * 获取日志目录
     */
    @JvmStatic
    fun getLogDirectory(context: Context): File {
        return File(context.getExternalFilesDir(null), "logs/eyuancomm")
    }

    @JvmStatic
    fun initXLog(application: Application) {
        // LogUtils.DEBUG is updated on every call, before the guard. The XLog level, however, is
        // fixed by whichever call initializes first.
        LogUtils.DEBUG = OwnDebugUtils.isOwnDebug(application,"yyxx_comm.properties","yyxx_game","YYXX_OWN_DEBUG")

        if (initialized) return

        val logDir = getLogDirectory(application)
        if (!logDir.exists()) {
            logDir.mkdirs()
        }


        // A new file starts once the current one passes 10 MiB (10,485,760 bytes). Files last
        // modified more than 3 days ago (259,200,000 ms) are deleted.
        XLog.init(
            LogConfiguration.Builder()
                .logLevel(if (LogUtils.DEBUG) LogLevel.ALL else LogLevel.INFO)
                .tag("eyuancomm_sdk")
                .build(),


            *arrayOf<Printer>(

                FilePrinter.Builder(logDir.absolutePath)
                    .fileNameGenerator(DateFileNameGenerator()) // 按日期分文件
                    .backupStrategy(
                        FileSizeBackupStrategy2(10L * 1024 * 1024, 1)
                    ) // 超过10M创建新文件
                    // 清理策略：3天前的日志自动删除（保留最近 3 天）
                    .cleanStrategy(FileLastModifiedCleanStrategy(3L * 24 * 60 * 60 * 1000))
                    .flattener(ClassicFlattener())
                    .writer(SimpleWriter())
                    .build()
            )
        )

        initialized = true
    }

    @JvmStatic
    fun e(any: Any?) {
        e("eyuancomm_sdk", any)
    }


    @JvmStatic
    fun i(any: Any?) {
        i("eyuancomm_sdk", any)
    }

    @JvmStatic
    fun d(any: Any?) {
        d("eyuancomm_sdk", any)
    }

    @JvmStatic
    fun logHandler(msg: String) {
        LogUtils.logHandler(msg)
        // The message always reaches LogUtils, and it is copied to the file log only after
        // initXLog.
        if (initialized) {
            XLog.tag("eyuancomm_sdk").i(msg)
        }
    }

    /**
     * LogUtils receives every message. The file copy happens only after initXLog, with a null
     * message written as "null".
     */
    @JvmStatic
    fun d(tag:String,any: Any?) {
        LogUtils.d(tag,any)
        if (initialized) {
            XLog.tag(tag).d(any?.toString() ?: "null")
        }
    }

    @JvmStatic
    fun e(tag:String,any: Any?) {
        LogUtils.e(tag,any)
        if (initialized) {
            XLog.tag(tag).e(any?.toString() ?: "null")
        }
    }

    @JvmStatic
    fun i(tag:String,any: Any?) {
        LogUtils.i(tag,any)
        if (initialized)
            XLog.tag(tag).i(any?.toString() ?: "null")
    }


}
