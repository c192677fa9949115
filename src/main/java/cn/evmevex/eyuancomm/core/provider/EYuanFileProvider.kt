/*
 * Subclasses the AndroidX FileProvider without changes, adding no behavior of its own.
 */
package cn.evmevex.eyuancomm.core.provider

import androidx.core.content.FileProvider

class EYuanFileProvider : FileProvider()
