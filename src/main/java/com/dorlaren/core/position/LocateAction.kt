package com.dorlaren.core.position

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * A "locate me" action for [provider]: with location permission it calls [onLocate] at once;
 * otherwise it asks for fine and coarse location and then calls [onLocate] if either is granted,
 * or [onPermissionDenied].
 */
@Composable
fun rememberLocateAction(
    provider: PositionProvider,
    onLocate: () -> Unit,
    onPermissionDenied: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val currentOnLocate by rememberUpdatedState(onLocate)
    val currentOnPermissionDenied by rememberUpdatedState(onPermissionDenied)
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        // Coarse alone (an approximate location) is enough.
        if (grants.values.any { it }) currentOnLocate() else currentOnPermissionDenied()
    }
    return remember(provider, context, launcher) {
        {
            if (hasLocationPermission(context)) currentOnLocate() else launcher.launch(LOCATION_PERMISSIONS)
        }
    }
}
