/*
 * Checks that openStreetMapPointUrl writes the point with six decimals, both as the marker and as
 * the map centre at zoom 17.
 */
package com.dorlaren.core.map

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class OpenStreetMapUrlTest {
    @Test
    fun urlMarksThePointAndCentresTheMapOnIt() {
        // -0.0001 comes out as -0.000100, keeping its sign.
        assertEquals(
            "https://www.openstreetmap.org/?mlat=32.794046&mlon=-0.000100#map=17/32.794046/-0.000100",
            openStreetMapPointUrl(Coordinates(32.794046, -0.0001)),
        )
    }

    @Test
    fun urlUsesADotWhateverTheDeviceLocale() {
        val saved = Locale.getDefault()
        try {
            // Germany writes decimals with a comma, so any locale-dependent formatting would fail
            // this test.
            Locale.setDefault(Locale.GERMANY)
            assertEquals(
                "https://www.openstreetmap.org/?mlat=31.500000&mlon=35.000000#map=17/31.500000/35.000000",
                openStreetMapPointUrl(Coordinates(31.5, 35.0)),
            )
        } finally {
            // Restores the default so later tests see the original locale.
            Locale.setDefault(saved)
        }
    }
}
