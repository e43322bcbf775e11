/*
 * Groups the actual, compiler, language and expected versions with a file path and ClassId.
 */
package app.versioncheck

import app.metadata.ClassId

data class IncompatibleVersionErrorData(
  val actualVersion: Any?,
  val compilerVersion: Any?,
  val languageVersion: Any?,
  val expectedVersion: Any?,
  val filePath: String,
  val classId: ClassId,
)
