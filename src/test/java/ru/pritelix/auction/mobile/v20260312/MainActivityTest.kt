/*
 * Calls MainActivity's method channels as the Dart side would and checks their replies. Every call
 * goes through the engine's messenger with a Result that appends to replies, and then the main
 * looper is idled so replies posted there arrive before the asserts. The biometric tests first
 * mark authentication as available, read the prompt Robolectric captured, and drive it to fail,
 * succeed or cancel. JUnit builds a new instance for each test, so the activity and the replies
 * list start fresh every time.
 */
package ru.pritelix.auction.mobile.v20260312

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup takes the activity through create, start and resume, which registers the channel
     * handlers on its engine.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A not-implemented answer is stored as the string "notImplemented", so it can sit in one list
     * next to real results.
     */
    private val replies = mutableListOf<Any?>()

    /** Calls the channel as the Dart side does; a reply lands in [replies]. */
    private fun call(channel: String, method: String, arguments: Map<String, Any?> = emptyMap()) {
        activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod(channel, MethodCall(method, arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies += result }
                override fun notImplemented() { replies += "notImplemented" }
            })
        // Idling here means a reply that arrives through the main looper is already in replies
        // when call returns.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun installChannelAnswersTheInstaller() {
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, null, "com.android.vending")
        call("app.install.source", "getInstallerPackageName")
        // Any method name other than getInstallerPackageName is expected to answer not
        // implemented.
        call("app.install.source", "other")
        assertEquals(listOf("com.android.vending", "notImplemented"), replies)
    }

    private fun prompt(arguments: Map<String, Any?> = mapOf("reason" to "Вход")): BiometricPrompt {
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        call("biometric.auth", "authenticate", arguments)
        // The !! fails the test at once if the call did not show a prompt.
        return ShadowBiometricPrompt.getCurrentPrompt()!!
    }

    @Test
    fun authenticateShowsThePromptAndAnswersOnce() {
        val shown = prompt()
        assertEquals(listOf("ДемоТорг", "Вход", "Отмена"), listOf(shown.title, shown.subtitle, shown.negativeButtonText))
        // A single failed attempt leaves the session open, and replies is still expected to be
        // empty afterwards.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        assertEquals(emptyList<Any?>(), replies)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // Only the later success answers, and it answers with true once.
        assertEquals(listOf(true), replies)
    }

    @Test
    fun cancelAnswersFalse() {
        // With no reason given, the subtitle is expected to fall back to "Подтвердите личность".
        assertEquals("Подтвердите личность", prompt(emptyMap()).subtitle)
        ShadowBiometricPrompt.cancelCurrentSession()
        idle()
        // This call comes after the cancel, so the expected list holds false from the cancel
        // followed by "notImplemented".
        call("biometric.auth", "other")
        assertEquals(listOf(false, "notImplemented"), replies)
    }
}
