/*
 * Declares the merchant app's HTTP contract on top of the shared AuthApi, and Retrofit builds the
 * implementation as suspend calls. Methods with a plain DTO return type hand back the decoded body
 * and throw Retrofit's HttpException on a non-2xx status. Methods returning Response<Unit> or
 * Response<ResponseBody> never throw for a bad status, so their callers must check isSuccessful
 * themselves. Null query arguments are left out of the URL, and a List query such as the complaint
 * status filter repeats its key, so ["a","b"] becomes status=a&status=b. Cursor-based lists take
 * null for the first page and a cursor for each later page.
 */
package com.dorlaren.merchant.data.remote

import com.dorlaren.core.auth.AuthApi
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.device.DeviceResponse
import com.dorlaren.merchant.data.model.AddStaffRequest
import com.dorlaren.merchant.data.model.CategoriesResponse
import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.ComplaintsListResponse
import com.dorlaren.merchant.data.model.CouponListResponse
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.CreateComplaintMessageRequest
import com.dorlaren.merchant.data.model.CreateComplaintRequest
import com.dorlaren.merchant.data.model.CreateCouponRequest
import com.dorlaren.merchant.data.model.CreateDiscountRequest
import com.dorlaren.merchant.data.model.CreateProductRequest
import com.dorlaren.merchant.data.model.CreateReviewReplyRequest
import com.dorlaren.merchant.data.model.CreateReviewReportRequest
import com.dorlaren.merchant.data.model.CreateScheduleExceptionRequest
import com.dorlaren.merchant.data.model.CreateSectionRequest
import com.dorlaren.merchant.data.model.DeleteScheduleExceptionRequest
import com.dorlaren.merchant.data.model.DeleteSectionRequest
import com.dorlaren.merchant.data.model.DiscountActionRequest
import com.dorlaren.merchant.data.model.DiscountListResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.ImageActionRequest
import com.dorlaren.merchant.data.model.ImageUploadResponse
import com.dorlaren.merchant.data.model.MerchantAppManifestResponse
import com.dorlaren.merchant.data.model.MerchantEmailChangeConfirmRequest
import com.dorlaren.merchant.data.model.MerchantEmailChangeRequest
import com.dorlaren.merchant.data.model.MerchantPhoneRequest
import com.dorlaren.merchant.data.model.MerchantPhoneResponse
import com.dorlaren.merchant.data.model.MerchantSigninRequest
import com.dorlaren.merchant.data.model.MerchantSigninResponse
import com.dorlaren.merchant.data.model.OpeningHoursResponse
import com.dorlaren.merchant.data.model.OpeningStatusResponse
import com.dorlaren.merchant.data.model.OrderActionRequest
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.model.OrdersListResponse
import com.dorlaren.merchant.data.model.PatchCouponRequest
import com.dorlaren.merchant.data.model.PatchDiscountRequest
import com.dorlaren.merchant.data.model.PatchProductRequest
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.PauseStoreRequest
import com.dorlaren.merchant.data.model.ProductActionRequest
import com.dorlaren.merchant.data.model.ProductImagesListResponse
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ProductListResponse
import com.dorlaren.merchant.data.model.PutOpeningHoursRequest
import com.dorlaren.merchant.data.model.PutServiceTownsRequest
import com.dorlaren.merchant.data.model.RegionTimezoneResponse
import com.dorlaren.merchant.data.model.RenameSectionRequest
import com.dorlaren.merchant.data.model.RenameStaffRequest
import com.dorlaren.merchant.data.model.ReorderProductImagesRequest
import com.dorlaren.merchant.data.model.ReorderSectionsRequest
import com.dorlaren.merchant.data.model.ResumeStoreRequest
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewReportResponse
import com.dorlaren.merchant.data.model.ReviewReportsListResponse
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.data.model.ScheduleException
import com.dorlaren.merchant.data.model.ServiceTownListResponse
import com.dorlaren.merchant.data.model.SessionListResponse
import com.dorlaren.merchant.data.model.SetProductAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantPriceRequest
import com.dorlaren.merchant.data.model.StaffListResponse
import com.dorlaren.merchant.data.model.StaffMemberResponse
import com.dorlaren.merchant.data.model.StoreDetailsResponse
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.model.StoreReportResponse
import com.dorlaren.merchant.data.model.StoreResponse
import com.dorlaren.merchant.data.model.StoreReviewsListResponse
import com.dorlaren.merchant.data.model.StoreSectionListResponse
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.StoreWriteResponse
import com.dorlaren.merchant.data.model.TownsListResponse
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The app's Retrofit service interface: auth, devices, orders, store
 * configuration, catalog, reviews, discounts, coupons and complaints.
 * DELETE endpoints that carry a body are declared with `@HTTP(hasBody = true)`.
 */
interface DorlarenMerchantApi : AuthApi {
    /**
     * Sign-in uses a typed return, so a rejected login arrives as an HttpException rather than as
     * a response value, and callers must catch it.
     */
    @POST("v1/auth/merchant/signin")
    suspend fun merchantSignin(@Body body: MerchantSigninRequest): MerchantSigninResponse

    /**
     * Takes no arguments, and the reply is decoded straight into MerchantAppManifestResponse by
     * the converter Retrofit is configured with.
     */
    @GET("v1/merchant-app/manifest")
    suspend fun getMerchantAppManifest(): MerchantAppManifestResponse

    /**
     * Lists sessions; the ids a caller later passes to deleteSession are plain strings in the
     * path.
     */
    @GET("v1/auth/sessions")
    suspend fun getSessions(): SessionListResponse

    /**
     * Retrofit URL-encodes path values by default, so an id containing "/" is sent as %2F and
     * stays one path segment; a non-2xx reply comes back as an unsuccessful Response instead of an
     * exception.
     */
    @DELETE("v1/auth/sessions/{sessionId}")
    suspend fun deleteSession(@Path("sessionId") sessionId: String): Response<Unit>

    /**
     * Registration returns the created DeviceResponse, whose id is the kind of value
     * unregisterDevice puts in its path.
     */
    @POST("v1/devices")
    suspend fun registerDevice(@Body body: DeviceRegisterRequest): DeviceResponse

    /**
     * Like deleteSession, the Response<Unit> return lets callers tell a failed unregister from
     * success without a try/catch, because Retrofit only throws here on transport errors.
     */
    @DELETE("v1/devices/{deviceId}")
    suspend fun unregisterDevice(@Path("deviceId") deviceId: String): Response<Unit>

    // Store detail read; the optional Accept-Language header selects the
    // language of the returned texts.
    @GET("v1/stores/{storeId}")
    suspend fun getStore(
        @Path("storeId") storeId: String,
        @Header("Accept-Language") acceptLanguage: String? = null,
    ): StoreDetailsResponse

    // Orders & fulfillment. The cancel/reject actions take an
    // `OrderActionRequest` body.
    @GET("v1/orders")
    suspend fun getOrders(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int? = 50,
    ): OrdersListResponse

    /**
     * Single-order read; the status-step POSTs below return the same OrderResponse type, so
     * callers can refresh from those replies without calling this again.
     */
    @GET("v1/orders/{id}")
    suspend fun getOrder(@Path("id") id: String): OrderResponse

    /**
     * Creates a complaint nested under an order path, while every other complaint call below is
     * keyed by the complaint id; the reply type is the one getComplaint also returns.
     */
    @POST("v1/orders/{orderId}/complaints")
    suspend fun createComplaint(
        @Path("orderId") orderId: String,
        @Body body: CreateComplaintRequest,
    ): ComplaintResponse

    /**
     * Each status step is its own bodiless POST on the order path, so the client chooses the step
     * by choosing the method.
     */
    @POST("v1/orders/{id}/open")
    suspend fun openOrder(@Path("id") id: String): OrderResponse

    /**
     * Bodiless like openOrder; any failure status is raised as an HttpException because the return
     * type is not wrapped in Response.
     */
    @POST("v1/orders/{id}/accept")
    suspend fun acceptOrder(@Path("id") id: String): OrderResponse

    /**
     * Reject and cancel are the only order steps with a body, and both use OrderActionRequest, so
     * one request builder serves both.
     */
    @POST("v1/orders/{id}/reject")
    suspend fun rejectOrder(
        @Path("id") id: String,
        @Body body: OrderActionRequest,
    ): OrderResponse

    /**
     * Same body type and reply as rejectOrder, but a different path segment selects the action.
     */
    @POST("v1/orders/{id}/cancel")
    suspend fun cancelOrder(
        @Path("id") id: String,
        @Body body: OrderActionRequest,
    ): OrderResponse

    /**
     * Bodiless step POST returning the updated OrderResponse.
     */
    @POST("v1/orders/{id}/preparing")
    suspend fun preparingOrder(@Path("id") id: String): OrderResponse

    /**
     * Bodiless step POST; same shape as preparingOrder.
     */
    @POST("v1/orders/{id}/ready")
    suspend fun readyOrder(@Path("id") id: String): OrderResponse

    /**
     * The path segment is hyphenated ("out-for-delivery") and has to match the server route
     * exactly.
     */
    @POST("v1/orders/{id}/out-for-delivery")
    suspend fun outForDeliveryOrder(@Path("id") id: String): OrderResponse

    /**
     * Last of the bodiless status POSTs in this group.
     */
    @POST("v1/orders/{id}/delivered")
    suspend fun deliveredOrder(@Path("id") id: String): OrderResponse

    // Store opening: hours, status, pause/resume.
    @PUT("v1/stores/{storeId}/opening-hours")
    suspend fun putOpeningHours(
        @Path("storeId") storeId: String,
        @Body body: PutOpeningHoursRequest,
    ): OpeningHoursResponse

    /**
     * Opening status is a separate read from the PUT of hours above, so it can be fetched again
     * after hours, pause or resume change.
     */
    @GET("v1/stores/{storeId}/opening-status")
    suspend fun getOpeningStatus(@Path("storeId") storeId: String): OpeningStatusResponse

    /**
     * Pause answers with StoreResponse rather than OpeningStatusResponse, so a screen that shows
     * opening status has to call getOpeningStatus again to refresh it.
     */
    @POST("v1/stores/{storeId}/pause")
    suspend fun pauseStore(
        @Path("storeId") storeId: String,
        @Body body: PauseStoreRequest,
    ): StoreResponse

    /**
     * Resume mirrors pauseStore, with its own request body type and the same StoreResponse reply.
     */
    @POST("v1/stores/{storeId}/resume")
    suspend fun resumeStore(
        @Path("storeId") storeId: String,
        @Body body: ResumeStoreRequest,
    ): StoreResponse

    // Store onboarding and profile settings.
    @GET("v1/merchant/me/phone")
    suspend fun getOwnPhone(): MerchantPhoneResponse

    /**
     * PUT sends the phone as a whole value, and the reply has the same type as getOwnPhone, so the
     * saved state can replace the cached one directly.
     */
    @PUT("v1/merchant/me/phone")
    suspend fun saveOwnPhone(@Body body: MerchantPhoneRequest): MerchantPhoneResponse

    /**
     * PATCH sends only the fields set in PatchStoreRequest, and the reply is StoreWriteResponse, a
     * different type from the StoreDetailsResponse that getStore reads.
     */
    @PATCH("v1/stores/{storeId}")
    suspend fun patchStore(
        @Path("storeId") storeId: String,
        @Body body: PatchStoreRequest,
    ): StoreWriteResponse

    /**
     * Reads the store's service towns as a ServiceTownListResponse, the same type putServiceTowns
     * returns.
     */
    @GET("v1/stores/{storeId}/service-towns")
    suspend fun getServiceTowns(@Path("storeId") storeId: String): ServiceTownListResponse

    /**
     * PUT sends the full town set in one body and returns the resulting list, so callers replace
     * their list rather than merging it.
     */
    @PUT("v1/stores/{storeId}/service-towns")
    suspend fun putServiceTowns(
        @Path("storeId") storeId: String,
        @Body body: PutServiceTownsRequest,
    ): ServiceTownListResponse

    /**
     * Region lookup by id, returning RegionTimezoneResponse.
     */
    @GET("v1/regions/{regionId}")
    suspend fun getRegion(@Path("regionId") regionId: String): RegionTimezoneResponse

    /**
     * Here limit is required, unlike the defaulted limit of getOrders; a null cursor is dropped
     * from the URL, so the first call looks like ?region_id=R&limit=20.
     */
    @GET("v1/towns")
    suspend fun getTowns(
        @Query("region_id") regionId: String,
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null,
    ): TownsListResponse

    /**
     * Template read keyed by store type id rather than store id.
     */
    @GET("v1/store-types/{storeTypeId}/template")
    suspend fun getStoreTypeTemplate(@Path("storeTypeId") storeTypeId: String): TypeTemplateResponse

    /**
     * Both filters are required non-null strings, so both always appear in the query;
     * getRegionCategories below is the variant that drops the store-type filter.
     */
    @GET("v1/categories")
    suspend fun getCategories(
        @Query("region_id") regionId: String,
        @Query("store_type_id") storeTypeId: String,
    ): CategoriesResponse

    // Same endpoint as getCategories, without the store-type filter.
    @GET("v1/categories")
    suspend fun getRegionCategories(@Query("region_id") regionId: String): CategoriesResponse

    /**
     * Each text field is its own RequestBody part (for example is_primary as the text "true"), the
     * file part carries its own form name inside MultipartBody.Part, and a null purpose part is
     * skipped instead of being sent empty.
     */
    @Multipart
    @POST("v1/images")
    suspend fun uploadImage(
        @Part("owner_type") ownerType: RequestBody,
        @Part("owner_id") ownerId: RequestBody,
        @Part("is_primary") isPrimary: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("purpose") purpose: RequestBody? = null,
    ): ImageUploadResponse

    /**
     * Staff list for one store; the ids it returns are what the two staff-scoped paths below take.
     */
    @GET("v1/stores/{storeId}/staff")
    suspend fun getStaff(@Path("storeId") storeId: String): StaffListResponse

    /**
     * Adding staff returns the single new StaffMemberResponse, not a refreshed list, so callers
     * add it to their list themselves.
     */
    @POST("v1/stores/{storeId}/staff")
    suspend fun addStaff(
        @Path("storeId") storeId: String,
        @Body body: AddStaffRequest,
    ): StaffMemberResponse

    /**
     * Two path ids are needed: the store and the staff member within it.
     */
    @PATCH("v1/stores/{storeId}/staff/{staffId}")
    suspend fun renameStaff(
        @Path("storeId") storeId: String,
        @Path("staffId") staffId: String,
        @Body body: RenameStaffRequest,
    ): StaffMemberResponse

    /**
     * Stop is a bodiless POST rather than a DELETE, and it returns the member, which the caller
     * gets back instead of removing it.
     */
    @POST("v1/stores/{storeId}/staff/{staffId}/stop")
    suspend fun stopStaff(
        @Path("storeId") storeId: String,
        @Path("staffId") staffId: String,
    ): StaffMemberResponse

    // Schedule exceptions.
    @POST("v1/stores/{storeId}/schedule-exceptions")
    suspend fun createScheduleException(
        @Path("storeId") storeId: String,
        @Body body: CreateScheduleExceptionRequest,
    ): ScheduleException

    @HTTP(method = "DELETE", path = "v1/stores/{storeId}/schedule-exceptions/{exceptionId}", hasBody = true)
    suspend fun deleteScheduleException(
        @Path("storeId") storeId: String,
        @Path("exceptionId") exceptionId: String,
        @Body body: DeleteScheduleExceptionRequest = DeleteScheduleExceptionRequest(),
    ): Response<Unit>

    // Email change, confirmed with an OTP.
    @POST("v1/merchant/me/email-change")
    suspend fun requestEmailChange(@Body body: MerchantEmailChangeRequest): OtpRequestResponse

    /** Returns the shared auth user DTO. */
    @POST("v1/merchant/me/email-change/confirm")
    suspend fun confirmEmailChange(
        @Body body: MerchantEmailChangeConfirmRequest,
    ): UserResponse

    // Store sections.
    @GET("v1/stores/{storeId}/sections")
    suspend fun getSections(@Path("storeId") storeId: String): StoreSectionListResponse

    /**
     * Creates a section and returns it alone; the section's later rename and delete paths are
     * keyed only by its own id, not by the store.
     */
    @POST("v1/stores/{storeId}/sections")
    suspend fun createSection(
        @Path("storeId") storeId: String,
        @Body body: CreateSectionRequest,
    ): StoreSectionResponse

    /**
     * Rename is a PATCH on v1/store-sections, not nested under the store path that createSection
     * uses.
     */
    @PATCH("v1/store-sections/{sectionId}")
    suspend fun renameSection(
        @Path("sectionId") sectionId: String,
        @Body body: RenameSectionRequest,
    ): StoreSectionResponse

    /**
     * Same hasBody DELETE pattern as deleteScheduleException, with a default empty
     * DeleteSectionRequest.
     */
    @HTTP(method = "DELETE", path = "v1/store-sections/{sectionId}", hasBody = true)
    suspend fun deleteSection(
        @Path("sectionId") sectionId: String,
        @Body body: DeleteSectionRequest = DeleteSectionRequest(),
    ): Response<Unit>

    /**
     * Reorder sends the whole ordering in one PUT and returns the full section list, so callers
     * replace their list with the reply.
     */
    @PUT("v1/stores/{storeId}/sections/order")
    suspend fun reorderSections(
        @Path("storeId") storeId: String,
        @Body body: ReorderSectionsRequest,
    ): StoreSectionListResponse

    // Summary, report and CSV export (the only streamed binary response here).
    @GET("v1/stores/{storeId}/order-summary")
    suspend fun getStoreOrderSummary(@Path("storeId") storeId: String): StoreOrderSummaryResponse

    /**
     * period_days is a required Int, so passing 30 yields ?period_days=30; exportStoreOrders takes
     * the same parameter.
     */
    @GET("v1/stores/{storeId}/reports")
    suspend fun getStoreReport(
        @Path("storeId") storeId: String,
        @Query("period_days") periodDays: Int,
    ): StoreReportResponse

    @GET("v1/stores/{storeId}/reports/orders.csv")
    @Streaming
    suspend fun exportStoreOrders(
        @Path("storeId") storeId: String,
        @Query("period_days") periodDays: Int,
    ): Response<ResponseBody>

    // Reviews, replies and review reports (cursor-paginated lists).
    @GET("v1/stores/{storeId}/reviews")
    suspend fun getStoreReviews(
        @Path("storeId") storeId: String,
        @Query("sort") sort: String? = "newest",
        @Query("cursor") cursor: String? = null,
    ): StoreReviewsListResponse

    /**
     * Create and update of a reply share CreateReviewReplyRequest, but creation returns only the
     * ReviewReplyResponse.
     */
    @POST("v1/reviews/{reviewId}/reply")
    suspend fun createReviewReply(
        @Path("reviewId") reviewId: String,
        @Body body: CreateReviewReplyRequest,
    ): ReviewReplyResponse

    /**
     * The PATCH on the same path returns the whole ReviewResponse rather than just the reply, so
     * callers can replace the review they hold.
     */
    @PATCH("v1/reviews/{reviewId}/reply")
    suspend fun updateReviewReply(
        @Path("reviewId") reviewId: String,
        @Body body: CreateReviewReplyRequest,
    ): ReviewResponse

    /**
     * Reports a single review; the store-wide list of these reports is read by getReviewReports.
     */
    @POST("v1/reviews/{reviewId}/reports")
    suspend fun reportReview(
        @Path("reviewId") reviewId: String,
        @Body body: CreateReviewReportRequest,
    ): ReviewReportResponse

    /**
     * Cursor-paginated the same way as getStoreReviews; null on the first call.
     */
    @GET("v1/stores/{storeId}/review-reports")
    suspend fun getReviewReports(
        @Path("storeId") storeId: String,
        @Query("cursor") cursor: String? = null,
    ): ReviewReportsListResponse

    // Catalog -- products, variants, images. Publish/hide/delete send a
    // `ProductActionRequest` body, empty by default; pricing goes through the
    // variant price endpoint.
    @GET("v1/stores/{storeId}/products")
    suspend fun getStoreProducts(@Path("storeId") storeId: String): ProductListResponse

    /**
     * Language is a "lang" query parameter here, while getStore picks language through the
     * Accept-Language header; a null lang is left out.
     */
    @GET("v1/products/{productId}")
    suspend fun getProduct(
        @Path("productId") productId: String,
        @Query("lang") lang: String? = null,
    ): ProductListItem

    /**
     * Creation returns the full ProductListItem, the same type most catalog writes below return.
     */
    @POST("v1/stores/{storeId}/products")
    suspend fun createProduct(
        @Path("storeId") storeId: String,
        @Body body: CreateProductRequest,
    ): ProductListItem

    /**
     * Partial update through PatchProductRequest, returning the updated ProductListItem.
     */
    @PATCH("v1/products/{productId}")
    suspend fun patchProduct(
        @Path("productId") productId: String,
        @Body body: PatchProductRequest,
    ): ProductListItem

    /**
     * Product-level availability; variants have their own availability endpoint keyed by variant
     * id.
     */
    @PUT("v1/products/{productId}/availability")
    suspend fun setProductAvailability(
        @Path("productId") productId: String,
        @Body body: SetProductAvailabilityRequest,
    ): ProductListItem

    /**
     * Price is set per variant, yet the reply is the parent ProductListItem, so callers can
     * replace the whole product.
     */
    @PUT("v1/product-variants/{variantId}/price")
    suspend fun setVariantPrice(
        @Path("variantId") variantId: String,
        @Body body: SetVariantPriceRequest,
    ): ProductListItem

    /**
     * Variant availability also answers with the parent product, matching setVariantPrice.
     */
    @PUT("v1/product-variants/{variantId}/availability")
    suspend fun setVariantAvailability(
        @Path("variantId") variantId: String,
        @Body body: SetVariantAvailabilityRequest,
    ): ProductListItem

    /**
     * The default empty ProductActionRequest lets callers pass just the product id.
     */
    @POST("v1/products/{productId}/publish")
    suspend fun publishProduct(
        @Path("productId") productId: String,
        @Body body: ProductActionRequest = ProductActionRequest(),
    ): ProductListItem

    /**
     * Hide mirrors publish: same default body and same ProductListItem reply.
     */
    @POST("v1/products/{productId}/hide")
    suspend fun hideProduct(
        @Path("productId") productId: String,
        @Body body: ProductActionRequest = ProductActionRequest(),
    ): ProductListItem

    @HTTP(method = "DELETE", path = "v1/products/{productId}", hasBody = true)
    suspend fun deleteProduct(
        @Path("productId") productId: String,
        @Body body: ProductActionRequest = ProductActionRequest(),
    ): Response<Unit>

    /**
     * Image deletion uses the same hasBody pattern, with a default ImageActionRequest.
     */
    @HTTP(method = "DELETE", path = "v1/images/{imageId}", hasBody = true)
    suspend fun deleteImage(
        @Path("imageId") imageId: String,
        @Body body: ImageActionRequest = ImageActionRequest(),
    ): Response<Unit>

    /**
     * Marking one image primary returns the full image list, so callers can replace it and see the
     * primary change across all images.
     */
    @POST("v1/images/{imageId}/primary")
    suspend fun setPrimaryImage(
        @Path("imageId") imageId: String,
        @Body body: ImageActionRequest = ImageActionRequest(),
    ): ProductImagesListResponse

    /**
     * Image order is a PATCH with the full ordering, returning the resulting image list.
     */
    @PATCH("v1/products/{productId}/images/order")
    suspend fun reorderProductImages(
        @Path("productId") productId: String,
        @Body body: ReorderProductImagesRequest,
    ): ProductImagesListResponse

    // Discounts and coupons.
    @GET("v1/stores/{storeId}/discounts")
    suspend fun getDiscounts(
        @Path("storeId") storeId: String,
        @Query("active_only") activeOnly: Boolean? = null,
    ): DiscountListResponse

    /**
     * Creates a discount under the store path; later edits and deletes use the discount id alone.
     */
    @POST("v1/stores/{storeId}/discounts")
    suspend fun createDiscount(
        @Path("storeId") storeId: String,
        @Body body: CreateDiscountRequest,
    ): DiscountResponse

    /**
     * Partial discount update through PatchDiscountRequest.
     */
    @PATCH("v1/discounts/{discountId}")
    suspend fun patchDiscount(
        @Path("discountId") discountId: String,
        @Body body: PatchDiscountRequest,
    ): DiscountResponse

    /**
     * hasBody DELETE with a default empty DiscountActionRequest; the caller checks the returned
     * Response for success.
     */
    @HTTP(method = "DELETE", path = "v1/discounts/{discountId}", hasBody = true)
    suspend fun deleteDiscount(
        @Path("discountId") discountId: String,
        @Body body: DiscountActionRequest = DiscountActionRequest(),
    ): Response<Unit>

    /**
     * Coupon creation follows the same store-scoped pattern as createDiscount.
     */
    @POST("v1/stores/{storeId}/coupons")
    suspend fun createCoupon(
        @Path("storeId") storeId: String,
        @Body body: CreateCouponRequest,
    ): CouponResponse

    /**
     * A null activeOnly omits active_only entirely, which is different from sending
     * active_only=false.
     */
    @GET("v1/stores/{storeId}/coupons")
    suspend fun getCoupons(
        @Path("storeId") storeId: String,
        @Query("active_only") activeOnly: Boolean? = null,
    ): CouponListResponse

    /**
     * Partial coupon update keyed by coupon id.
     */
    @PATCH("v1/coupons/{couponId}")
    suspend fun patchCoupon(
        @Path("couponId") couponId: String,
        @Body body: PatchCouponRequest,
    ): CouponResponse

    // Complaints and their message threads.
    @GET("v1/complaints")
    suspend fun getComplaints(
        @Query("status") status: List<String>? = null,
        @Query("order_id") orderId: String? = null,
        @Query("cursor") cursor: String? = null,
    ): ComplaintsListResponse

    /**
     * Single-complaint read, returning the same type as createComplaint.
     */
    @GET("v1/complaints/{id}")
    suspend fun getComplaint(@Path("id") id: String): ComplaintResponse

    /**
     * Posts one message to a complaint's thread and returns only that message.
     */
    @POST("v1/complaints/{id}/messages")
    suspend fun createComplaintMessage(
        @Path("id") id: String,
        @Body body: CreateComplaintMessageRequest,
    ): ComplaintMessageResponse

    @DELETE("v1/complaints/{id}")
    suspend fun withdrawComplaint(@Path("id") id: String): Response<Unit>
}
