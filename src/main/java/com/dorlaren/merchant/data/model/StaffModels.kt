/*
 * Status text that StaffMemberResponse treats as active.
 */
package com.dorlaren.merchant.data.model

const val STAFF_STATUS_ACTIVE = "active"
