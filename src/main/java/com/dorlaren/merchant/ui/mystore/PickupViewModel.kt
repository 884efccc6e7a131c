package com.dorlaren.merchant.ui.mystore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.PositionResult
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Valid coordinate bounds checked on save.
private const val MAX_LATITUDE = 90.0
/**
 * Both bounds are inclusive, so ±90 and ±180 are accepted.
 */
private const val MAX_LONGITUDE = 180.0

/** Point source of a store location that was defaulted to its town centre. */
const val POINT_SOURCE_TOWN_CENTER = "town_center"

/**
 * Editable pickup point + landmark, and the accepts_pickup toggle.
 *
 * The map works off the merchant's **saved** location:
 *
 *  - a saved point is kept as its own value; a point filed as the town centre counts as unset;
 *  - without a saved point the camera frames the store's coordinates or, if there are none,
 *    the town centre. That framing point is never the thing that gets saved.
 *
 * The GPS "locate me" control and the raw coordinate fallback are handled here as well.
 */
class PickupViewModel(
    private val repository: MerchantRepository,
    val positionProvider: PositionProvider,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PickupUiState())
    val uiState: StateFlow<PickupUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, errorMessage = null) }
            repository.getStoreDetails()
                .onSuccess { details ->
                    val branch = details.branch
                    // A store point filed as the town centre is not a pin the merchant
                    // chose — treat it as unset so the camera still frames the town.
                    val savedPoint = branch.coordinates
                        ?.takeIf { branch.point_source != POINT_SOURCE_TOWN_CENTER }
                    // Only needed when no pin is saved: the store's coordinates, or else
                    // the centre of its town.
                    val townCenter = when {
                        // With a saved pin, focus stays null and the map starts from that pin.
                        savedPoint != null -> null
                        // If the towns call fails or the town id is not found, focus ends up null.
                        branch.coordinates == null -> repository.getAllTowns().getOrNull()
                            ?.firstOrNull { it.id == branch.town_id }?.center
                        else -> branch.coordinates
                    }
                    // With no saved point the fields start empty, and the empty string becomes the
                    // baseline that save() compares against.
                    val latitude = savedPoint?.latitude?.toString().orEmpty()
                    val longitude = savedPoint?.longitude?.toString().orEmpty()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            pickupEnabled = details.accepts_pickup,
                            landmarkInput = branch.landmark.orEmpty(),
                            latitudeInput = latitude,
                            longitudeInput = longitude,
                            loadedLatitude = latitude,
                            loadedLongitude = longitude,
                            placedPoint = savedPoint,
                            townCenter = townCenter,
                            mapPoint = null,
                            savedMapPoint = null,
                            mapFailed = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, loadFailed = true, errorRes = apiErrorFallbackRes(e), errorMessage = ApiErrorMessage.from(e)) }
                }
        }
    }

    // ---- UI inputs ----
    fun setPickupEnabled(enabled: Boolean) = _uiState.update { it.copy(pickupEnabled = enabled) }
    fun setLandmark(value: String) = _uiState.update { it.copy(landmarkInput = value) }
    fun setLatitude(value: String) = _uiState.update { it.copy(latitudeInput = value) }
    fun setLongitude(value: String) = _uiState.update { it.copy(longitudeInput = value) }

    /** Camera motion: the point now under the centre pin. */
    fun onMapMoved(point: Coordinates) {
        // This runs on every camera move; the map path of save() sends the latest value.
        _uiState.update { it.copy(mapPoint = point) }
    }

    /** Reload the map, keeping the current map point as its focus. */
    fun retryMap() = _uiState.update { state ->
        if (state.focus == null) state else state.copy(
            focusOverride = state.mapPoint ?: state.focusOverride,
            mapFailed = false,
            mapAttempt = state.mapAttempt + 1,
        )
    }

    /**
     * Clearing the other locate flags leaves only one outcome showing.
     */
    fun permissionDenied() = _uiState.update {
        it.copy(locating = false, locateFailed = false, permissionDenied = true)
    }

    /** The map failed — drop to the numeric entry, carrying the current map point over. */
    fun onMapFailed() = _uiState.update { state ->
        if (state.mapFailed) state else state.copy(
            latitudeInput = state.mapPoint?.latitude?.toString() ?: state.latitudeInput,
            longitudeInput = state.mapPoint?.longitude?.toString() ?: state.longitudeInput,
            mapFailed = true,
        )
    }

    fun clearMessages() = _uiState.update { it.copy(errorRes = null, errorMessage = null, successRes = null) }

    /** Centre the map on the device position. Seeds the map point so "locate then save"
     * pins the found spot. */
    fun locateMe() {
        // A second tap while a lookup is running is ignored, so only one locate call is ever in
        // flight.
        if (_uiState.value.locating) return
        _uiState.update { it.copy(locating = true, locateFailed = false, permissionDenied = false) }
        viewModelScope.launch {
            // This passes that permission is already granted, so call it only after permission has
            // been granted.
            when (val result = positionProvider.locate(permissionAlreadyGranted = true)) {
                PositionResult.Unavailable ->
                    _uiState.update { it.copy(locating = false, locateFailed = true) }
                is PositionResult.Found -> {
                    val point = Coordinates(result.latitude, result.longitude)
                    // Setting both values recentres the camera and makes a following save pin the
                    // found spot.
                    _uiState.update {
                        it.copy(
                            locating = false,
                            mapPoint = point,
                            focusOverride = point,
                        )
                    }
                }
            }
        }
    }

    /** Persist branch coordinates + landmark + accepts_pickup. */
    fun save() {
        // The state is read once here; the request and the success handling both use this
        // snapshot, so edits made while saving are not marked as saved.
        val state = _uiState.value
        val coords: Coordinates? = if (state.usesTextFields) {
            val lat = state.latitudeInput.trim().toDoubleOrNull()
            val lng = state.longitudeInput.trim().toDoubleOrNull()
            // Both fields blank skips validation and saves no point. One filled and the other
            // blank, an unparsable value, or a value out of range shows an error, e.g. latitude
            // "91" or longitude "-180.5".
            if ((state.latitudeInput.isNotBlank() || state.longitudeInput.isNotBlank()) &&
                (lat == null || lng == null || lat !in -MAX_LATITUDE..MAX_LATITUDE || lng !in -MAX_LONGITUDE..MAX_LONGITUDE)
            ) {
                _uiState.update { it.copy(errorRes = R.string.merchant_pickup_coordinates_invalid) }
                return
            }
            // && binds tighter than ||. Coordinates are sent only when both parse and at least one
            // trimmed text differs from what was loaded or last saved; "12.5" re-entered as " 12.5
            // " counts as unchanged.
            if (lat == null || lng == null || state.latitudeInput.trim() == state.loadedLatitude && state.longitudeInput.trim() == state.loadedLongitude) null
            else Coordinates(latitude = lat, longitude = lng)
        } else {
            // Only a map point that differs from the last saved one is sent.
            state.mapPoint?.takeIf { it != state.savedMapPoint }
        }
        viewModelScope.launch {
            // Errors left over from earlier attempts are cleared before the request is sent.
            _uiState.update { it.copy(isSaving = true, errorRes = null, errorMessage = null) }
            // A blank landmark is sent as null rather than as an empty string.
            val landmark = state.landmarkInput.trim().takeIf { it.isNotBlank() }
            repository.patchStore(
                PatchStoreRequest(
                    coordinates = coords,
                    landmark = landmark,
                    accepts_pickup = state.pickupEnabled,
                ),
            ).onSuccess {
                // Text entry records the trimmed inputs as the new baseline, so saving the same
                // text again sends no coordinates. The map path keeps the previous saved point
                // when nothing was sent.
                _uiState.update { current ->
                    val synced = if (state.usesTextFields) current.copy(
                        loadedLatitude = state.latitudeInput.trim(),
                        loadedLongitude = state.longitudeInput.trim(),
                    ) else current.copy(savedMapPoint = coords ?: current.savedMapPoint)
                    synced.copy(isSaving = false, successRes = R.string.merchant_pickup_saved)
                }
            }
                .onFailure { e ->
                    _uiState.update { it.copy(isSaving = false, errorRes = apiErrorFallbackRes(e), errorMessage = ApiErrorMessage.from(e)) }
                }
        }
    }
}
