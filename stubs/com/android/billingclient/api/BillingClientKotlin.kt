// Stand-in for Google Play Billing KTX (billing-ktx): the suspending BillingClient.consumePurchase extension.
// It consumes at once, so a caller that blocks the main thread (runBlocking) is never left waiting.
@file:JvmName("BillingClientKotlinKt")

package com.android.billingclient.api

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = consumeNow(params)
