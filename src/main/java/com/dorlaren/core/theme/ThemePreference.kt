package com.dorlaren.core.theme

/** The user's choice of light or dark colours; [FollowDevice] uses the system setting. */
enum class ThemePreference {
    FollowDevice,
    Light,
    Dark,
}
