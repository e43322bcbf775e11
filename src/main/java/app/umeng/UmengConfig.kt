/*
 * Holds the app key and channel that UmengInitializer reads from manifest metadata.
 */
package app.umeng

internal data class UmengConfig(
  val appKey: String,
  val channel: String,
)
