/*
 * Immutable state for a store profile screen, holding loading and saving flags, Arabic and Hebrew
 * name and description text, contact details, status, logo and cover images, and error or success
 * feedback as resource ids or a message.
 */
package com.dorlaren.merchant.ui.mystore

import com.dorlaren.merchant.data.model.ProductImage

/**
 * Every field has a default, so StoreProfileUiState() is a loading state with empty text, no
 * images and status "draft".
 */
data class StoreProfileUiState(
    val isLoading: Boolean = true,
    val nameAr: String = "",
    val nameHe: String = "",
    val descriptionAr: String = "",
    val descriptionHe: String = "",
    val phone: String = "",
    val landmark: String? = null,
    val storeTypeName: String = "",
    val status: String = "draft",
    val suspensionReason: String? = null,
    val logo: ProductImage? = null,
    val cover: ProductImage? = null,
    val isSaving: Boolean = false,
    val isUploadingLogo: Boolean = false,
    val isUploadingCover: Boolean = false,
    val nameError: Boolean = false,
    val errorRes: Int? = null,
    val errorMessage: String? = null,
    val successRes: Int? = null,
)
