/*
 * Feeds the widget's list with rows read from the shared "HomeWidgetPreferences" store.
 * onDataSetChanged rebuilds the rows from keys widget_row_1 through widget_row_N, where N is
 * widget_row_count, and each key holds one pipe-separated time|city|count string. getViewAt then
 * binds one row per position into the row layout.
 */
package ru.pritelix.auction.mobile.v20260312

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService

class AuctionWidgetListFactory(
    private val context: Context
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Each Triple holds time, city and count, in the order they were split from one stored string.
     */
    private val rows = mutableListOf<Triple<String, String, String>>()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        rows.clear()
        val prefs = context.getSharedPreferences(
            "HomeWidgetPreferences", Context.MODE_PRIVATE
        )
        val count = prefs.getInt("widget_row_count", 0)
        // A count of 0 or less gives an empty range, so rows stays empty.
        for (i in 1..count) {
            val raw = prefs.getString("widget_row_$i", "") ?: ""
            val parts = raw.split("|")
            // For example, "10:00|City|3" gives three parts. A string with fewer than two
            // separators, or an empty first field, is skipped, and any parts past the third are
            // dropped.
            if (parts.size >= 3 && parts[0].isNotEmpty()) {
                rows.add(Triple(parts[0], parts[1], parts[2]))
            }
        }
    }

    override fun onDestroy() { rows.clear() }
    override fun getCount() = rows.size

    override fun getViewAt(position: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_row_item)
        // A position beyond the parsed rows gets the row layout with nothing bound.
        if (position < rows.size) {
            val (time, city, count) = rows[position]
            views.setTextViewText(R.id.item_time, time)
            views.setTextViewText(R.id.item_city, city)
            views.setTextViewText(R.id.item_count, count)
        }
        return views
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount() = 1
    override fun getItemId(position: Int) = position.toLong()
    override fun hasStableIds() = true
}
