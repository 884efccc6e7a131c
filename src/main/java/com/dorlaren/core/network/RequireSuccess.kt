package com.dorlaren.core.network

import retrofit2.HttpException
import retrofit2.Response

/** Throws [HttpException] (readable by [ApiErrorMessage]) unless [response] has a 2xx status. */
fun requireSuccess(response: Response<*>) {
    if (!response.isSuccessful) throw HttpException(response)
}
