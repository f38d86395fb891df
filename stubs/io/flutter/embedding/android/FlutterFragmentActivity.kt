/*
 * Stand-in for Flutter's FlutterFragmentActivity, a host no reachable registry serves: a real
 * FragmentActivity that creates the engine on start and hands it to configureFlutterEngine.
 */
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : FragmentActivity() {
    /** Where the Dart side reaches the engine's messenger. */
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine()
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
