package com.pridevan.billing.NativeModules.print

/**
 * The print queue advances only when one of these is called for the head job.
 */
interface PrintingStatusCallback {
    fun completed()
    fun failed()
}
