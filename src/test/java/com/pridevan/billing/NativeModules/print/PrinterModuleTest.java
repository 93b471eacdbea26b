/*
 * Robolectric tests for the printer module's queue. getPrinters names the built-in printer for the
 * device; jobs are queued one per copy and printed a page at a time away from the test thread;
 * each printed page is written as a PBM file under files/printer, whose headers the tests compare.
 * Queue size goes out as printerQueue events, and pausing the activity empties the queue. The last
 * test checks the raster bytes from Utils.printBitmap.
 */
package com.pridevan.billing.NativeModules.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.pridevan.billing.DeviceSdk;
import com.pridevan.billing.MainActivity;
import com.pridevan.billing.TestApp;
import com.pridevan.billing.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
  private Application app;
  private ActivityController<MainActivity> controller;
  private PrinterModule module;
  /**
   * Thread-safe because answers arrive from other threads while the test thread polls it.
   */
  private final List<Object> answers = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() {
    // A model with a built-in printer, so getPrinters lists one.
    ShadowBuild.setModel("S300");
    controller = TestApp.start();
    app = RuntimeEnvironment.getApplication();
    module = TestApp.module("BYTIZE_PRINTER");
  }

  /** The printer getPrinters resolves, set up as JavaScript would. */
  private WritableMap printer(String mode, int noOfCopies) {
    List<Object> printers = new ArrayList<>();
    module.getPrinters(printers::add);
    WritableMap device = new WritableNativeMap();
    // Copies the first printer's slug back, as JavaScript would pass it.
    device.putString("slug", ((List<ReadableMap>) printers.get(0)).get(0).getString("slug"));
    device.putString("mode", mode);
    device.putInt("noOfCopies", noOfCopies);
    return device;
  }

  /**
   * Polls every 50 ms for up to 200 tries, about ten seconds, then asserts the condition.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Each printed page's PBM header, e.g. "P4\n392 40". */
  private List<String> pages() throws Exception {
    List<String> headers = new ArrayList<>();
    File[] files = new File(app.getFilesDir(), "printer").listFiles();
    // Sorted by file name so the order of the headers is stable.
    Arrays.sort(files);
    for (File file : files) {
      String pbm = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
      // The limit of 3 keeps the binary raster whole in the third part.
      String[] lines = pbm.split("\n", 3);
      headers.add(lines[0] + "\n" + lines[1]);
    }
    return headers;
  }

  @Test
  public void getPrintersListsTheBuiltInPrinterOnListedDevicesOnly() {
    List<Object> printers = new ArrayList<>();
    module.getPrinters(printers::add);
    ShadowBuild.setBrand("SUNMI");
    ShadowBuild.setModel("V2");
    // A different brand and model list a different slug, and the last brand lists nothing.
    module.getPrinters(printers::add);
    ShadowBuild.setBrand("google");
    module.getPrinters(printers::add);
    assertEquals("mSwipe", ((List<ReadableMap>) printers.get(0)).get(0).getString("slug"));
    assertEquals("sunmi", ((List<ReadableMap>) printers.get(1)).get(0).getString("slug"));
    assertEquals(List.of(), printers.get(2));
  }

  @Test
  public void testPrintPrintsEachCopyOnePageAtATime() throws Exception {
    List<Object> queueEvents = TestApp.events("printerQueue");
    // Two copies become two queued jobs and two answers.
    module.testPrint(printer("network", 2), answers::add);
    await(() -> answers.size() == 2);
    // The generator at 385 dots gives the expected height; 392 is the next multiple of 8 above
    // 385.
    int height = new TestPrintGenerator(app, 385).init().getHeight();
    assertEquals(List.of("success", "success"), answers);
    assertEquals(List.of("P4\n392 " + height, "P4\n392 " + height), pages());
    // The queue reported size 2 at some point.
    assertTrue(queueEvents.contains(Map.of("size", 2)));
    assertEquals(0, module.getPrinterQueueSize());
    // JavaScript reads the size as the call's return value.
    assertTrue(PrinterModule.class.getMethod("getPrinterQueueSize").getAnnotation(ReactMethod.class)
        .isBlockingSynchronousMethod());
  }

  @Test
  public void printImageOnUsbPrintsOnceAtTheWidePaperWidth() throws Exception {
    BufferedImage image = new BufferedImage(1086, 200, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    WritableMap device = printer("usb", 3);
    // The test's wide paper width: the 1086-dot image is expected at 544 dots wide, so its 200
    // rows become 100.
    device.putInt("paperWidth", 3);
    WritableMap print = new WritableNativeMap();
    print.putMap("device", device);
    print.putString("base64", Base64.getEncoder().encodeToString(png.toByteArray()));
    module.printImage(print);
    // Done when the queue is empty and nothing prints; noOfCopies 3 still yields a single page.
    await(() -> module.getPrinterQueueSize() == 0 && !module.isPrinting());
    assertEquals(List.of("P4\n544 100"), pages());
  }

  @Test
  public void refusedJobsResolveFailedAndLeaveTheQueue() throws Exception {
    // A plain file sits where the printer directory goes, so writing the page fails even for the
    // known slug.
    Files.write(new File(app.getFilesDir(), "printer").toPath(), new byte[0]);
    WritableMap unknown = printer("network", 1);
    unknown.putString("slug", "unknown");
    module.testPrint(unknown, answers::add);
    module.testPrint(printer("network", 1), answers::add);
    await(() -> answers.size() == 2);
    assertEquals(List.of("failed", "failed"), answers);
    assertEquals(0, module.getPrinterQueueSize());
  }

  @Test
  public void clearAndPauseEmptyTheQueueAndPauseStopsItsTimer() throws Exception {
    List<Object> queueEvents = TestApp.events("printerQueue");
    // Ends paused, so the jobs queued below are not printed.
    controller.pause().resume().pause();
    WritableMap device = printer("network", 3);
    module.testPrint(device, answers::add);
    // Paused, so all three copies stay queued.
    assertEquals(3, module.getPrinterQueueSize());
    module.clearPrinterQueue();
    assertEquals(0, module.getPrinterQueueSize());
    queueEvents.clear();
    Thread.sleep(1500);
    // No printerQueue event in 1.5 s: the timer that emits them is stopped while paused.
    assertEquals(List.of(), queueEvents);
    controller.resume();
    module.testPrint(device, answers::add);
    controller.pause();
    // Pausing empties the queue.
    assertEquals(0, module.getPrinterQueueSize());
    controller.resume();
    // Resuming restarts the timer, so events come again.
    await(() -> !queueEvents.isEmpty());
    // Back closes the screen; the app's next screen resumes the same modules.
    controller.pause().stop().destroy();
    queueEvents.clear();
    TestApp.start();
    // The new activity's resume restarts the same module's timer.
    await(() -> !queueEvents.isEmpty());
  }

  @Test
  public void jobPushedAfterAClearWhileAnotherPrintsIsPrintedToo() throws Exception {
    Field field = DeviceSdk.class.getDeclaredField("printer");
    field.setAccessible(true);
    // The printer takes one job at a time: holding it keeps the first job printing.
    synchronized (field.get(null)) {
      // This first job has no callback; it is held in progress while the lock is taken.
      module.testPrint(printer("network", 1), null);
      await(module::isPrinting);
      // Clearing now drops only queued jobs; the job pushed after it must still print once the
      // lock is released.
      module.clearPrinterQueue();
      module.testPrint(printer("network", 1), answers::add);
    }
    await(() -> !answers.isEmpty());
    // Both jobs printed, one page each.
    assertEquals(2, pages().size());
  }

  @Test
  public void rasterBytesPackEightDotsPerByteLeftmostFirst() {
    // 10 dots wide means two bytes per row, with the leftmost dot in the high bit.
    Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    bitmap.setPixel(0, 0, Color.BLACK);
    // Dots darker than 200 print: 199 and 128 do, 200 does not.
    bitmap.setPixel(9, 0, Color.rgb(199, 199, 199));
    bitmap.setPixel(1, 1, Color.rgb(200, 200, 200));
    bitmap.setPixel(7, 1, Color.rgb(128, 128, 128));
    // Trailing bytes: row 0 is 0x80 (dot 0) and 0x40 (dot 9, bit 6 of the second byte); row 1 is
    // 0x01 (dot 7) and 0x00, since dot 1 at 200 stays blank.
    assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0x40, 0x01, 0x00},
        Utils.printBitmap(bitmap, 0));
  }
}
