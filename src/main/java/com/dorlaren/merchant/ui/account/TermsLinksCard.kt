package com.dorlaren.merchant.ui.account

import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.LegalLinks
import com.dorlaren.merchant.ui.components.SettingsRow

/** Web site that serves the legal pages; the sign-in screen links to the same one. */
internal const val LEGAL_WEB_BASE_URL = "https://merchant-backend.example"

/** Rows that open the terms of use and the privacy policy in whatever app handles the URL. */
@Composable
internal fun TermsLinksCard() {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = DorlarenSpacing.md)) {
            LegalLinkRow(R.string.merchant_account_terms_link, Icons.Outlined.Description, LegalLinks.termsUrl(LEGAL_WEB_BASE_URL))
            HorizontalDivider()
            LegalLinkRow(R.string.merchant_account_privacy_link, Icons.Outlined.PrivacyTip, LegalLinks.privacyUrl(LEGAL_WEB_BASE_URL))
        }
    }
}

@Composable
private fun LegalLinkRow(@StringRes titleRes: Int, icon: ImageVector, url: String?) {
    val context = LocalContext.current
    SettingsRow(
        title = stringResource(titleRes),
        leadingIcon = icon,
        // A null URL (blank base) leaves the row without a click target rather than open a
        // broken link.
        modifier = if (url == null) Modifier else Modifier.clickable {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        },
        trailing = { NavigationChevron() },
    )
}
