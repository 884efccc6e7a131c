/*
 * Three change-email stages; the state class defaults to EMAIL.
 */
package com.dorlaren.merchant.ui.account

enum class ChangeEmailStep { EMAIL, CODE, DONE }
