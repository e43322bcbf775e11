/*
 * Single-method contract; fileMimeType is untyped and null when unknown.
 */
package app.uri

import android.net.Uri

/**
 * Maps a file's URI to the URI to hand on, given the file's MIME type when known.
 */
interface UriTransformer {
  fun transform(uri: Uri, fileMimeType: Any?): Uri
}
