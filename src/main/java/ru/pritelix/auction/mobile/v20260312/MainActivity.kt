/*
 * Hosts the Flutter UI and exposes two method channels to Dart: one returns the installer package
 * name and one shows a system biometric prompt. Each handler answers through its
 * MethodChannel.Result. The biometric handler passes that Result to authenticateWithBiometric,
 * which replies later from the prompt callbacks. BiometricPrompt needs a FragmentActivity, which
 * FlutterFragmentActivity provides.
 */
package ru.pritelix.auction.mobile.v20260312

import android.os.Build

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {
    /**
     * Both channel names must match the names used on the Dart side exactly.
     */
    private val installChannelName = "app.install.source"
    private val biometricChannelName = "biometric.auth"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Канал для определения источника установки
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            installChannelName
        ).setMethodCallHandler { call, result ->
            if (call.method == "getInstallerPackageName") {
                // The name can be null, and null is sent to Dart as it is.
                result.success(resolveInstallerPackageName())
            } else {
                result.notImplemented()
            }
        }

        // Канал для биометрии
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            biometricChannelName
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "authenticate" -> {
                    // If the reason argument is missing or null, the prompt uses the default
                    // subtitle.
                    val reason = call.argument<String>("reason")
                        ?: "Подтвердите личность"
                    authenticateWithBiometric(reason, result)
                }
                else -> result.notImplemented()
            }
        }
    }

    private fun authenticateWithBiometric(
        reason: String,
        result: MethodChannel.Result
    ) {
        val executor = ContextCompat.getMainExecutor(this)
        // A Result may be answered only once. This flag stops a later callback from replying
        // again.
        var resultSent = false

        // onAuthenticationFailed is not overridden, so a rejected attempt keeps the prompt open
        // and sends no reply until success or an error.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(r: BiometricPrompt.AuthenticationResult) {
                if (!resultSent) {
                    resultSent = true
                    result.success(true)
                }
            }
            // Errors, including a tap on the negative button, reply false rather than an error, so
            // Dart only ever receives true or false from this path.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (!resultSent) {
                    resultSent = true
                    result.success(false)
                }
            }
        }

        // Without DEVICE_CREDENTIAL among the authenticators, the builder requires negative button
        // text. BIOMETRIC_WEAK also accepts stronger biometrics.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("ДемоТорг")
            .setSubtitle(reason)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .setNegativeButtonText("Отмена")
            .build()

        val prompt = BiometricPrompt(this, executor, callback)
        prompt.authenticate(promptInfo)
    }

    private fun resolveInstallerPackageName(): String? {
        // getInstallSourceInfo exists only from API 30 (R), so older devices use the deprecated
        // lookup.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName)
        }
    }
}
