package com.dorlaren.core.map

import java.util.Locale

/**
 * The openstreetmap.org page with a marker on [point], at street-level zoom. Degrees are written
 * with six decimals and a dot whatever the device locale.
 */
fun openStreetMapPointUrl(point: Coordinates): String {
    val lat = String.format(Locale.ROOT, "%.6f", point.latitude)
    val lon = String.format(Locale.ROOT, "%.6f", point.longitude)
    return "https://www.openstreetmap.org/?mlat=$lat&mlon=$lon#map=${MapZoom.Placed.level}/$lat/$lon"
}
