package app.deprecation

import platform.DefaultPlatformSupport

@JvmField
val fallbackInstance: PlatformSupport = DefaultPlatformSupport()

/**
 * Returns whether the current Kotlin version is at least [major].[minor].[patch].
 */
@PublishedApi
@SinceKotlin("1.2")
internal fun isVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean {
    return KotlinVersion.CURRENT.isAtLeast(major, minor, patch)
}

/**
 * Casts [value] to [T]. If the cast fails and the class loader of [value] differs from the one of [T],
 * a [ClassNotFoundException] naming both class loaders is thrown; otherwise the [ClassCastException]
 * is rethrown.
 */
@Throws(ClassNotFoundException::class)
inline fun <reified T : Any> castOrThrow(value: Any): T = try {
  // T is reified, so this cast is checked at run time and a mismatch throws here rather than at a
  // later use.
  value as T
} catch (e: ClassCastException) {
  val instanceClassLoader = value::class.java.classLoader
  val baseClassLoader = T::class.java.classLoader
  // Differing loaders turn the failure into ClassNotFoundException naming both; the same loader
  // rethrows the original exception.
  if (instanceClassLoader != baseClassLoader) {
    throw ClassNotFoundException(
      "Instance class was loaded from a different classloader: $instanceClassLoader, " +
          "base type classloader: $baseClassLoader", e
    )
  } else {
    throw e
  }
}
