package com.dorlaren.core.auth

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Auth routes shared by the apps' Retrofit services. */
interface AuthApi {
    /** Emails a sign-in code. */
    @POST("v1/auth/otp/request")
    suspend fun requestOtp(@Body body: OtpRequest): OtpRequestResponse

    /** The session of the request's token. */
    @GET("v1/auth/session")
    suspend fun getSession(): SessionResponse
}
