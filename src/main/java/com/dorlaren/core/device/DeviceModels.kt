package com.dorlaren.core.device

import kotlinx.serialization.Serializable

/** Registers a push token for the signed-in session. */
@Serializable
data class DeviceRegisterRequest(
    val token: String,
    val platform: String,
    val app_version: String,
    val language: String,
)

@Serializable
data class DeviceResponse(
    val id: String,
)
