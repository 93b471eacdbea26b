/*
 * Queues print jobs from JavaScript and hands them to DeviceSdk one at a time. testPrint and
 * printImage render a bitmap and add it through pushQueue. A timer, started on each host resume,
 * fires every second: it emits the queue size as a "printerQueue" event and, if no job is running,
 * passes the head job to printHandler. The job's callback resolves its promise, removes it from
 * the head and clears isPrinting, which lets the next tick start the next job. Pause and destroy
 * empty the queue and cancel the timer, so jobs are only processed while the host is resumed.
 */
package com.pridevan.billing.NativeModules.print

import android.graphics.Bitmap
import android.os.Build

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.pridevan.billing.DeviceSdk
import com.pridevan.billing.Utils

import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class PrinterModule(var reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * Replaced on every resume, because a cancelled java.util.Timer cannot accept new tasks.
     */
    var timer: Timer = Timer()
    /**
     * Set on the timer thread and reset from the callbacks and from pause, so it is volatile to
     * keep writes visible across threads.
     */
    @Volatile var isPrinting: Boolean = false

    /**
     * Lowercase values that getPrinters compares with Build.BRAND and Build.MODEL, while slugs
     * lists the device slugs that printHandler accepts.
     */
    val brands = ArrayList<String>()
    val models = ArrayList<String>()
    val slugs =  ArrayList<String>()
    /**
     * The head entry is the job being printed. It is removed only when its callback runs. JS calls
     * and the timer's thread share it, so compound steps lock it.
     */
    var printQueue: MutableList<PrintData> = Collections.synchronizedList(ArrayList<PrintData>());
    /**
     * A job whose device mode is in this list is queued once, whatever its noOfCopies.
     */
    var modes = ArrayList<String>()

    override fun onHostResume() {
        // Cancelling first stops a previous timer, so repeated resumes never leave two timers
        // feeding the same queue.
        timer.cancel()
        timer = Timer()
        // The first tick comes 1000 ms after resume, then one every 1000 ms.
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    val params: WritableMap = WritableNativeMap()
                    params.putInt("size", printQueue.size)
                    sendEvent(reactContext, "printerQueue", params)
                    // The head is only read, not removed, so a running job still counts in the
                    // size event and in getPrinterQueueSize.
                    val printData = synchronized(printQueue) { printQueue.firstOrNull() }
                    // Until a callback resets isPrinting, later ticks only emit the size event and
                    // start nothing.
                    if(printData != null && !isPrinting) {
                        isPrinting = true
                        printHandler(printData, object : PrintingStatusCallback {
                            override fun completed() {
                                // The queue may have been cleared by pause or clearPrinterQueue,
                                // and new jobs pushed, while the job ran. Only a head that is still
                                // this job is resolved and removed.
                                synchronized(printQueue) {
                                    if(!printQueue.isEmpty() && printQueue[0] === printData) {
                                        if(printQueue[0].promise != null){
                                            printQueue[0].promise?.resolve("success")
                                        }
                                        if(printQueue.size > 0)
                                            printQueue.removeAt(0)
                                    }
                                }
                                isPrinting = false
                            }
                            // Uses the same head check and removal as completed, but resolves the
                            // promise with "failed" and does not reject it, so JS receives both
                            // outcomes as resolved values.
                            override fun failed() {
                                synchronized(printQueue) {
                                    if(!printQueue.isEmpty() && printQueue[0] === printData) {
                                        if(printQueue[0].promise != null){
                                            printQueue[0].promise?.resolve("failed")
                                        }
                                        if(printQueue.size > 0)
                                            printQueue.removeAt(0)
                                    }
                                }
                                isPrinting = false
                            }
                        })
                    }

                }
            },
            1000L,
            1000L)
    }

    /**
     * A missing slug is not in the list, so the job fails. For a rejected slug the callback runs
     * at once on the timer thread, and the job leaves the queue within the same tick.
     */
    fun printHandler(printData: PrintData, callback: PrintingStatusCallback) {
        // Only devices whose slug is in slugs are passed to DeviceSdk; other jobs fail.
        if(slugs.contains(printData.device.getString("slug"))) {
            DeviceSdk.print(printData, callback)
        } else {
            callback.failed()
        }
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Pause drops every pending job, resets isPrinting and stops the timer, so the next resume
     * starts a new timer on an empty queue.
     */
    override fun onHostPause() {
        try {
            printQueue.clear()
            isPrinting = false
            timer.cancel()
        }catch (e: IllegalStateException){
            e.printStackTrace()
        }
    }

    /**
     * Clears the queue and stops the timer, but, unlike pause, leaves isPrinting as it is.
     */
    override fun onHostDestroy() {
        try {
            printQueue.clear()
            timer.cancel()
        }catch (e: IllegalStateException){
            e.printStackTrace()
        }
    }

    companion object{
        private const val MODULE_NAME = "BYTIZE_PRINTER"
    }

    /**
     * Registering as a lifecycle listener is what makes onHostResume start the timer. The models
     * are lowercased with the default locale, as getPrinters lowercases Build.MODEL, so both sides
     * match.
     */
    init {
        modes.add("usb")
        modes.add("bluetooth")
        reactContext.addLifecycleEventListener(this)
        brands.add("sunmi")
        models.add("NEW9210".lowercase(Locale.getDefault()))
        models.add("Lenovo TB-8504X".lowercase(Locale.getDefault()))
        models.add("S300".lowercase(Locale.getDefault()))
        models.add("W9110".lowercase(Locale.getDefault()))
        models.add("F20".lowercase(Locale.getDefault()))
        models.add("A20".lowercase(Locale.getDefault()))
        models.add("M2-203".lowercase(Locale.getDefault()))
        models.add("M2".lowercase(Locale.getDefault()))
        slugs.add("sunmi")
        slugs.add("worldLine")
        slugs.add("mSwipe")
        slugs.add("w9110")
        slugs.add("feitian")
    }

    /**
     * A paperWidth of 3 gives a 543-pixel bitmap. Any other value, or no key at all, gives 385
     * pixels.
     */
    @ReactMethod
    fun testPrint(device: ReadableMap, promise: Promise?) {
        // paperWidth 3 selects the wide layout
        val paperWidth = if(device.hasKey("paperWidth") && device.getInt("paperWidth") == 3) 543 else 385
        val bitmap = TestPrintGenerator(reactContext, paperWidth).init()
        pushQueue(PrintData(bitmap, device, promise))
    }

    @ReactMethod
    fun getPrinters(promise: Promise) {
        val res: WritableArray = WritableNativeArray()
        // The array stays empty when there is no printer or when the device is not listed. A
        // Build.BRAND of "SUNMI" becomes "sunmi" and matches; otherwise a model such as "M2" must
        // match "m2".
        val printerDetails: ReadableMap? = if (DeviceSdk.hasPrinter()) {
             DeviceSdk.getPrinterDetails();
        } else {
            null
        }
        if(printerDetails != null){
            val brand = Build.BRAND.lowercase(Locale.ROOT)
            if(brands.contains(brand)) {
                res.pushMap(printerDetails)
            } else {
                val model = Build.MODEL.lowercase(Locale.getDefault())
                if(models.contains(model)) {
                    res.pushMap(printerDetails)
                }
            }
        }
        promise.resolve(res)
    }

    /**
     * The job is queued with no promise, so the caller gets no print result. The device map must
     * be present, or the !! throws.
     */
    @ReactMethod
    fun printImage(print: ReadableMap) {
        val device = print.getMap("device")!!
        val base64: String? = print.getString("base64")
        // paperWidth 3 selects the wide layout, as in testPrint. The resized image keeps its source
        // height.
        val paperWidth = if(device.hasKey("paperWidth") && device.getInt("paperWidth") == 3) 543 else 385
        var bitmapImage : Bitmap = Utils().generateBitmap(base64)
        bitmapImage = Utils().getResizedBitmap(bitmapImage, paperWidth, bitmapImage.height)
        pushQueue(PrintData(bitmapImage, device, null))
    }

    private fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * Runs synchronously on the JS call. The count includes the job being printed.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getPrinterQueueSize(): Int {
        return printQueue.size
    }

    /**
     * Jobs are removed without their promises being resolved. If a job is running, its callback
     * then fails the head check and leaves the new queue alone.
     */
    @ReactMethod
    fun clearPrinterQueue() {
        printQueue.clear()
    }

    /**
     * Other modes add the same PrintData object noOfCopies times. For example, 3 copies give three
     * entries for one object, each printed on its own turn after the one before it is removed. A
     * noOfCopies of 0 or less queues nothing.
     */
    fun pushQueue(printData: PrintData) {
        if(modes.contains(printData.device.getString("mode"))) {
            printQueue.add(printData)
            return;
        }
        val noOfCopies = printData.device.getInt("noOfCopies")
        var i = 0
        while (i < noOfCopies) {
            printQueue.add(printData)
            i++
        }
    }
}
