/*
 * Builds a DocumentInfo from a content URI by querying the content resolver for the first row's
 * display name, size and last-modified time, and asking the resolver for the MIME type. If the
 * query returns null or has no row, it throws an IOException instead of returning partial details.
 */
package app.solraren

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import expo.modules.documentpicker.DocumentInfo
import java.io.File
import java.io.IOException

class DocumentInfoReader(private val context: Context) {
  fun readDocumentInfo(uri: Uri): DocumentInfo {
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
      // No row (e.g. a deleted document) also ends in the IOException below.
      if (!cursor.moveToFirst()) return@use

      val name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
      val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
      // A null SIZE column gives a null size rather than zero.
      val size: Long? = if (!cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else null
      val mimeType = context.contentResolver.getType(uri)

      // Prefers the provider's last-modified column, then the file at the URI path, then the
      // current time, which is also the result if any step throws.
      val lastModified: Long = try {
        val columnIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
          cursor.getLong(columnIndex)
        } else {
          val path = uri.path ?: ""
          val file = File(path)
          if (file.exists()) file.lastModified() else System.currentTimeMillis()
        }
      } catch (e: Exception) {
        System.currentTimeMillis()
      }

      return DocumentInfo(
        uri = uri,
        name = name,
        mimeType = mimeType,
        size = size,
        lastModified = lastModified,
      )
    }

    throw IOException("Failed to read document details for URI: $uri")
  }
}
