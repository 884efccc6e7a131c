/*
 * Builds the merchant pickup settings screen from a PickupViewModel. PickupScreen reads the
 * model's uiState and shows a skeleton while loading; otherwise it shows a pickup toggle card, a
 * card for the pickup point and a full-width save button. PickupMap places the injected pointMap
 * composable around the current focus point and sends map moves, map failures and locate results
 * back to the model. PickupTextFields shows the map-failure notice, which has a retry button, and
 * the latitude and longitude inputs. Messages move in one direction: the message fields in state
 * raise a snackbar, and the screen then calls clearMessages.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.map.openFreeMapPointMap
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.rememberLocateAction
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.DorlarenSwitch

/**
 * The merchant pickup screen: toggles pickup and edits the pickup point on a map or
 * through latitude/longitude fields.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PickupScreen(
    viewModel: PickupViewModel,
    onBack: () -> Unit,
    positionProvider: PositionProvider,
    pointMap: @Composable (
        center: Coordinates,
        zoom: MapZoom,
        onMoved: (Coordinates) -> Unit,
        onFailed: () -> Unit,
        modifier: Modifier,
    ) -> Unit = openFreeMapPointMap,
) {
    // uiState is the State holder itself and is what PickupContent and PickupSaveButtonContent
    // receive, while state below is the delegated current value read during this composition.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever any of the three message keys changes, and Compose cancels the
    // previous run, so an interrupted run never reaches clearMessages. Only one text is shown per
    // run, chosen in this order: errorMessage, then errorRes, then successRes. For example, if
    // both errorRes and successRes are set, only the errorRes string is shown.
    LaunchedEffect(state.errorMessage, state.errorRes, state.successRes) {
        val text = state.errorMessage
            ?: state.errorRes?.let(context::getString)
            ?: state.successRes?.let(context::getString)
        // When all three fields are null, no snackbar appears and clearMessages is not called.
        // showSnackbar suspends until the snackbar is dismissed or times out, so the messages are
        // cleared only after the user has had a chance to see them.
        if (text != null) {
            snackbarHostState.showSnackbar(text)
            viewModel.clearMessages()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_pickup_title)) },
                navigationIcon = { PickupBackButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Loading takes priority over all other state. While isLoading is true, the form is
            // not composed at all, so neither the toggle nor the save button can be reached.
            when {
                state.isLoading -> SkeletonList()

                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    PickupToggleCard(uiState = state, onToggle = PickupToggleAction(viewModel))

                    // The landmark, then the map or the coordinate fields, then "open in maps".
                    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
                        PickupContent(viewModel, pointMap, positionProvider, uiState, context)()
                    }

                    // The button is disabled while a save is running, so a second tap cannot start
                    // another save, and after a failed load, so a form without the saved settings
                    // cannot overwrite them. The spinner takes the place of the label.
                    Button(
                        onClick = PickupSaveAction(viewModel),
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isSaving && !state.loadFailed,
                    ) {
                        with(PickupSaveButtonContent(uiState)) { invoke() }
                    }
                }
            }
        }
    }
}

/**
 * Stateless toggle card. The switch shows uiState.pickupEnabled and passes taps to onToggle, so it
 * moves only after the caller updates the state it is given.
 */
@Composable
fun PickupToggleCard(uiState: PickupUiState, onToggle: (Boolean) -> Unit) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.merchant_pickup_enabled_toggle),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The switch reuses the row's label as its accessibility description, so screen
                // readers read the same text that sighted users see.
                DorlarenSwitch(
                    checked = uiState.pickupEnabled,
                    onCheckedChange = onToggle,
                    contentDescription = stringResource(R.string.merchant_pickup_enabled_toggle),
                )
            }

            // Pickup without a placed point has no usable location.
            if (uiState.pickupEnabled && !uiState.hasPlacedPoint) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.merchant_pickup_no_location_warning),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/**
 * The map with its hints and the locate action; shows nothing until a focus point exists.
 */
@Composable
internal fun PickupMap(
    state: PickupUiState,
    model: PickupViewModel,
    pointMap: @Composable (
        center: Coordinates,
        zoom: MapZoom,
        onMoved: (Coordinates) -> Unit,
        onFailed: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    provider: PositionProvider,
) {
    // Returning early from the composable leaves the whole map column out, including the hints and
    // the locate button, until the state holds a focus point.
    val focus = state.focus ?: return
    val description = stringResource(R.string.merchant_pickup_map_label)
    // The locate action takes the position provider, locateMe for a position result and
    // permissionDenied for a refusal. The returned click handler is what the "my location" button
    // runs.
    val providerLocate = rememberLocateAction(
        provider,
        model::locateMe,
        model::permissionDenied,
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // The clip rounds the corners of whatever the map draws. The semantics label describes the
        // whole map area to accessibility services.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(DorlarenSize.mapPicker)
                .clip(RoundedCornerShape(DorlarenRadius.medium))
                .semantics { contentDescription = description },
            contentAlignment = Alignment.TopStart,
        ) {
            // A new map attempt remounts the map.
            key(state.mapAttempt) {
                // The arguments are positional and must follow the lambda's parameter order:
                // center, zoom, onMoved, onFailed, modifier. Each reported move goes to
                // onMapMoved, and a failure goes to onMapFailed.
                pointMap(
                    focus,
                    state.focusZoom,
                    model::onMapMoved,
                    model::onMapFailed,
                    Modifier.fillMaxSize(),
                )
            }
        }

        // This hint appears only while state marks the focus as approximate.
        if (state.isApproximate) {
            Text(
                text = stringResource(R.string.merchant_pickup_approximate_location),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Text(
            text = stringResource(R.string.merchant_pickup_map_instruction),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // A denied permission and a failed locate show the same error message.
        if (state.permissionDenied || state.locateFailed) {
            Text(
                text = stringResource(R.string.merchant_pickup_locate_failed),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button is disabled while a locate is running, so a second tap cannot start
            // another one. The spinner appears beside the label rather than in its place.
            OutlinedButton(onClick = providerLocate, enabled = !state.locating) {
                Text(text = stringResource(R.string.merchant_pickup_my_location))
            }
            if (state.locating) {
                CircularProgressIndicator(modifier = Modifier.size(DorlarenSize.icon))
            }
        }
    }
}

/**
 * Manual coordinate entry. The two fields are always shown, and the map-failure notice above them
 * appears only when the map has failed.
 */
@Composable
internal fun PickupTextFields(
    state: PickupUiState,
    model: PickupViewModel,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // This block is shown only while mapFailed is true. It gives a title and a hint that
        // points the user to the fields below.
        if (state.mapFailed) {
            Text(
                text = stringResource(R.string.merchant_pickup_map_error),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.error,
            )
            Text(
                text = stringResource(R.string.merchant_pickup_map_error_manual_fallback),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Retry is offered only when a focus point exists, because PickupMap renders nothing
            // without one and a retry would have no map to show.
            if (state.focus != null) {
                OutlinedButton(onClick = model::retryMap) {
                    Text(text = stringResource(R.string.merchant_pickup_map_retry))
                }
            }
        }

        // The fields are controlled: their text comes from the latitudeInput and longitudeInput
        // strings in state, and each edit goes through setLatitude or setLongitude. Holding the
        // input as a string keeps partial entries such as "-" or "12." intact while the user
        // types. KeyboardType.Decimal only chooses the on-screen keyboard and does not stop other
        // characters, for example pasted text.
        OutlinedTextField(
            value = state.latitudeInput,
            onValueChange = model::setLatitude,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(R.string.merchant_pickup_latitude_label)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // This field mirrors the latitude field, reading longitudeInput and writing through
        // setLongitude.
        OutlinedTextField(
            value = state.longitudeInput,
            onValueChange = model::setLongitude,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(R.string.merchant_pickup_longitude_label)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}
