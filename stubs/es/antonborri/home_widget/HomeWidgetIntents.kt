/*
 * Replacement for the home_widget Flutter plugin's two intent helpers, which no reachable registry
 * serves: real immutable PendingIntents, as Android 12+ requires.
 */
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

object HomeWidgetBackgroundIntent {
    const val ACTION = "es.antonborri.home_widget.BACKGROUND"

    /** A broadcast to this app carrying [uri], for the Dart side's background callback. */
    fun getBroadcast(context: Context, uri: Uri): PendingIntent =
        PendingIntent.getBroadcast(
            context, 0, Intent(ACTION, uri).setPackage(context.packageName), FLAGS
        )
}

object HomeWidgetLaunchIntent {
    /** Starts [activityClass] of this app. */
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>): PendingIntent =
        PendingIntent.getActivity(context, 0, Intent(context, activityClass), FLAGS)
}
