package app.metadata

/**
 * A class's fully qualified name, as a version-check error names it.
 */
data class ClassId(val fqName: String)
