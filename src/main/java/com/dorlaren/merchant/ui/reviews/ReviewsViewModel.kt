/*
 * Drives a merchant's store-reviews screen: it loads store rating, the first reviews page, region
 * timezone and, when reporting is allowed, report data, then exposes everything through one
 * immutable state flow. Further pages are appended by cursor, and each loaded batch triggers a
 * lookup of order display numbers for the orders those reviews belong to. Replies and reports each
 * keep a per-review composer in a map inside the state, advanced through small transforms before
 * and after the repository call. A 409 on creating a reply re-fetches all loaded pages to pick up
 * the reply that already exists.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.data.model.OrderNumberLogic
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The canReport flag is stored in the initial state, so it also decides whether report data is
 * requested and whether the report form can open.
 */
class ReviewsViewModel(
    private val repository: MerchantRepository,
    canReport: Boolean = false,
) : ViewModel() {

    /**
     * Single source of truth; every mutation goes through update so concurrent coroutines apply
     * their copies atomically.
     */
    private val _uiState = MutableStateFlow(ReviewsUiState(canReport = canReport))
    val uiState: StateFlow<ReviewsUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is created, so callers never need to trigger
        // the first load.
        loadReviews()
    }

    fun loadReviews() {
        viewModelScope.launch {
            // Clears the previous failure and error before the parallel requests start.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, errorMessage = null) }
            // Gives the four async requests a shared scope, which is waited on as a whole and can
            // be left early with return@coroutineScope.
            coroutineScope {
                val storeDeferred = async { repository.getStoreDetails() }
                val reviewsDeferred = async { repository.getStoreReviews() }
                val timezoneDeferred = async { repository.getRegionTimezone() }
                // Reports are only read when reporting is allowed.
                val reportsDeferred =
                    async { if (_uiState.value.canReport) repository.getReviewReports() else null }
                val storeResult = storeDeferred.await()
                val reviewsResult = reviewsDeferred.await()
                // A failed timezone or report lookup is tolerated and yields null, so the old
                // state values are kept below.
                val regionTimezone = timezoneDeferred.await().getOrNull()
                val reportSnapshot = reportsDeferred.await()?.getOrNull()
                val reportMarks = reportSnapshot?.let { ReviewReportMarks.from(it.reports) }

                // Only store details and reviews are required; if both fail, the store error is
                // the one shown.
                val failure = storeResult.exceptionOrNull() ?: reviewsResult.exceptionOrNull()
                if (failure != null) {
                    _uiState.update {
                        it.copy(isLoading = false, loadFailed = true, errorRes = apiErrorFallbackRes(failure), errorMessage = ApiErrorMessage.from(failure))
                    }
                    return@coroutineScope
                }

                val storeDetails = storeResult.getOrThrow()
                val reviewsResponse = reviewsResult.getOrThrow()
                // Optional values fall back to what the state already held, e.g. a failed timezone
                // request keeps the previous timezone.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        reviews = reviewsResponse.items,
                        nextCursor = reviewsResponse.page.next_cursor,
                        hasMore = reviewsResponse.page.has_more,
                        loadedPageCount = 1,
                        ratingAverage = storeDetails.rating_average,
                        ratingCount = storeDetails.rating_count,
                        timezone = regionTimezone ?: it.timezone,
                        pendingReportReviewIds = reportMarks?.pending ?: it.pendingReportReviewIds,
                        keptReportReviewIds = reportMarks?.kept ?: it.keptReportReviewIds,
                        reportReasons =
                            reportSnapshot?.let { ReviewReportReasonPresentations.offered(it.reasons) }
                                ?: it.reportReasons,
                        reportNoteMaxLength = reportSnapshot?.noteMaxLength ?: it.reportNoteMaxLength,
                    )
                }
                // Runs after the reviews are published, so the list appears before order numbers
                // arrive.
                loadOrderDisplayNumbers(reviewsResponse.items)
            }
        }
    }

    fun selectFilter(filter: ReviewFilter) {
        // Only records the selection; no reload happens here.
        _uiState.update { it.copy(selectedFilter = filter) }
    }

    fun loadMore() {
        val state = _uiState.value
        // A null cursor means there is no further page, so nothing is requested.
        val cursor = state.nextCursor ?: return
        // Skips the request when the server reported no more pages or a page load is already
        // marked in progress.
        if (!state.hasMore || state.isLoadingMore) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true, errorRes = null, errorMessage = null) }
            repository.getStoreReviews(cursor = cursor)
                .onSuccess { response ->
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            reviews = (it.reviews + response.items).distinctBy { review -> review.id },
                            nextCursor = response.page.next_cursor,
                            hasMore = response.page.has_more,
                            loadedPageCount = it.loadedPageCount + 1,
                        )
                    }
                    // Resolves order numbers only for the newly fetched items; already known
                    // orders are filtered out there.
                    loadOrderDisplayNumbers(response.items)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoadingMore = false, errorRes = apiErrorFallbackRes(e), errorMessage = ApiErrorMessage.from(e)) }
                }
        }
    }

    fun updateReplyText(reviewId: String, text: String) {
        // updateComposer creates an empty composer when none exists, so typing opens one
        // implicitly.
        updateComposer(reviewId) { it.edit(text) }
    }

    fun beginEditReply(reviewId: String, existingReply: ReviewReplyResponse) {
        updateComposer(reviewId) { it.beginEditExisting(existingReply) }
    }

    fun cancelEditReply(reviewId: String) {
        // Replaces the composer with a fresh one rather than removing the map entry.
        updateComposer(reviewId) { ReviewReplyComposer() }
    }

    fun sendReply(reviewId: String) {
        // A review with no composer has nothing to send.
        val composer = _uiState.value.replyComposers[reviewId] ?: return
        if (composer.text.isBlank() || composer.deliveryState == ReviewReplyDeliveryState.PENDING) return

        // The composer is updated synchronously, before the request is launched.
        updateComposer(reviewId) { it.beginSend() }
        viewModelScope.launch {
            // The captured composer snapshot supplies the text and is the base for the later
            // succeed or fail state.
            val result = if (!composer.isEditingExisting) {
                repository.createReviewReply(reviewId, composer.text)
            } else {
                // An edit response without a reply is turned into a failure by mapCatching, so it
                // follows the onFailure path.
                repository.updateReviewReply(reviewId, composer.text)
                    .mapCatching { it.reply ?: throw IllegalArgumentException("reply missing on edit response") }
            }
            result
                .onSuccess { reply ->
                    _uiState.update { state ->
                        state.copy(
                            reviews = state.reviews.map {
                                // Marks the review as replied locally, without re-fetching it.
                                if (it.id == reviewId) it.copy(status = "replied", reply = reply) else it
                            },
                            replyComposers = state.replyComposers + (reviewId to composer.succeed(reply)),
                        )
                    }
                }
                .onFailure { e ->
                    if (!composer.isEditingExisting && ApiErrorMessage.httpStatusCode(e) == REPLY_ALREADY_EXISTS_STATUS) {
                        // Only for a new reply: HTTP 409 means a reply already exists on the
                        // server, so the loaded pages are reloaded to show it.
                        reloadLoadedPagesAfterConflict(reviewId, composer)
                    } else {
                        // Built from the captured snapshot, so text typed while the request ran is
                        // replaced by the failed original.
                        updateComposer(reviewId) { composer.fail() }
                    }
                }
        }
    }

    // ── Review reporting ──

    /** Opens the report flow; no-op when the actor can't report, the backend offers no reasons, or the review is already reported. */
    fun beginReport(reviewId: String) {
        val state = _uiState.value
        if (!state.canReport || state.reportReasons.isEmpty()) return
        if (reviewId in state.pendingReportReviewIds || reviewId in state.keptReportReviewIds) return
        // Opens a fresh composer, replacing any existing one for this review.
        _uiState.update { it.copy(reportComposers = it.reportComposers + (reviewId to ReviewReportComposer())) }
    }

    fun selectReportReason(reviewId: String, reason: String) {
        // updateReportComposer ignores reviews whose report form is not open.
        updateReportComposer(reviewId) { it.selectReason(reason) }
    }

    fun updateReportNote(reviewId: String, note: String) {
        // The limit is read from the current state and passed to the composer, which applies it to
        // the note.
        val maxLength = _uiState.value.reportNoteMaxLength
        updateReportComposer(reviewId) { it.editNote(note, maxLength) }
    }

    fun cancelReport(reviewId: String) {
        // Removing the entry closes the form; a later beginReport starts from an empty composer.
        _uiState.update { it.copy(reportComposers = it.reportComposers - reviewId) }
    }

    fun sendReport(reviewId: String) {
        val composer = _uiState.value.reportComposers[reviewId] ?: return
        val reason = composer.reason
        // Requires a chosen reason and the composer's own canSend check.
        if (reason == null || !composer.canSend) return

        updateReportComposer(reviewId) { it.beginSend() }
        viewModelScope.launch {
            repository.reportReview(reviewId, reason, composer.note)
                .onSuccess { markReportPending(reviewId) }
                .onFailure { e ->
                    val details = ApiErrorMessage.details(e)
                    // The code is null when the error carries no details, which falls to the
                    // generic branch.
                    val code = details?.code
                    when (code) {
                        // A report is already in flight — treat it as a successful open report.
                        REPORT_ALREADY_PENDING_CODE -> markReportPending(reviewId)
                        // Already decided — mark the review as kept so no form opens again.
                        REPORT_ALREADY_DECIDED_CODE -> markReportKept(reviewId)
                        else -> _uiState.update {
                            // Keeps the form open in a failed state; the message comes only from
                            // the error details and may be null.
                            it.copy(
                                reportComposers = it.reportComposers + (reviewId to composer.fail()),
                                errorRes = apiErrorFallbackRes(e),
                                errorMessage = details?.message,
                            )
                        }
                    }
                }
        }
    }

    /**
     * Closes the form and records the review, so beginReport refuses to reopen it.
     */
    private fun markReportPending(reviewId: String) {
        _uiState.update {
            it.copy(
                reportComposers = it.reportComposers - reviewId,
                pendingReportReviewIds = it.pendingReportReviewIds + reviewId,
            )
        }
    }

    /**
     * Same as pending, but into the kept set; both sets block the report form.
     */
    private fun markReportKept(reviewId: String) {
        _uiState.update {
            it.copy(
                reportComposers = it.reportComposers - reviewId,
                keptReportReviewIds = it.keptReportReviewIds + reviewId,
            )
        }
    }

    private fun updateReportComposer(
        reviewId: String,
        transform: (ReviewReportComposer) -> ReviewReportComposer,
    ) {
        // Returning the unchanged state makes the call a no-op when no form is open.
        _uiState.update { state ->
            val current = state.reportComposers[reviewId] ?: return@update state
            state.copy(reportComposers = state.reportComposers + (reviewId to transform(current)))
        }
    }

    fun clearError() {
        // Clears both the resource and text forms of the error.
        _uiState.update { it.copy(errorRes = null, errorMessage = null) }
    }

    /**
     * Suspends until all lookups finish; callers run it inside their own coroutine.
     */
    private suspend fun loadOrderDisplayNumbers(reviews: List<ReviewResponse>) {
        val orderIds = reviews.map { it.order_id }.distinct()
        // Only fetch orders that have no display number yet.
        val knownDisplayNumbers = _uiState.value.orderDisplayNumbers
        // Compares against a snapshot taken now, so orders resolved meanwhile by another call may
        // be fetched twice.
        val missingOrderIds = orderIds.filterNot { it in knownDisplayNumbers }
        if (missingOrderIds.isEmpty()) return

        // Fetches orders in parallel; a failed lookup becomes null and is dropped, so that order
        // stays missing and is retried on a later load.
        val resolved = coroutineScope {
            missingOrderIds
                .map { orderId ->
                    async {
                        repository.getOrder(orderId).getOrNull()?.let { order ->
                            orderId to OrderNumberLogic.display(order.store_order_number, order.display_number)
                        }
                    }
                }
                .awaitAll()
                .filterNotNull()
                .toMap()
        }
        // Skips the state update when nothing resolved.
        if (resolved.isNotEmpty()) {
            _uiState.update { it.copy(orderDisplayNumbers = it.orderDisplayNumbers + resolved) }
        }
    }

    /**
     * Rebuilds the list from the first page, fetching up to the number of loaded pages, e.g. three
     * loaded pages give at most three requests, then settles the reply composer from the reloaded
     * review.
     */
    private suspend fun reloadLoadedPagesAfterConflict(
        reviewId: String,
        originalComposer: ReviewReplyComposer,
    ) {
        // Re-fetch as many pages as were loaded before the conflict.
        val pageCount = _uiState.value.loadedPageCount.coerceAtLeast(1)
        val refreshedReviews = mutableListOf<ReviewResponse>()
        var nextCursor: String? = null
        var hasMore = false
        var cursor: String? = null

        // Stops early when the server reports no further page or no cursor.
        for (pageIndex in 0 until pageCount) {
            val page = repository.getStoreReviews(cursor = cursor)
            if (page.isFailure) {
                // Any page failure marks the composer failed and leaves the existing list
                // untouched.
                updateComposer(reviewId) { originalComposer.fail() }
                return
            }
            val response = page.getOrThrow()
            refreshedReviews += response.items
            nextCursor = response.page.next_cursor
            hasMore = response.page.has_more
            // The last cursor and hasMore read here become the new paging state.
            if (!hasMore || nextCursor == null) break
            cursor = nextCursor
        }

        // If the review is not within the reloaded pages, refreshedReply is null and the composer
        // ends failed.
        val refreshedReview = refreshedReviews.firstOrNull { it.id == reviewId }
        val refreshedReply = refreshedReview?.reply

        // Replaces the whole list with the reloaded pages, not merging with the old one.
        _uiState.update { state ->
            state.copy(
                reviews = refreshedReviews.distinctBy { it.id },
                nextCursor = nextCursor,
                hasMore = hasMore,
                replyComposers = state.replyComposers + (
                    reviewId to if (refreshedReply != null) originalComposer.succeed(refreshedReply) else originalComposer.fail()
                    ),
            )
        }

        // Order numbers already known are skipped, so only orders that are new after the reload
        // are fetched.
        loadOrderDisplayNumbers(refreshedReviews)
    }

    private fun updateComposer(
        reviewId: String,
        transform: (ReviewReplyComposer) -> ReviewReplyComposer,
    ) {
        _uiState.update { state ->
            val current = state.replyComposers[reviewId] ?: ReviewReplyComposer()
            state.copy(replyComposers = state.replyComposers + (reviewId to transform(current)))
        }
    }

    private companion object {
        /**
         * HTTP Conflict, checked only on reply creation.
         */
        const val REPLY_ALREADY_EXISTS_STATUS = 409
        // Backend error codes for review reporting.
        const val REPORT_ALREADY_PENDING_CODE = "review_report_already_pending"
        /**
         * Matched against the error detail code in sendReport.
         */
        const val REPORT_ALREADY_DECIDED_CODE = "review_report_already_decided"
    }
}
