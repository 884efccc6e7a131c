/*
 * Builds the app's shared objects once per process and exposes them through the static instance.
 * onCreate creates them in dependency order: the session manager, the Room database, an API client
 * whose OkHttp client is built with the session manager, and then the repository that combines the
 * API, the order DAO and the session manager.
 */
package com.dorlaren.merchant

import android.app.Application
import com.dorlaren.core.network.NetworkClient
import com.dorlaren.merchant.data.local.MerchantDatabase
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import com.dorlaren.merchant.data.repository.MerchantRepository
import com.dorlaren.merchant.notification.ForegroundTracker
import com.dorlaren.merchant.notification.NotificationHelper

class MerchantApplication : Application() {

    companion object {
        const val API_BASE_URL_PROPERTY = "dorlaren.api.baseUrl"

        lateinit var instance: MerchantApplication
            private set
    }

    lateinit var sessionManager: SessionManager
        private set

    lateinit var database: MerchantDatabase
        private set

    lateinit var repository: MerchantRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // These lateinit fields are assigned only here, so reading instance or any of them before
        // onCreate runs throws UninitializedPropertyAccessException.
        instance = this
        sessionManager = SessionManager(this)
        database = MerchantDatabase.getInstance(this)
        val api = NetworkClient.createApi(
            DorlarenMerchantApi::class.java,
            NetworkClient.okHttpClient(sessionManager, false),
            // The JVM property points a run or a test at another server, such as the backend replacement in stubs/.
            System.getProperty(API_BASE_URL_PROPERTY) ?: "https://merchant-api.example"
        )
        // Built last because it needs the API, the DAO and the session manager created above.
        repository = MerchantRepository(api, database.orderDao(), sessionManager)
        // Create notification channels at startup
        NotificationHelper.createNotificationChannels(this)
        // Track foreground state
        registerActivityLifecycleCallbacks(ForegroundTracker)
    }
}
