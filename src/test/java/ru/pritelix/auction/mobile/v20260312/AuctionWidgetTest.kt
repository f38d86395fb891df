/*
 * Drives the home-screen widget the way the Dart side and a launcher would, then checks what the
 * widget shows. The show helper writes keys into the shared store the widget reads and asks
 * Robolectric's AppWidgetManager shadow to add a widget, returning the view it produced. Each test
 * then reads texts and visibilities by id, builds the list factory through
 * AuctionWidgetListService, or clicks views and inspects the broadcast or activity start that
 * Robolectric records.
 */
package ru.pritelix.auction.mobile.v20260312

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuctionWidgetTest {
    /**
     * The application is shared by every show call in a test, so keys written by an earlier call
     * are still stored for a later one.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Writes the store as the Dart side does, then adds a widget as a launcher does. */
    private fun show(vararg values: Pair<String, Any>): View {
        // The widget reads this store, so a key written under any other name is invisible to it.
        val editor = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
        // Int and Boolean values keep their type and anything else is stored as its string, so
        // "widget_row_count" to 2 becomes an int and "widget_date" a string.
        for ((key, value) in values) when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // commit writes synchronously, so the values are in place before the widget is created
        // below.
        editor.commit()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // Creating the widget for the provider runs its update as a launcher's add would, and
        // getViewFor returns the view built from that update.
        return manager.getViewFor(manager.createWidget(AuctionWidgetProvider::class.java, R.layout.auction_widget))
    }

    /**
     * requireViewById throws when the id is absent, so a missing view fails the test rather than
     * reading as empty.
     */
    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsDateAndListWhenRowsAreStored() {
        // With two rows counted and status ok, the expected visibilities are list and top divider
        // shown, and the empty-state text and spinner hidden.
        val widget = show("widget_date" to "16 декабря", "widget_row_count" to 2, "widget_status" to "ok")
        assertEquals("16 декабря", widget.text(R.id.widget_date))
        assertEquals("Обновить", widget.text(R.id.widget_refresh_btn))
        assertEquals(listOf(true, false, false, true), listOf(R.id.widget_list, R.id.widget_no_lots,
            R.id.widget_progress, R.id.widget_divider_top).map { widget.shown(it) })
    }

    @Test
    fun emptyStateTextFollowsStatus() {
        // With nothing stored, the status key is absent and is expected to read like
        // "unauthorized".
        val missing = show()
        assertEquals(listOf(false, true), listOf(missing.shown(R.id.widget_list), missing.shown(R.id.widget_no_lots)))
        assertEquals("Войдите в аккаунт", missing.text(R.id.widget_no_lots))
        assertEquals("Войдите в аккаунт", show("widget_status" to "unauthorized").text(R.id.widget_no_lots))
        assertEquals("Нет активных аукционов", show("widget_status" to "ok").text(R.id.widget_no_lots))
    }

    @Test
    fun loadingShowsSpinnerAndHidesDivider() {
        val widget = show("widget_loading" to true)
        assertEquals(listOf(true, false), listOf(widget.shown(R.id.widget_progress), widget.shown(R.id.widget_divider_top)))
        // While loading, the refresh button is expected to show "..." in place of "Обновить".
        assertEquals("...", widget.text(R.id.widget_refresh_btn))
    }

    @Test
    fun listBindsWellFormedRowsOnly() {
        // The four rows cover three fields, two fields, an empty time and an extra fourth field.
        show("widget_row_count" to 4, "widget_row_1" to "10:00|Москва|3", "widget_row_2" to "11:00|Тверь",
            "widget_row_3" to "|Тула|1", "widget_row_4" to "12:30|Казань|5|x")
        // The service returns its factory whatever the intent holds, so an empty Intent is enough.
        val factory = Robolectric.setupService(AuctionWidgetListService::class.java).onGetViewFactory(Intent())
        // This is called before count is read, so the count reflects the rows that show wrote.
        factory.onDataSetChanged()
        // The range 0..count is inclusive, so with count 2 it asks for indices 0, 1 and 2, and
        // index 2 lies one past the last row.
        val rows = (0..factory.count).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
            .map { row -> listOf(R.id.item_time, R.id.item_city, R.id.item_count).map { row.text(it) } }
        // Only the first and fourth rows are expected to be listed, the fourth cut to its first
        // three fields, and the view past the end is expected to have blank fields.
        assertEquals(listOf(listOf("10:00", "Москва", "3"), listOf("12:30", "Казань", "5"), listOf("", "", "")), rows)
    }

    @Test
    fun refreshButtonBroadcastsAndTheRestOpensTheApp() {
        val widget = show("widget_row_count" to 0)
        widget.requireViewById<View>(R.id.widget_refresh_btn).performClick()
        assertEquals(Uri.parse("homeWidget://refresh"), shadowOf(app).broadcastIntents.last().data)
        widget.requireViewById<View>(R.id.widget_root).performClick()
        // nextStartedActivity takes the recorded start off its queue, so each start can be read
        // only once.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
