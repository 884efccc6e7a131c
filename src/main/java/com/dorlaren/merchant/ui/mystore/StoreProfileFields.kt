/*
 * Renders the store profile form as a column of five outlined text fields. Each field reads its
 * value from the shared uiState and passes every edit straight to the matching setter on
 * viewModel. The class keeps no text of its own, so a typed character only appears once the setter
 * has updated uiState and recomposition reads the new value.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorlaren.merchant.R

/**
 * Both references are held for the object's lifetime, and reading uiState.value inside invoke
 * makes each field recompose when that State changes.
 */
internal class StoreProfileFields(
    private val viewModel: StoreProfileViewModel,
    private val uiState: State<StoreProfileUiState>,
) {
    @Composable
    operator fun invoke() {
        // The whole form is inset 16 dp, and each field fills the column's width.
        Column(modifier = Modifier.padding(16.dp)) {
            // Only the Arabic name field can show an error outline, driven by nameError; the
            // Hebrew name field never sets isError.
            OutlinedTextField(
                value = uiState.value.nameAr,
                onValueChange = viewModel::setNameAr,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.merchant_store_profile_name_ar_label)) },
                isError = uiState.value.nameError,
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            // The Hebrew name field shows a fixed supporting hint below it instead of an error
            // state.
            OutlinedTextField(
                value = uiState.value.nameHe,
                onValueChange = viewModel::setNameHe,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.merchant_store_profile_name_he_label)) },
                supportingText = { Text(stringResource(R.string.merchant_store_profile_name_he_hint)) },
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            // The description fields leave singleLine at its default of false, so they accept line
            // breaks and grow to fit multiple lines.
            OutlinedTextField(
                value = uiState.value.descriptionAr,
                onValueChange = viewModel::setDescriptionAr,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.merchant_store_profile_description_ar_label)) },
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = uiState.value.descriptionHe,
                onValueChange = viewModel::setDescriptionHe,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.merchant_store_profile_description_he_label)) },
            )
            Spacer(Modifier.height(12.dp))
            // Raw text goes to setPhone unchanged; no keyboard type or format is applied
            // here.
            OutlinedTextField(
                value = uiState.value.phone,
                onValueChange = viewModel::setPhone,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.merchant_store_profile_phone_label)) },
                singleLine = true,
            )
        }
    }
}
