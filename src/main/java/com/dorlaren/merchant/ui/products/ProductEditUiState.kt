/*
 * Holds everything the product edit screen shows in one immutable snapshot: load, save and delete
 * flags, the type template and its field buckets, Arabic and Hebrew base fields, dynamic schema
 * rows, images and publish status. Its getters recompute permissions and remaining capacity from
 * the stored fields on every read, so a change made through copy also updates them. Image and
 * extra-spec capacity are worked out by ProductImageLogic and ExtraSpecsLogic from counts kept
 * here.
 */
package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.ExtraSpecLimits
import com.dorlaren.merchant.data.model.ExtraSpecRowState
import com.dorlaren.merchant.data.model.ExtraSpecsLogic
import com.dorlaren.merchant.data.model.FieldBuckets
import com.dorlaren.merchant.data.model.PlainFieldValueState
import com.dorlaren.merchant.data.model.PricedOptionRowState
import com.dorlaren.merchant.data.model.ProductImage
import com.dorlaren.merchant.data.model.ProductImageLogic
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import com.dorlaren.merchant.data.model.VariantRowState

/**
 * The defaults describe a new product that is still loading: isNew and isLoading are true, status
 * is "draft", selling mode is "per_item" and the image limit is zero until it is set.
 */
data class ProductEditUiState(
    val isNew: Boolean = true,
    val productId: String? = null,
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val isSaving: Boolean = false,
    val isLifecyclePending: Boolean = false,
    val isDeleting: Boolean = false,
    val errorText: String? = null,
    val errorRes: Int? = null,
    val message: Int? = null,

    val template: TypeTemplateResponse? = null,
    val fieldBuckets: FieldBuckets = FieldBuckets(emptyList(), emptyList(), emptyList()),
    val categories: List<CategoryItem> = emptyList(),
    val sections: List<StoreSectionResponse> = emptyList(),
    val sectionsLoadFailed: Boolean = false,

    // Translatable base fields
    val nameAr: String = "",
    val nameHe: String = "",
    val descriptionAr: String = "",
    val descriptionHe: String = "",
    val categoryId: String? = null,
    val sectionId: String? = null,
    val initialSectionId: String? = null,
    val sellingMode: String = "per_item",
    val sellingUnitInput: String = "",

    // Dynamic schema state
    val plainFieldValues: Map<String, PlainFieldValueState> = emptyMap(),
    val optionGroupRows: Map<String, List<PricedOptionRowState>> = emptyMap(),
    val variants: List<VariantRowState> = emptyList(),
    val extraSpecs: List<ExtraSpecRowState> = emptyList(),
    val extraSpecLimits: ExtraSpecLimits = ExtraSpecLimits(),
    val extraSpecErrors: Map<String, String> = emptyMap(),

    // Images
    val images: List<ProductImage> = emptyList(),
    val imageLimit: Int = 0,
    val imageLimitHit: Boolean = false,
    val uploadingImageCount: Int = 0,
    val imageError: Int? = null,

    // Publish/availability
    val status: String = "draft",
    val isAvailable: Boolean = true,
    val isAvailabilityPending: Boolean = false,

    // Field validation errors
    val fieldErrors: Map<String, Int> = emptyMap(),
    val currency: String = ""
) {
    // Images attach to a record that already exists, so this needs both a non-new state and a
    // known productId; canPublishOrDelete applies the same test.
    val canManageImages: Boolean get() = !isNew && productId != null
    // Uploads still in progress are counted along with the images already present, so picks made
    // while uploading count against the same limit; the result may be null.
    val remainingImages: Int? get() = ProductImageLogic.remaining(
        imageLimit,
        images.size,
        uploadingImageCount
    )
    // imageLimitHit blocks adding even when the computed remainder would still allow it.
    val canAddImages: Boolean get() = !imageLimitHit && ProductImageLogic.canAddMore(remainingImages)
    val canPublishOrDelete: Boolean get() = !isNew && productId != null

    // Capacity compares max_lines from the loaded limits with the current number of spec rows,
    // whatever those rows contain.
    val remainingExtraSpecs: Int? get() = ExtraSpecsLogic.remaining(
        extraSpecLimits.max_lines,
        extraSpecs.size
    )
    val canAddExtraSpec: Boolean get() = ExtraSpecsLogic.canAddMore(remainingExtraSpecs)
}
