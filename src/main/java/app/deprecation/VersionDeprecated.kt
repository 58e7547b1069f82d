package app.deprecation

/**
 * Repeatable, source-only annotation that records a [version] requirement for a declaration,
 * with an optional [errorCode], [level], [message] and [versionKind].
 */
@SinceKotlin("1.2")
@kotlin.annotation.Target(
  AnnotationTarget.CLASS,
  AnnotationTarget.FUNCTION,
  AnnotationTarget.PROPERTY,
  AnnotationTarget.CONSTRUCTOR,
  AnnotationTarget.TYPEALIAS
)
/**
 * SOURCE retention drops the annotation after compilation, so neither reflection nor compiled
 * classes can see it.
 */
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
@Repeatable
annotation class VersionDeprecated(
  val version: String,

  val errorCode: Int = -1,

  val level: DeprecationLevel = DeprecationLevel.ERROR,

  /**
   * The optional human-readable message.
   */
  val message: String = "",

  val versionKind: VersionKind = VersionKind.LANGUAGE_VERSION
)
