/*
 * Prepares an exported orders CSV for sharing: a cache subdirectory holds the file, and the file
 * is named from a Content-Disposition header if that name passes a strict pattern. shareIntent
 * turns the file into a FileProvider content URI and wraps it in a send chooser, so the file must
 * lie where the app's provider configuration exposes it.
 */
package com.dorlaren.merchant.data.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Shared rules for the merchant order CSV export. */
object OrdersExport {
    const val CSV_MIME_TYPE = "text/csv"
    const val EXPORT_DIRECTORY_NAME = "exports"

    private const val FILE_PROVIDER_SUFFIX = ".fileprovider"
    private const val FILE_EXTENSION = ".csv"
    private const val FALLBACK_FILE_NAME_PREFIX = "orders"

    private val FILE_NAME_IN_DISPOSITION =
        Regex("filename=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)

    /**
     * The whole name must match, with no slashes, so a name like "report.csv" is kept while
     * "../x.csv" is rejected.
     */
    private val SAFE_FILE_NAME = Regex("[A-Za-z0-9][A-Za-z0-9._-]*\\.csv")

    fun exportDirectory(context: Context): File = File(context.cacheDir, EXPORT_DIRECTORY_NAME)

    /** Derive a tidy, single-segment local file name from the response's Content-Disposition. */
    fun fileName(contentDisposition: String?, periodDays: Int): String {
        val fromDisposition = contentDisposition
            ?.let { FILE_NAME_IN_DISPOSITION.find(it) }
            ?.groupValues?.get(1)
            ?.trim()
        // A rejected or missing name falls back, so periodDays 30 gives "orders-30d.csv".
        return fromDisposition?.takeIf { SAFE_FILE_NAME.matches(it) }
            ?: "$FALLBACK_FILE_NAME_PREFIX-${periodDays}d$FILE_EXTENSION"
    }

    fun authority(context: Context): String = context.packageName + FILE_PROVIDER_SUFFIX

    fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, authority(context), file)

    /** Build the system share sheet for [uri], with read grants. */
    fun chooser(uri: Uri, chooserTitle: String): Intent {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = CSV_MIME_TYPE
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The read grant is set on both intents so it reaches whichever app receives the share.
        return Intent.createChooser(send, chooserTitle).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    fun shareIntent(context: Context, file: File, chooserTitle: String): Intent =
        chooser(contentUri(context, file), chooserTitle)
}
