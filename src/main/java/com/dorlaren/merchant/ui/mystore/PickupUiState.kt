package com.dorlaren.merchant.ui.mystore

import androidx.annotation.StringRes
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom

/** Pickup state of the my-store screen. */
data class PickupUiState(
    val isLoading: Boolean = true,
    /** The last load failed, so the form lacks the saved settings and is not saved. */
    val loadFailed: Boolean = false,
    val pickupEnabled: Boolean = false,

    val landmarkInput: String = "",

    val latitudeInput: String = "",
    val longitudeInput: String = "",
    /** Coordinates as last loaded. */
    val loadedLatitude: String = "",
    val loadedLongitude: String = "",

    // Map state
    /** The spot chosen on the map, if any. */
    val placedPoint: Coordinates? = null,
    /** The town centre, or null if it isn't known. */
    val townCenter: Coordinates? = null,
    /** Where the map pin sits. */
    val mapPoint: Coordinates? = null,
    /** The pin position last saved or loaded. */
    val savedMapPoint: Coordinates? = null,
    /** Where to move the map instead of the placed point or town centre. */
    val focusOverride: Coordinates? = null,
    /** The map failed, so the fields are shown instead. */
    val mapFailed: Boolean = false,
    /** Map load attempt counter. */
    val mapAttempt: Int = 0,
    val locating: Boolean = false,
    /** Locating failed. */
    val locateFailed: Boolean = false,
    /** Location permission was denied. */
    val permissionDenied: Boolean = false,

    val isSaving: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val errorMessage: String? = null,
    @StringRes val successRes: Int? = null,
) {
    /** Where to focus the map: the override if there is one, otherwise the placed point, else the town centre. */
    val focus: Coordinates? get() = focusOverride ?: placedPoint ?: townCenter

    /** Town-centre zoom when neither an override nor a placed point exists, otherwise placed zoom. */
    val focusZoom: MapZoom
        get() = if (focusOverride == null && placedPoint == null) {
            // Focus here is the town centre, or null, which switches to the text fields.
            MapZoom.TownCenter
        } else {
            // An override without a placed point also gets placed zoom.
            MapZoom.Placed
        }

    /** Whether to show the lat/lng text fields instead of the map: when it failed or has nothing to focus on. */
    val usesTextFields: Boolean get() = mapFailed || focus == null

    /** True while no point has been placed on the map. */
    val isApproximate: Boolean get() = !usesTextFields && placedPoint == null && mapPoint == null

    /** The coordinates currently shown: parsed from the fields, or the map pin. */
    val shownPoint: Coordinates?
        get() = if (usesTextFields) {
            // Trimming lets " 12.5 " parse as 12.5; text like "12,5" gives null.
            val lat = latitudeInput.trim().toDoubleOrNull()
            val lng = longitudeInput.trim().toDoubleOrNull()
            // A single unparsable field makes the whole point null.
            if (lat != null && lng != null) Coordinates(lat, lng) else null
        } else {
            // The pin wins over the placed point, so placedPoint only shows until a pin position
            // exists.
            mapPoint ?: placedPoint
        }

    /** Whether a point has been entered or placed. */
    val hasPlacedPoint: Boolean
        get() = if (usesTextFields) {
            // Only checks that both fields are non-blank, not that they parse, so "abc" in either
            // field counts as placed while shownPoint stays null.
            latitudeInput.isNotBlank() && longitudeInput.isNotBlank()
        } else {
            (mapPoint ?: placedPoint) != null
        }
}
