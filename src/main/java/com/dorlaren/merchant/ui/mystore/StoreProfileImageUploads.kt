/*
 * Draws the logo and cover upload controls as two labelled buttons stacked in a padded column.
 * Each button hands a fresh image-only picker request to its own launcher. Both buttons read the
 * shared uiState on every recomposition, so upload flags owned elsewhere decide which button is
 * disabled and shows a spinner.
 */
package com.dorlaren.merchant.ui.mystore

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorlaren.merchant.R

/**
 * Logo and cover upload section of the store profile screen.
 * Each upload button is disabled and shows a spinner while [uiState] reports that upload in progress.
 */
internal class StoreProfileImageUploads(private val logoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, private val coverPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, private val uiState: State<StoreProfileUiState>) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = stringResource(R.string.merchant_store_profile_logo_label), style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // Reading uiState.value during composition subscribes this composable, so a flag
            // change redraws the button; the picked Uri goes to whoever created the launcher, not
            // to this class.
            OutlinedButton(onClick = {
                logoPickerLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }, enabled = !uiState.value.isUploadingLogo) {
                // While uploading, a 16dp spinner replaces the label. The button is also disabled,
                // so a second logo pick cannot start until the flag clears.
                if (uiState.value.isUploadingLogo) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.merchant_store_profile_upload_logo))
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(text = stringResource(R.string.merchant_store_profile_cover_label), style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // The cover button mirrors the logo one but is keyed on isUploadingCover, so both
            // uploads can run at once and each locks only its own button.
            OutlinedButton(onClick = {
                coverPickerLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }, enabled = !uiState.value.isUploadingCover) {
                if (uiState.value.isUploadingCover) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.merchant_store_profile_upload_cover))
                }
            }
        }
    }

}
