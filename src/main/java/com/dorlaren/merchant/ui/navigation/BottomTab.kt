package com.dorlaren.merchant.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.ui.graphics.vector.ImageVector
import com.dorlaren.merchant.R

/** The main screen's bottom tabs; which ones show depends on the member's role (SessionAccess.tabs). */
enum class BottomTab(
    val route: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
    @StringRes val stringRes: Int,
) {
    Orders("tab/orders", Icons.Outlined.ReceiptLong, Icons.Filled.ReceiptLong, R.string.merchant_tab_orders),
    Products("tab/products", Icons.Outlined.Inventory2, Icons.Filled.Inventory2, R.string.merchant_tab_products),
    MyStore("tab/my-store", Icons.Outlined.Storefront, Icons.Filled.Storefront, R.string.merchant_tab_my_store),
    Account("tab/account", Icons.Outlined.AccountCircle, Icons.Filled.AccountCircle, R.string.merchant_tab_account),
}
