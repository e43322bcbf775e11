/*
 * Forwards each write to the underlying sink, then reports the running byte total and the body's
 * declared length to the listener.
 */
package progress

import okhttp3.RequestBody
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class ProgressSink(
  sink: Sink,
  private val requestBody: RequestBody,
  private val progressListener: ProgressListener
) : ForwardingSink(sink) {
  private var bytesWritten: Long = 0L

  override fun write(source: Buffer, byteCount: Long) {
    super.write(source, byteCount)
    // The count grows only after the forward returns, so a write that throws is never reported.
    bytesWritten += byteCount
    progressListener.onProgress(bytesWritten, requestBody.contentLength())
  }
}
