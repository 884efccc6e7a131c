package com.dorlaren.core.network

import android.util.Log
import com.dorlaren.core.session.SessionStore
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the HTTP client and Retrofit services shared by the apps. */
object NetworkClient {
    /** Keys the models don't know are skipped, so the backend may add fields. */
    private val json = Json { ignoreUnknownKeys = true }

    fun <T> createApi(service: Class<T>, client: OkHttpClient, baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(service)

    /**
     * Sends `Authorization: Bearer <token>` while [session] holds a token. [logRequests] logs each
     * call's method, URL and status (never headers or bodies).
     */
    fun okHttpClient(session: SessionStore, logRequests: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder().addInterceptor { chain ->
            val token = session.sessionToken
            val request = if (token.isNullOrBlank()) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            chain.proceed(request)
        }
        if (logRequests) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(request).also { Log.d(TAG, "${request.method} ${request.url} -> ${it.code}") }
            }
        }
        return builder.build()
    }

    private const val TAG = "NetworkClient"
}
