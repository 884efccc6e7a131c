package com.dorlaren.merchant.ui.staff

import com.dorlaren.merchant.data.model.StaffMemberResponse

/** Pure logic for the staff screen. */
object StaffLogic {

    /** A member's display name, or null when the name is missing or blank. */
    fun nameOf(member: StaffMemberResponse): String? =
        member.name?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Adds [member] to [members]. If one with a matching [StaffMemberResponse.id] already exists it is
     * replaced in place (so the list keeps its order); otherwise the member is prepended, newest first.
     */
    fun withMember(members: List<StaffMemberResponse>, member: StaffMemberResponse): List<StaffMemberResponse> {
        // Only the first member with a matching id is replaced; indexOfFirst gives -1 when none
        // matches.
        val index = members.indexOfFirst { it.id == member.id }
        // Works on a copy, so the caller's list is never mutated.
        return if (index >= 0) members.toMutableList().apply { set(index, member) }
        else listOf(member) + members
    }
}
