package app.deprecation

/**
 * Which version a [VersionDeprecated] requirement refers to.
 */
enum class VersionKind {
    LANGUAGE_VERSION,
    API_VERSION,
    COMPILER_VERSION,
}
