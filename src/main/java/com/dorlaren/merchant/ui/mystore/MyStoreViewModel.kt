/*
 * Holds the merchant's store screen state in one StateFlow and turns user actions into repository
 * calls. Creating the view model fills the state from the session and then loads store details and
 * opening status. Opening-hours edits change only the local list until saveOpeningHours validates
 * and uploads it. Pause, resume and schedule-exception actions go straight to the repository, and
 * each is refused with an offline message when the injected checker reports no connection. Results
 * are written back through update and copy, and message fields stay set until clearMessages resets
 * them.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.OpeningHoursLogic
import com.dorlaren.merchant.data.model.OpeningHoursValidationResult
import com.dorlaren.merchant.data.model.PauseDurationOption
import com.dorlaren.merchant.data.model.PauseReasonHelper
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.data.model.StorePauseNotice
import com.dorlaren.merchant.data.model.StorePauseReason
import com.dorlaren.merchant.data.repository.MerchantRepository
import com.dorlaren.merchant.ui.products.ProductsViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The online check is a function parameter, so a caller can supply its own. By default it
 * delegates to ProductsViewModel.isDeviceOnline, and it is consulted only by the actions that
 * write to the server.
 */
class MyStoreViewModel(
    private val repository: MerchantRepository,
    private val sessionManager: SessionManager,
    private val isOnlineChecker: () -> Boolean = { ProductsViewModel.isDeviceOnline() },
) : ViewModel() {

    // The first state comes from the session. A missing store name becomes an empty string and a
    // missing preferred language becomes "ar", while storeId is passed through as the session
    // holds it.
    private val _uiState = MutableStateFlow(
        MyStoreUiState(
            storeId = sessionManager.storeId,
            storeName = sessionManager.storeName ?: "",
            preferredLanguage = sessionManager.getPreferredLanguage() ?: "ar",
        ),
    )
    val uiState: StateFlow<MyStoreUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is constructed, so the screen gets data without
        // calling loadStore itself.
        loadStore()
    }

    fun loadStore() {
        // Both repository calls run one after the other in the same coroutine. Opening status is
        // therefore requested only after the details call has finished, whether that call
        // succeeded or failed.
        viewModelScope.launch {
            // Clears the flags left by an earlier failure, so a retry does not still show the old
            // error.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorMessage = null, errorMessageRes = null) }
            repository.getStoreDetails()
                .onSuccess { detail ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            storeName = detail.name.value,
                            storeStatus = detail.status,
                            shortDescription = detail.short_description?.value,
                            phone = detail.branch.phone,
                            isOpenNow = detail.is_open_now,
                            nextOpensAt = detail.next_opens_at,
                            pauseNotice = detail.pause_notice,
                            openingHours = detail.opening_hours,
                            scheduleExceptions = detail.schedule_exceptions,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the fields from the previous state are kept. Only the
                        // loading, failure and message fields change.
                        it.copy(
                            isLoading = false,
                            loadFailed = true,
                            errorMessage = error.localizedMessage,
                        )
                    }
                }
            // Also load opening status separately
            repository.getOpeningStatus()
                .onSuccess { status ->
                    _uiState.update {
                        // These values override the isOpenNow and nextOpensAt set from the
                        // details. A failed status call has no handler, so the values taken from
                        // the details stay.
                        it.copy(
                            isOpenNow = status.is_open_now,
                            nextOpensAt = status.next_opens_at,
                        )
                    }
                }
        }
    }

    // ── Opening Hours Editor ────────────────────────────────────────

    /** Toggle a day on/off. If toggled on and no periods exist, add a default shift. */
    fun toggleDayOpen(weekday: Int, isOpen: Boolean) {
        // Edits read the current snapshot, build a new list and then write it. The list holds
        // periods for all weekdays mixed together.
        val current = _uiState.value.openingHours
        val updated = if (isOpen) {
            val existing = current.filter { it.weekday == weekday }
            // Example: switching weekday 3 on with no periods appends 09:00–21:00. If the day
            // already has any periods, the list is left unchanged.
            if (existing.isEmpty()) current + StoreOpeningPeriod(weekday, "09:00", "21:00")
            else current
        } else {
            // Switching a day off drops every period for that weekday.
            current.filter { it.weekday != weekday }
        }
        _uiState.update { it.copy(openingHours = updated) }
    }

    fun updatePeriodTime(weekday: Int, periodIndex: Int, opensAt: String, closesAt: String) {
        val current = _uiState.value.openingHours
        // periodIndex counts only this day's periods, in the order they appear in the full list.
        val dayPeriods = current.filter { it.weekday == weekday }
        // An index outside the day's periods is ignored without any message.
        if (periodIndex < 0 || periodIndex >= dayPeriods.size) return
        val otherDays = current.filter { it.weekday != weekday }
        val updatedDay = dayPeriods.toMutableList()
        updatedDay[periodIndex] = StoreOpeningPeriod(weekday, opensAt, closesAt)
        // The rebuilt list puts this day's periods after all other days. The order across days
        // changes, but the order within the day is kept, so indexes stay valid for the next call.
        _uiState.update { it.copy(openingHours = otherDays + updatedDay) }
    }

    fun addShift(weekday: Int) {
        val current = _uiState.value.openingHours
        val dayPeriods = current.filter { it.weekday == weekday }
        // Once the day has MAX_PERIODS_PER_DAY periods, the request is ignored.
        if (dayPeriods.size >= OpeningHoursLogic.MAX_PERIODS_PER_DAY) return
        val otherDays = current.filter { it.weekday != weekday }
        // The first shift defaults to 09:00–13:00 and any later one to 16:00–22:00, without
        // looking at the existing times. Overlaps are only reported by validation in
        // saveOpeningHours.
        val newShift = if (dayPeriods.isEmpty()) {
            StoreOpeningPeriod(weekday, "09:00", "13:00")
        } else {
            // Default second shift
            StoreOpeningPeriod(weekday, "16:00", "22:00")
        }
        _uiState.update { it.copy(openingHours = otherDays + dayPeriods + newShift) }
    }

    fun removeShift(weekday: Int, periodIndex: Int) {
        val current = _uiState.value.openingHours
        val dayPeriods = current.filter { it.weekday == weekday }.toMutableList()
        // An index outside the day's periods is ignored. After removal the day's periods move to
        // the end of the list, as in updatePeriodTime.
        if (periodIndex < 0 || periodIndex >= dayPeriods.size) return
        dayPeriods.removeAt(periodIndex)
        val otherDays = current.filter { it.weekday != weekday }
        _uiState.update { it.copy(openingHours = otherDays + dayPeriods) }
    }

    /** Copy the source day's periods to all days. */
    fun copyHoursToAllDays(sourceWeekday: Int) {
        // OpeningHoursLogic does the copying. The success message is shown now, even though
        // nothing is sent to the server until saveOpeningHours runs.
        val newHours = OpeningHoursLogic.copyDayPeriodsToAllDays(
            sourceWeekday,
            _uiState.value.openingHours,
        )
        _uiState.update {
            it.copy(
                openingHours = newHours,
                successMessageRes = R.string.merchant_opening_hours_copied,
            )
        }
    }

    fun saveOpeningHours() {
        val hours = _uiState.value.openingHours
        // Validation runs before the online check, so format and overlap errors are shown even
        // when offline. The first failing case maps to its string resource and stops the save.
        val validation = OpeningHoursLogic.validatePeriods(hours)
        when (validation) {
            is OpeningHoursValidationResult.ClosesBeforeOpens -> {
                _uiState.update { it.copy(errorMessageRes = R.string.merchant_hours_error_closes_before_opens) }
                return
            }
            is OpeningHoursValidationResult.PeriodsOverlap -> {
                _uiState.update { it.copy(errorMessageRes = R.string.merchant_hours_error_overlap) }
                return
            }
            is OpeningHoursValidationResult.InvalidTimeFormat -> {
                _uiState.update { it.copy(errorMessageRes = R.string.merchant_hours_error_invalid_time) }
                return
            }
            is OpeningHoursValidationResult.TooManyPeriodsPerDay -> {
                _uiState.update { it.copy(errorMessageRes = R.string.merchant_hours_error_too_many) }
                return
            }
            is OpeningHoursValidationResult.Valid -> { /* proceed */ }
        }

        // Runs only after the hours have passed validation.
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorMessageRes = R.string.merchant_offline_refusal) }
            return
        }

        // hours was captured before launch, so the list uploaded is exactly the one that was
        // validated, even if edits arrive while saving.
        viewModelScope.launch {
            // Clears old errors before the request, so only this save's outcome is shown.
            _uiState.update { it.copy(isSaving = true, errorMessage = null, errorMessageRes = null) }
            repository.putOpeningHours(hours)
                .onSuccess { response ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            openingHours = response.periods,
                            successMessageRes = R.string.merchant_opening_hours_saved,
                        )
                    }
                    // Refresh opening status
                    repository.getOpeningStatus()
                        .onSuccess { status ->
                            _uiState.update {
                                // Opening status is refreshed only after a successful save. A
                                // failed refresh leaves the previous isOpenNow and nextOpensAt as
                                // they were.
                                it.copy(
                                    isOpenNow = status.is_open_now,
                                    nextOpensAt = status.next_opens_at,
                                )
                            }
                        }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            errorMessage = error.localizedMessage ?: "Failed to save hours",
                        )
                    }
                }
        }
    }

    // ── Quick Pause / Resume ─────────────────────────────────────────

    fun openPauseSheet() = _uiState.update { it.copy(isPauseSheetOpen = true) }
    fun closePauseSheet() = _uiState.update { it.copy(isPauseSheetOpen = false) }

    // The chosen reason and duration are kept in state and read by pauseStore when it runs.
    fun selectPauseReason(reason: StorePauseReason) = _uiState.update { it.copy(selectedPauseReason = reason) }
    fun selectPauseDuration(duration: PauseDurationOption) = _uiState.update { it.copy(selectedPauseDuration = duration) }

    fun pauseStore() {
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorMessageRes = R.string.merchant_offline_refusal) }
            return
        }
        // The reason code and duration are read when pauseStore is called, not when the request
        // completes.
        val reason = _uiState.value.selectedPauseReason.code
        // The expected return time is worked out on the device from the selected duration, before
        // the request is sent.
        val expectedReturnAt = PauseReasonHelper.calculateExpectedReturnAt(_uiState.value.selectedPauseDuration)

        viewModelScope.launch {
            // The sheet closes as soon as the request starts, whatever the outcome.
            _uiState.update { it.copy(isProcessing = true, isPauseSheetOpen = false) }
            repository.pauseStore(pauseReason = reason, expectedReturnAt = expectedReturnAt)
                .onSuccess { response ->
                    _uiState.update {
                        // isOpenNow is set to false locally without asking for status again, and
                        // nextOpensAt keeps its old value. The pause notice is rebuilt from the
                        // reason and return time in the response.
                        it.copy(
                            isProcessing = false,
                            storeStatus = response.status,
                            isOpenNow = false,
                            pauseNotice = StorePauseNotice(
                                reason = response.pause_reason,
                                expected_return_at = response.expected_return_at,
                            ),
                            successMessageRes = R.string.merchant_pause_success,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isProcessing = false,
                            errorMessage = error.localizedMessage ?: "Failed to pause store",
                        )
                    }
                }
        }
    }

    fun resumeStore() {
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorMessageRes = R.string.merchant_offline_refusal) }
            return
        }
        viewModelScope.launch {
            // Unlike pauseStore, this does not touch the pause sheet or clear earlier error
            // messages.
            _uiState.update { it.copy(isProcessing = true) }
            repository.resumeStore()
                .onSuccess { response ->
                    _uiState.update {
                        // The pause notice is cleared here. isOpenNow is only updated by the
                        // status refresh that follows, so if that refresh fails it keeps its
                        // earlier value, which is false after a pause done here.
                        it.copy(
                            isProcessing = false,
                            storeStatus = response.status,
                            pauseNotice = null,
                            successMessageRes = R.string.merchant_resume_success,
                        )
                    }
                    // Refresh opening status
                    repository.getOpeningStatus()
                        .onSuccess { status ->
                            _uiState.update {
                                it.copy(
                                    isOpenNow = status.is_open_now,
                                    nextOpensAt = status.next_opens_at,
                                )
                            }
                        }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isProcessing = false,
                            errorMessage = error.localizedMessage ?: "Failed to resume store",
                        )
                    }
                }
        }
    }

    // ── Schedule Exceptions ──────────────────────────────────────────

    fun openAddExceptionDialog() = _uiState.update { it.copy(isAddExceptionDialogOpen = true) }
    fun closeAddExceptionDialog() = _uiState.update { it.copy(isAddExceptionDialogOpen = false) }

    // Adding an exception sets no progress flag, so the UI gets no busy state while the request
    // runs.
    fun addScheduleException(startsAt: String, endsAt: String, reason: String) {
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorMessageRes = R.string.merchant_offline_refusal) }
            return
        }
        viewModelScope.launch {
            // The dialog closes before the request, so its entered values are not kept if the
            // request fails.
            _uiState.update { it.copy(isAddExceptionDialogOpen = false) }
            // The reason text is sent as reasonArabic, and the fourth argument is the literal
            // true.
            repository.createScheduleException(startsAt, endsAt, true, reasonArabic = reason)
                .onSuccess { newException ->
                    _uiState.update {
                        // The exception returned by the server is appended to the local list
                        // instead of reloading the store.
                        it.copy(
                            scheduleExceptions = it.scheduleExceptions + newException,
                            successMessageRes = R.string.merchant_exception_added,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            errorMessage = error.localizedMessage ?: "Failed to create schedule exception",
                        )
                    }
                }
        }
    }

    // The local list is only changed after the server confirms the delete, so a failed delete
    // leaves it intact.
    fun deleteScheduleException(exceptionId: String) {
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorMessageRes = R.string.merchant_offline_refusal) }
            return
        }
        viewModelScope.launch {
            repository.deleteScheduleException(exceptionId)
                .onSuccess {
                    // Every local entry with this id is removed.
                    _uiState.update { state ->
                        state.copy(
                            scheduleExceptions = state.scheduleExceptions.filterNot { it.id == exceptionId },
                            successMessageRes = R.string.merchant_exception_deleted,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            errorMessage = error.localizedMessage ?: "Failed to delete schedule exception",
                        )
                    }
                }
        }
    }

    // ── Messages ─────────────────────────────────────────────────────

    fun clearMessages() = _uiState.update {
        // Resets the text error, the error resource and the success resource together. Messages
        // set by any action stay in state until this is called.
        it.copy(errorMessage = null, errorMessageRes = null, successMessageRes = null)
    }
}
