/*
 * Wraps an OkHttp request body so its bytes pass through ProgressSink, which reports upload
 * progress; content type and length come unchanged from the wrapped body.
 */
package progress

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer

class ProgressRequestBody(
  private val requestBody: RequestBody,
  private val progressListener: ProgressListener
) : RequestBody() {

  override fun contentType(): MediaType? = requestBody.contentType()
  override fun contentLength(): Long = requestBody.contentLength()
  override fun writeTo(sink: BufferedSink) {
    val progressSink = ProgressSink(sink, this, progressListener)
    val bufferedSink = progressSink.buffer()
    requestBody.writeTo(bufferedSink)
    // Flushing pushes any buffered bytes left over into ProgressSink.
    bufferedSink.flush()
  }
}
