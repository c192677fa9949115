// Stand-in for Firebase's KTX entry point `Firebase`: the receiver of the service extension properties
// (such as com.google.firebase.analytics.ktx.analytics).
package com.google.firebase.ktx

object Firebase
