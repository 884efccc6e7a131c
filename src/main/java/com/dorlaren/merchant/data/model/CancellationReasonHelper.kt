package com.dorlaren.merchant.data.model

/**
 * Helper for cancellation reason rules.
 * "customer did not collect" always requires a disclosure.
 */
object CancellationReasonHelper {
    
    const val CODE_CUSTOMER_DID_NOT_COLLECT = "customer_did_not_collect"
    
    /**
     * Check if a reason code requires customer disclosure.
     * The customer did_not_collect reason ALWAYS requires disclosure,
     * regardless of backend data availability.
     */
    fun requiresCustomerDisclosure(
        reasonCode: String,
        availableReasons: List<AvailableCancellationReason>? = null
    ): Boolean {
        // This specific reason code ALWAYS requires disclosure
        if (reasonCode == CODE_CUSTOMER_DID_NOT_COLLECT) {
            // Checked before the list, so this code needs disclosure even when availableReasons is
            // null, empty or flags it false.
            return true
        }
        // For other codes, trust the backend flag
        return availableReasons?.find { it.code == reasonCode }?.counts_against_customer == true
    }
    
    /**
     * Get the disclosure text for a reason code.
     * For CODE_CUSTOMER_DID_NOT_COLLECT, always returns a disclosure,
     * even if backend doesn't provide one (uses fallback).
     * 
     * @param reasonCode The cancellation reason code
     * @param availableReasons The list of available reasons from backend
     * @param fallbackText The text used when the backend provides no disclosure
     */
    fun getDisclosureText(
        reasonCode: String,
        availableReasons: List<AvailableCancellationReason>? = null,
        fallbackText: String
    ): String? {
        // Returns null for any code that needs no disclosure, even if the backend sends disclosure
        // text for it.
        val requiresDisclosure = requiresCustomerDisclosure(reasonCode, availableReasons)
        if (!requiresDisclosure) return null
        
        // Try to get disclosure from backend first
        val backendDisclosure = availableReasons?.find { it.code == reasonCode }?.disclosure
        // Blank backend text counts as missing, so whitespace-only disclosures fall through to
        // fallbackText.
        if (!backendDisclosure.isNullOrBlank()) {
            return backendDisclosure
        }
        
        // Otherwise use the provided fallback text
        return fallbackText
    }
    
    /**
     * Null-safe check without backend reasons; a null code never requires disclosure.
     */
    fun requiresCustomerDidNotCollectDisclosure(reasonCode: String?): Boolean {
        // With no backend reasons, only the did-not-collect code returns true here.
        if (reasonCode == null) return false
        return requiresCustomerDisclosure(reasonCode)
    }
}
