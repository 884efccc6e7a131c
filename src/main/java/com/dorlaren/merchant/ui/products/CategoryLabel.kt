/*
 * Builds a category's display text, combining name and sector through a formatted string resource
 * when sector_name is set, otherwise returning the bare name.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.CategoryItem

@Composable
fun categoryLabel(category: CategoryItem): String =
    category.sector_name?.let {
        stringResource(R.string.merchant_category_with_sector, category.name, it)
    } ?: category.name
