/*
 * Deserializable merchant sign-in payload that satisfies SignInResult, adding a store reference
 * and a permission list to the shared session and user.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.auth.SessionResponse
import com.dorlaren.core.auth.SignInResult
import com.dorlaren.core.auth.UserResponse
import kotlinx.serialization.Serializable

@Serializable
data class MerchantSigninResponse(
    val session_token: String,
    override val session: SessionResponse,
    override val user: UserResponse,
    val store_ref: String,
    val permissions: List<String>,
) : SignInResult {
    /**
     * Exposes the snake_case serialized field under the interface's property name.
     */
    override val sessionToken: String
        get() = session_token
}
