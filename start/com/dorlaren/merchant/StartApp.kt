package com.dorlaren.merchant

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the backend replacement from stubs/ on a free port of this machine, launches MainActivity through
 * MerchantApplication in Robolectric (the app's host here) pointed at it, signs in when `-Dstart.email=` names an
 * account, and saves a screenshot of the screen. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun backend() {
            TestBackend.stub.logRequests = true
            println("Backend replacement at ${TestBackend.stub.baseUrl}")
        }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        val email = System.getProperty("start.email")
        if (email.isNullOrBlank()) {
            app.waitForText(text(R.string.merchant_login_title))
        } else {
            app.signIn(email)
            app.waitForText(text(R.string.merchant_tab_orders))
        }
        app.waitForIdle()
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/screen.png").absoluteFile.apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
