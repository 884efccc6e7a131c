package com.dorlaren.merchant.data.model
