package com.dorlaren.core.map

import kotlinx.serialization.Serializable

/** A point in WGS 84 degrees. Wire shape `{"latitude":…,"longitude":…}`. */
@Serializable
data class Coordinates(
    val latitude: Double,
    val longitude: Double,
)
