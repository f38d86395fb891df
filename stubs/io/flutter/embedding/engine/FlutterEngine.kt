/*
 * Stand-in for Flutter's engine, a host no reachable registry serves: no Dart runs, only the
 * messenger that joins the Dart side to the channels.
 */
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
