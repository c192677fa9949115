/*
 * Packs a folder's files and subfolders into one zip archive. zipAll opens the output stream and
 * hands it to addDirToZip, which recurses with paths relative to the starting folder; the stream
 * closes after the whole walk returns.
 */
package cn.evmevex.eyuancomm.comm.ext

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**  压缩文件夹，内含 .zip, 会被忽略 */
fun File.zipAll(zipFile: String) {
    val zipOutputStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
    return zipOutputStream.use { zos ->
        addDirToZip(zos, this, "")
    }
}

private fun addDirToZip(zipOutputStream: ZipOutputStream, sourceFile: File, parentDirPath: String) {
    val data = ByteArray(2048)

    // listFiles returns null for a non-folder or unreadable folder, and then nothing is added.
    sourceFile.listFiles()?.forEach {
        // Folders ending in .zip are skipped too, and an archive written inside the source folder
        // is kept out of itself.
        if(it.name.endsWith(".zip", true)) return@forEach

        // Top-level items get bare names; b.txt inside folder a becomes a/b.txt.
        val entryPath = if (parentDirPath.isEmpty()) {
            it.name
        } else {
            "$parentDirPath/${it.name}"
        }
        if (!it.isDirectory) {
            FileInputStream(it).use { fi ->
                BufferedInputStream(fi).use { origin ->
                    val entry = ZipEntry(entryPath)
                    entry.time = it.lastModified() // 获取修改时间
                    zipOutputStream.putNextEntry(entry)
                    while (true) {
                        val readBytes = origin.read(data)
                        if (readBytes == -1) {
                            break
                        }
                        zipOutputStream.write(data, 0, readBytes)
                    }
                    zipOutputStream.closeEntry()
                }
            }
        }else {
            // 添加目录条目，注意末尾的斜杠
            val entry = ZipEntry("$entryPath/")
            entry.time = it.lastModified() // 获取修改时间
            // Each folder gets its own entry, so empty folders survive in the archive.
            zipOutputStream.putNextEntry(entry)
            zipOutputStream.closeEntry()

            // 递归添加子目录中的内容
            addDirToZip(zipOutputStream, it, entryPath)
        }
    }
}
