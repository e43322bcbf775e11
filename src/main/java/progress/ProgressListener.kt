/*
 * A single-method interface, so a lambda can implement it.
 */
package progress

/**
 * Told how many bytes of a request body have been written; contentLength is -1 when unknown.
 */
fun interface ProgressListener {
  fun onProgress(bytesWritten: Long, contentLength: Long)
}
