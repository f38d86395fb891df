/*
 * Walks through the whole app once and prints each result in place of asserting it. It writes the
 * widget store, adds the widget and reads its date, button and list visibility, binds the list
 * factory and prints every row, then clicks refresh and the root. It then records an installer,
 * marks biometrics as available, starts MainActivity and calls its install-source and biometric
 * channels through the engine's messenger, printing each reply. Idling the main looper after the
 * calls and after the simulated success lets any work posted there deliver its reply before the
 * run ends.
 */
package ru.pritelix.auction.mobile.v20260312

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Not a test: the README's run. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // A local helper, so the widget and row views share one way of reading text by id.
        fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text
        // Dart, through home_widget: the store the widget reads.
        app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
            .putString("widget_date", "16 декабря").putString("widget_status", "ok")
            .putInt("widget_row_count", 3).putString("widget_row_1", "10:00|Москва|3")
            .putString("widget_row_2", "broken").putString("widget_row_3", "12:30|Казань|5").commit()
        // The launcher: add the widget, bind its list, tap it.
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widget = manager.getViewFor(manager.createWidget(AuctionWidgetProvider::class.java, R.layout.auction_widget))
        println("date: ${text(widget, R.id.widget_date)}; button: ${text(widget, R.id.widget_refresh_btn)}; " +
            "list shown: ${widget.requireViewById<View>(R.id.widget_list).visibility == View.VISIBLE}")
        val factory = Robolectric.setupService(AuctionWidgetListService::class.java).onGetViewFactory(Intent())
        factory.onDataSetChanged()
        // until stops at count - 1, so only views for real rows are built.
        for (i in 0 until factory.count) {
            val row = factory.getViewAt(i).apply(app, FrameLayout(app))
            println("row: " + listOf(R.id.item_time, R.id.item_city, R.id.item_count).map { text(row, it) })
        }
        widget.requireViewById<View>(R.id.widget_refresh_btn).performClick()
        println("refresh broadcast: ${shadowOf(app).broadcastIntents.last().data}")
        widget.requireViewById<View>(R.id.widget_root).performClick()
        println("started: ${shadowOf(app).nextStartedActivity.component?.className}")
        // Android and Dart: an installer on record, the app started, both channels called.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, "com.android.vending")
        // The shadow's biometric manager then reports that authentication is possible.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // setup takes the activity through create, start and resume, and in onCreate the engine is
        // made and handed to configureFlutterEngine, so the channel handlers exist before the
        // calls below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        // One Result serves both calls, so the printed replies appear in the order the calls
        // answer.
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) = println("reply: $result")
            override fun notImplemented() = println("reply: not implemented")
        }
        messenger.invokeMethod("app.install.source", MethodCall("getInstallerPackageName"), reply)
        // The reason is passed as "reason", which is expected to become the prompt's subtitle.
        messenger.invokeMethod("biometric.auth", MethodCall("authenticate", mapOf("reason" to "Вход")), reply)
        shadowOf(Looper.getMainLooper()).idle()
        println("prompt: ${ShadowBiometricPrompt.getCurrentPrompt()?.subtitle}")
        // The prompt's success is simulated, and idling afterwards lets the biometric channel's
        // reply reach the printer.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
