package expo.modules.documentpicker

import android.net.Uri

/**
 * Stand-in for Expo's document picker DocumentInfo (expo-document-picker, not served to Maven): the
 * picked document's details as DocumentInfoReader fills them.
 */
data class DocumentInfo(
  val uri: Uri,
  val name: String?,
  val mimeType: String?,
  val size: Long?,
  val lastModified: Long,
)
