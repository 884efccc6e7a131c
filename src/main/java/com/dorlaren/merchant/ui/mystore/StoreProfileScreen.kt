package com.dorlaren.merchant.ui.mystore

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.RemoteThumbnail
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ProductImage

/**
 * Store profile: the store's status and type, its names, descriptions and phone, and the logo and
 * cover uploads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreProfileScreen(viewModel: StoreProfileViewModel, onBack: () -> Unit) {
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // A cancelled pick returns null and uploads nothing.
    val logoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { viewModel.uploadLogo(context.contentResolver, it) }
    }
    val coverPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { viewModel.uploadCover(context.contentResolver, it) }
    }

    // A raw error text wins over an error resource, which wins over a success resource.
    LaunchedEffect(state.errorMessage, state.errorRes, state.successRes) {
        val text = state.errorMessage
            ?: state.errorRes?.let(context::getString)
            ?: state.successRes?.let(context::getString)
        if (text != null) {
            snackbarHostState.showSnackbar(text)
            viewModel.clearMessages()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_store_profile_title)) },
                navigationIcon = { StoreProfileBackButtonContent(onBack)() },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            if (state.isLoading) {
                SkeletonList()
            } else {
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    StoreProfileFacts(state)
                    StoreProfileFields(viewModel, uiState)()
                    StoreProfileImages(logo = state.logo, cover = state.cover)
                    StoreProfileImageUploads(logoPickerLauncher, coverPickerLauncher, uiState)()
                    // Disabled while saving, so a second tap starts no second save.
                    Button(
                        onClick = StoreProfileSaveAction(viewModel),
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        enabled = !state.isSaving,
                    ) {
                        with(StoreProfileSaveButtonContent(uiState)) { invoke() }
                    }
                }
            }
        }
    }
}

/** Status, suspension reason, store type and landmark: shown here, not edited. */
@Composable
private fun StoreProfileFacts(state: StoreProfileUiState) {
    DorlarenCard(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            val statusRes = when (state.status) {
                "draft" -> R.string.merchant_store_profile_status_draft
                "setup" -> R.string.merchant_store_profile_status_setup
                "published" -> R.string.merchant_store_profile_status_published
                "paused" -> R.string.merchant_store_profile_status_paused
                "suspended" -> R.string.merchant_store_profile_status_suspended
                "archived" -> R.string.merchant_store_profile_status_archived
                else -> null
            }
            // An unknown status is shown as the server sent it.
            StoreProfileFact(
                R.string.merchant_store_profile_status_label,
                statusRes?.let { stringResource(it) } ?: state.status,
            )
            state.suspensionReason?.let { StoreProfileFact(R.string.merchant_store_profile_suspension_reason_label, it) }
            StoreProfileFact(R.string.merchant_store_profile_store_type_label, state.storeTypeName)
            Text(
                text = stringResource(R.string.merchant_store_profile_store_type_change_notice),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            state.landmark?.let { StoreProfileFact(R.string.merchant_store_profile_landmark_label, it) }
        }
    }
}

@Composable
private fun StoreProfileFact(labelRes: Int, value: String) {
    Column {
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = value, style = MaterialTheme.typography.bodyLarge)
    }
}

/** The current logo and cover, each from its first rendition; nothing is drawn for a missing one. */
@Composable
private fun StoreProfileImages(logo: ProductImage?, cover: ProductImage?) {
    val logoRendition = logo?.renditions?.firstOrNull()
    val coverRendition = cover?.renditions?.firstOrNull()
    if (logoRendition == null && coverRendition == null) return
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
    ) {
        logoRendition?.let {
            RemoteThumbnail(it.url, modifier = Modifier.size(DorlarenSize.storeLogo), fallbackUrl = it.fallback_url)
        }
        coverRendition?.let {
            RemoteThumbnail(it.url, modifier = Modifier.size(DorlarenSize.photoTile), fallbackUrl = it.fallback_url)
        }
    }
}
