/*
 * A UriTransformer that returns each URI unchanged and ignores the MIME type.
 */
package app.uri

import android.net.Uri

object IdentityUriTransformer : UriTransformer {
  override fun transform(uri: Uri, fileMimeType: Any?): Uri = uri
}
