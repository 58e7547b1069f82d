package app.deprecation

/**
 * Platform-specific support; [fallbackInstance] is the default implementation.
 */
interface PlatformSupport
