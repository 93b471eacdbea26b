/*
 * Holds one queued print job: its bitmap, the target device map and an optional promise.
 */
package com.pridevan.billing.NativeModules.print

import android.graphics.Bitmap

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

class PrintData(var bitmap: Bitmap, var device: ReadableMap, var promise: Promise?) {
    var retry: Int = 0
}
