package audio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The permission to draw over other apps: from Android 6.0 the user grants it in settings, before
 * that it is granted with the manifest's SYSTEM_ALERT_WINDOW at install time.
 */
object PermissionUtils {
    fun canDrawOverlays(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun hasOverlayPermission(context: Context) = canDrawOverlays(context)

    /**
     * Opens the settings page where the user allows this app to draw over other apps; below 6.0,
     * which has no such page, the app's details page.
     */
    fun requestOverlayPermission(activity: Activity) {
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        } else {
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        activity.startActivity(Intent(action, Uri.parse("package:${activity.packageName}")))
    }
}
