package com.dorlaren.merchant.ui.components

/**
 * Meaning of a status shown by [StatusPill] and [SettingsRow]; each tone picks its colours and icon.
 */
enum class StatusTone { Success, Warning, Danger, Info, Neutral }
