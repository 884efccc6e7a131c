/*
 * Loads a store's profile in Arabic and Hebrew into one observable state, lets the screen edit
 * names, descriptions and phone, uploads logo and cover images, and sends text edits back as one
 * patch request. Every change goes through _uiState.update, while the screen reads only the
 * read-only uiState. load runs once when the view model is created. Error and success messages
 * stay in the state until clearMessages or the next load or save replaces them.
 */
package com.dorlaren.merchant.ui.mystore

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ImageCompressor
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.ProductImage
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StoreProfileViewModel(
    private val repository: MerchantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StoreProfileUiState())
    val uiState: StateFlow<StoreProfileUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorRes = null, errorMessage = null) }

            // The Arabic copy is required: if it fails, only isLoading and the error fields
            // change, so earlier field values stay, and Hebrew is never requested.
            val arResult = repository.getStoreInLanguage("ar")
            val arStore = arResult.getOrElse { throwable ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorRes = apiErrorFallbackRes(throwable),
                        errorMessage = ApiErrorMessage.from(throwable),
                    )
                }
                return@launch
            }
            // The Hebrew copy is optional: if it can't be loaded, or the server
            // answers in another language, the He fields start empty.
            val heStore = repository.getStoreInLanguage("he").getOrNull()
            // Phone, landmark, store type, status, suspension reason and both images come from the
            // Arabic response; heStore supplies only the two Hebrew text fields.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    nameAr = arStore.name.value,
                    nameHe = heStore?.name?.takeIf { n -> n.language == "he" }?.value.orEmpty(),
                    descriptionAr = arStore.short_description?.value.orEmpty(),
                    descriptionHe = heStore?.short_description?.takeIf { d -> d.language == "he" }?.value.orEmpty(),
                    phone = arStore.branch.phone.orEmpty(),
                    landmark = arStore.branch.landmark,
                    storeTypeName = arStore.store_type.name,
                    status = arStore.status,
                    suspensionReason = arStore.suspension_reason,
                    logo = arStore.logo,
                    cover = arStore.cover,
                )
            }
        }
    }

    /**
     * Editing the Arabic name also clears the nameError flag that a blank-name save sets.
     */
    fun setNameAr(value: String) = _uiState.update { it.copy(nameAr = value, nameError = false) }
    fun setNameHe(value: String) = _uiState.update { it.copy(nameHe = value) }

    fun setDescriptionAr(value: String) = _uiState.update { it.copy(descriptionAr = value) }
    fun setDescriptionHe(value: String) = _uiState.update { it.copy(descriptionHe = value) }

    fun setPhone(value: String) = _uiState.update { it.copy(phone = value) }

    /**
     * nameError is left alone here; only setNameAr clears it.
     */
    fun clearMessages() = _uiState.update { it.copy(errorRes = null, errorMessage = null, successRes = null) }

    fun uploadLogo(contentResolver: ContentResolver, uri: Uri) = uploadImage(contentResolver, uri, "logo")
    fun uploadCover(contentResolver: ContentResolver, uri: Uri) = uploadImage(contentResolver, uri, "cover")

    /**
     * purpose picks both the upload type sent to the repository and which flag and image field
     * change; any value other than "logo" is treated as cover. Logo and cover have separate flags,
     * so one upload of each can run at the same time.
     */
    private fun uploadImage(contentResolver: ContentResolver, uri: Uri, purpose: String) {
        viewModelScope.launch {
            _uiState.update { if (purpose == "logo") it.copy(isUploadingLogo = true) else it.copy(isUploadingCover = true) }
            val compressed = ImageCompressor.compress(contentResolver, uri)
            // A null from the compressor ends the upload before any request: the flag is cleared
            // and the generic upload-failed message is shown, with no server message.
            if (compressed == null) {
                _uiState.update {
                    val cleared = if (purpose == "logo") it.copy(isUploadingLogo = false) else it.copy(isUploadingCover = false)
                    cleared.copy(errorRes = R.string.merchant_image_upload_failed)
                }
                return@launch
            }
            repository.uploadStoreImage(purpose, compressed)
                .onSuccess { response ->
                    val image = ProductImage(response.id, true, response.renditions, response.dominant_color, response.alt_text)
                    // The uploaded image replaces logo or cover in the state as soon as the
                    // request succeeds; save sends only name, description and phone, never images.
                    _uiState.update {
                        if (purpose == "logo") it.copy(logo = image, isUploadingLogo = false)
                        else it.copy(cover = image, isUploadingCover = false)
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        val cleared = if (purpose == "logo") it.copy(isUploadingLogo = false) else it.copy(isUploadingCover = false)
                        cleared.copy(errorRes = apiErrorFallbackRes(throwable), errorMessage = ApiErrorMessage.from(throwable))
                    }
                }
        }
    }

    fun save() {
        // The state is read once here, so the check and the request both use the values from the
        // moment save was called; edits made while the request runs are not sent.
        val state = _uiState.value
        // A blank Arabic name stops the save before any request; nameError stays set until setNameAr
        // is called.
        if (state.nameAr.trim().isEmpty()) {
            _uiState.update { it.copy(errorRes = R.string.merchant_store_profile_name_required, nameError = true) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, errorRes = null, errorMessage = null) }
            // Only the Arabic name is required; blank Hebrew fields are sent as
            // null, and the description is left out when both languages are blank.
            val name = TranslatedNameInput(
                ar = state.nameAr.trim(),
                he = state.nameHe.trim().ifBlank { null },
            )
            // The description is sent if either language has text. With Arabic blank and Hebrew
            // "x" it becomes ar "" and he "x"; with both blank it is null and left out of the
            // patch.
            val description = state.descriptionAr.takeIf { it.isNotBlank() || state.descriptionHe.isNotBlank() }
                ?.let { TranslatedNameInput(ar = state.descriptionAr.trim(), he = state.descriptionHe.trim().ifBlank { null }) }
            repository.patchStore(
                PatchStoreRequest(
                    name = name,
                    short_description = description,
                    phone = state.phone.trim().ifBlank { null },
                ),
            ).onSuccess {
                // Success does not reload the store, so the fields keep the text as typed rather
                // than the trimmed values that were sent.
                _uiState.update { it.copy(isSaving = false, successRes = R.string.merchant_store_profile_saved) }
            }.onFailure { throwable ->
                _uiState.update {
                    // The Arabic name check runs before this coroutine starts, so a server failure
                    // sets only the error fields and leaves nameError as it was.
                    it.copy(isSaving = false, errorRes = apiErrorFallbackRes(throwable), errorMessage = ApiErrorMessage.from(throwable))
                }
            }
        }
    }
}
