package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.model.OrdersExport
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Clears the export directory, names the file from the Content-Disposition
 * header, and streams the body to disk without loading it into memory.
 */
internal suspend fun exportedOrdersFile(
    directory: File,
    response: Response<ResponseBody>,
    periodDays: Int,
    onFileNamed: (File) -> Unit,
    body: ResponseBody
): File {
    directory.mkdirs()
    // Old files are removed first, so the directory holds only the latest export.
    directory.listFiles()?.forEach { it.delete() }
    val file = File(
        directory,
        OrdersExport.fileName(response.headers()["Content-Disposition"], periodDays)
    )
    // The file is handed to the caller before the copy starts, so the caller can reach it even if
    // streaming fails.
    onFileNamed(file)
    body.use { source ->
        file.outputStream().use { sink -> source.byteStream().copyTo(sink) }
    }
    return file
}
