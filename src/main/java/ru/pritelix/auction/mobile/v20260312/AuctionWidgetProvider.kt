/*
 * Renders the home-screen widget from values the app writes into "HomeWidgetPreferences": the
 * loading flag, the date, the row count and the status. updateWidget builds a fresh RemoteViews on
 * each call and binds the list to AuctionWidgetListService. It switches between the list and an
 * empty-state text, sends a background broadcast when the refresh button is tapped and opens
 * MainActivity when the rest of the widget is tapped. Finally it pushes the views and asks the
 * list to reload its rows. onUpdate runs this for every widget id.
 */
package ru.pritelix.auction.mobile.v20260312

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetBackgroundIntent
import es.antonborri.home_widget.HomeWidgetLaunchIntent

class AuctionWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        appWidgetIds.forEach { appWidgetId ->
            try {
                // The try sits inside the loop, so an exception for one widget id does not stop
                // the remaining ids from being updated.
                updateWidget(context, appWidgetManager, appWidgetId)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    companion object {
        /**
         * Being in the companion object, this can be called with any context and manager, without
         * a provider instance.
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            val prefs = context.getSharedPreferences(
                "HomeWidgetPreferences", Context.MODE_PRIVATE
            )

            val views = RemoteViews(context.packageName, R.layout.auction_widget)

            // Loading indicator
            val isLoading = prefs.getBoolean("widget_loading", false)
            // While loading, the spinner shows, the top divider is hidden and the refresh button
            // reads "..." instead of its label.
            views.setViewVisibility(
                R.id.widget_progress,
                if (isLoading) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_divider_top,
                if (isLoading) View.GONE else View.VISIBLE
            )
            views.setTextViewText(
                R.id.widget_refresh_btn,
                if (isLoading) "..." else "Обновить"
            )

            // Date
            views.setTextViewText(
                R.id.widget_date,
                prefs.getString("widget_date", "") ?: ""
            )

            // List adapter
            val serviceIntent = Intent(
                context, AuctionWidgetListService::class.java
            ).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // Intent equality ignores extras, so this per-id data Uri (id 7 gives "content:7")
                // keeps each widget's adapter intent distinct rather than shared.
                data = Uri.fromParts("content", appWidgetId.toString(), null)
            }
            views.setRemoteAdapter(R.id.widget_list, serviceIntent)

            // No lots
            val rowCount = prefs.getInt("widget_row_count", 0)
            // A missing or null status is treated as unauthorized.
            val status = prefs.getString("widget_status", "unauthorized")
                ?: "unauthorized"

            // The empty-state text depends only on status, but whether it shows depends only on
            // rowCount.
            val noLotsText = when {
                status == "unauthorized" -> "Войдите в аккаунт"
                else -> "Нет активных аукционов"
            }
            views.setTextViewText(R.id.widget_no_lots, noLotsText)
            // Visibility follows the stored count, not the number of rows the list factory keeps
            // after parsing.
            views.setViewVisibility(
                R.id.widget_no_lots,
                if (rowCount == 0) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_list,
                if (rowCount == 0) View.GONE else View.VISIBLE
            )

            // Tap → refresh (background intent, no UI)
            val refreshIntent = HomeWidgetBackgroundIntent.getBroadcast(
                context,
                Uri.parse("homeWidget://refresh")
            )

            // Tap on widget → open app
            val openAppIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java
            )

            views.setOnClickPendingIntent(R.id.widget_refresh_btn, refreshIntent)
            // The refresh button has its own handler, so its taps send the refresh broadcast
            // instead of opening the app.
            views.setOnClickPendingIntent(R.id.widget_root, openAppIntent)

            appWidgetManager.updateAppWidget(appWidgetId, views)
            // updateAppWidget only replaces the layout. This call makes the list's factory run
            // onDataSetChanged, so it rereads the stored rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetId, R.id.widget_list
            )
        }
    }
}
