/*
 * Runs one update check when it enters composition and gates the app on the result. The status
 * starts as null, so the content shows while the check runs. Required replaces the content with a
 * full-screen message; Optional draws a dismissable dialog over the content; UpToDate and Unknown
 * leave the content as it is. The dismissed flag survives recreation but the status does not, so a
 * recreated gate checks again.
 */
package com.dorlaren.core.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.dorlaren.core.R
import com.dorlaren.core.theme.DorlarenSpacing

/**
 * Shows [content] while the update check runs and after it. A required update replaces the
 * content with a blocking screen; an optional one shows a notice that can be dismissed. A failed
 * check lets the user through.
 */
@Composable
fun UpdateGate(
    checkUpdate: suspend () -> AppUpdateStatus,
    onDownload: (url: String) -> Unit,
    content: @Composable () -> Unit,
) {
    // Plain remember, so after recreation this is null again and the check reruns.
    var status by remember { mutableStateOf<AppUpdateStatus?>(null) }
    // Saveable, so a dismissed notice stays dismissed after recreation even when the rerun check
    // returns Optional again.
    var noticeDismissed by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so the check runs once per entry into composition; a new checkUpdate lambda
    // passed on recomposition does not restart it.
    LaunchedEffect(Unit) { status = checkUpdate() }

    // A local copy is needed for the smart casts below, because a delegated var cannot be
    // smart-cast.
    val current = status
    if (current is AppUpdateStatus.Required) {
        UpdateRequiredScreen(current, onDownload)
        // Returning here keeps the app's content out of composition entirely while an update is
        // required.
        return
    }
    content()
    // The content is composed first so the dialog appears on top of it.
    if (current is AppUpdateStatus.Optional && !noticeDismissed) {
        // A back press or outside tap sets the same flag as the Later button.
        AlertDialog(
            onDismissRequest = { noticeDismissed = true },
            title = { Text(stringResource(R.string.core_update_available_title)) },
            text = { Text(current.whatsNew ?: stringResource(R.string.core_update_available_message)) },
            confirmButton = {
                current.downloadUrl?.let { url ->
                    TextButton(onClick = { onDownload(url) }) {
                        // This button exists only when the manifest gave a URL. Tapping it leaves
                        // noticeDismissed false, so the dialog stays open after the download
                        // starts.
                        Text(stringResource(R.string.core_update_download))
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { noticeDismissed = true }) {
                    Text(stringResource(R.string.core_update_later))
                }
            },
        )
    }
}

/**
 * This screen has no dismiss path; the only action it offers is the download button.
 */
@Composable
private fun UpdateRequiredScreen(status: AppUpdateStatus.Required, onDownload: (url: String) -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(DorlarenSpacing.xl),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.core_update_required_title),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.core_update_required_message),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            status.whatsNew?.let { Text(it, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center) }
            // Without a downloadUrl no button is drawn, and the screen then offers no action at
            // all.
            status.downloadUrl?.let { url ->
                Button(onClick = { onDownload(url) }) {
                    Text(stringResource(R.string.core_update_download))
                }
            }
        }
    }
}
