/*
 * Builds the pickup editing form from the latest uiState: a landmark text field, then a location
 * editor, then a button that opens the shown point in another app if there is one. The location
 * editor is either PickupTextFields or PickupMap, depending on usesTextFields. The map, the
 * position provider and the view model are passed through to whichever editor is shown. All edits
 * go to viewModel, and the form only changes when a new state arrives in uiState. Calling an
 * instance as content() runs the operator invoke.
 */
package com.dorlaren.merchant.ui.mystore

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.map.openStreetMapPointUrl
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.merchant.R

internal class PickupContent(
    private val viewModel: PickupViewModel,
    private val pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    private val positionProvider: PositionProvider,
    private val uiState: State<PickupUiState>,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            val landmarkInput = uiState.value.landmarkInput
            // Keyed on viewModel, so the same bound method reference is kept across recompositions
            // and OutlinedTextField gets a stable onValueChange; a different viewModel instance
            // yields a fresh reference.
            val onLandmarkChange = remember(viewModel) { viewModel::setLandmark }
            OutlinedTextField(
                value = landmarkInput,
                onValueChange = onLandmarkChange,
                label = { Text(stringResource(R.string.merchant_pickup_landmark_label)) },
                placeholder = { Text(stringResource(R.string.merchant_pickup_landmark_placeholder)) },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // Only one of the two editors is composed at a time, so flipping usesTextFields
            // removes the other one from composition along with any state it remembered.
            if (uiState.value.usesTextFields) {
                PickupTextFields(
                    state = uiState.value,
                    model = viewModel,
                )
            } else {
                PickupMap(
                    state = uiState.value,
                    model = viewModel,
                    pointMap = pointMap,
                    provider = positionProvider,
                )
            }
            // Read once into a local so the null check smart-casts it for the lambda below; when
            // it is null, neither the spacer nor the button appears.
            val shownPoint = uiState.value.shownPoint
            if (shownPoint != null) {
                Spacer(Modifier.height(12.dp))
                // Opens the shown point in an external map viewer.
                val onOpenMap = remember(context, shownPoint) {
                    {
                        // Because the remember above is keyed on shownPoint, a moved point
                        // rebuilds this lambda, and the tap opens the current point rather than an
                        // earlier one.
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(openStreetMapPointUrl(shownPoint))),
                        )
                    }
                }
                OutlinedButton(
                    onClick = onOpenMap,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.merchant_pickup_open_maps_button))
                }
            }
        }
    }
}
