/*
 * Holds the reports screen state in one StateFlow and drives two separate repository calls:
 * loading the store report for the selected period, and exporting that period's orders as a file
 * into exportDirectory. selectPeriod writes the period into state before calling load, because
 * load reads the period back from state. A newer load cancels the previous one. Export is instead
 * blocked while one is running. The exported file stays in state until exportShared clears it.
 */
package com.dorlaren.merchant.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.data.model.ReportPeriod
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Merchant's own analytics with CSV export. */
class ReportsViewModel(
    private val repository: MerchantRepository,
    private val exportDirectory: File,
) : ViewModel() {

    /**
     * All writes go through update, which applies each change atomically, so the two coroutines
     * cannot drop each other's fields.
     */
    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState.asStateFlow()
    /**
     * Keeps the in-flight load so the next load can cancel it.
     */
    private var loadJob: Job? = null

    /** Re-loads when the period changes, or retries the same period after a failed load. */
    fun selectPeriod(period: ReportPeriod) {
        // Choosing the current period after a successful load does nothing; choosing it again
        // while loadFailed is true reloads it as a retry.
        if (period == _uiState.value.period && !_uiState.value.loadFailed) return
        _uiState.update { it.copy(period = period) }
        load()
    }

    fun load() {
        val period = _uiState.value.period
        // Cancelling the old job, together with ensureActive in the callbacks, keeps a superseded
        // response from overwriting the newer one.
        loadJob?.cancel()
        // The previous report is not cleared, so it stays in state while the new one loads.
        _uiState.update {
            it.copy(
                isLoading = true,
                loadFailed = false,
                errorRes = null,
                errorMessage = null,
            )
        }
        loadJob = viewModelScope.launch {
            repository.getStoreReport(period.days)
                .onSuccess { report ->
                    ensureActive()
                    _uiState.update { it.copy(isLoading = false, report = report) }
                }
                .onFailure { e ->
                    ensureActive()
                    // The old report is kept; errorRes holds the fallback resource and
                    // errorMessage holds the text from ApiErrorMessage for the same error.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            loadFailed = true,
                            errorRes = apiErrorFallbackRes(e),
                            errorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    /** Exports the current period's orders CSV and surfaces the saved file. */
    fun exportOrders() {
        val state = _uiState.value
        // A second tap while exporting is ignored rather than starting a parallel export.
        if (state.isExporting) return
        val period = state.period
        // Clearing the old file and error first means the state only ever shows this export's
        // outcome.
        _uiState.update { it.copy(isExporting = true, exportedFile = null, exportError = null) }
        viewModelScope.launch {
            repository.exportStoreOrders(period.days, exportDirectory)
                .onSuccess { file ->
                    _uiState.update { it.copy(isExporting = false, exportedFile = file) }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isExporting = false,
                            exportError = ExportError(apiErrorFallbackRes(e), ApiErrorMessage.from(e)),
                        )
                    }
                }
        }
    }

    /** Clears the export event once the exported file has been handled. */
    fun exportShared() {
        // exportedFile works as a one-shot event; clearing it stops the same file being handled
        // twice.
        _uiState.update { it.copy(exportedFile = null) }
    }
}
