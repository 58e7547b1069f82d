package platform

import app.deprecation.PlatformSupport

/**
 * The platform support used when no other is provided.
 */
class DefaultPlatformSupport : PlatformSupport
