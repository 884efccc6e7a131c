package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

/** Body of the code request; [purpose] tells the server which sign-in the code is for. */
@Serializable
data class OtpRequest(
    val email: String,
    val purpose: String,
    val preferred_language: String,
    val client_id: String,
)

/**
 * [request_id] goes back with the code. [terms_required] asks the user to accept the terms
 * before signing in.
 */
@Serializable
data class OtpRequestResponse(
    val request_id: String? = null,
    val terms_required: Boolean = false,
)

/** A signed-in session; [permissions] are what it may do. */
@Serializable
data class SessionResponse(
    val id: String,
    val permissions: List<String> = emptyList(),
)

@Serializable
data class UserResponse(
    val id: String,
    val email: String? = null,
    val region_id: String? = null,
    val preferred_language: String? = null,
)

/** What a sign-in exchange returns; the session is saved from it. */
interface SignInResult {
    val sessionToken: String
    val session: SessionResponse
    val user: UserResponse
}
