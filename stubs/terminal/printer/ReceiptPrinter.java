// Stand-in for the payment terminal's built-in receipt printer (a device, not to be had here).
package terminal.printer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes ESC/POS bytes and prints GS v 0 raster images, one page each, as P4 PBM files under the
 * app's files directory ("printer"): the raster rows are the image's rows, 1 bits black. Anything
 * else, or a header whose sizes do not match the data, is refused and nothing is printed.
 */
public class ReceiptPrinter {
  private final File folder;

  private ReceiptPrinter(File folder) {
    this.folder = folder;
  }

  public static ReceiptPrinter connect(Context context) {
    return new ReceiptPrinter(new File(context.getFilesDir(), "printer"));
  }

  /** Answers whether every page was printed. */
  public synchronized boolean sendRawData(byte[] data) {
    List<byte[]> pages = new ArrayList<>();
    int offset = 0;
    while (offset < data.length) {
      // GS v 0 m xL xH yL yH, m being 0 to 3 or '0' to '3'
      if (data.length - offset < 8 || data[offset] != 0x1D || data[offset + 1] != 'v' || data[offset + 2] != '0') {
        return false;
      }
      int mode = data[offset + 3] & 0xFF;
      if (mode > 3 && (mode < '0' || mode > '3')) {
        return false;
      }
      int widthBytes = (data[offset + 4] & 0xFF) | (data[offset + 5] & 0xFF) << 8;
      int height = (data[offset + 6] & 0xFF) | (data[offset + 7] & 0xFF) << 8;
      int end = offset + 8 + widthBytes * height;
      if (widthBytes == 0 || height == 0 || end > data.length) {
        return false;
      }
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      page.writeBytes((String.format("P4\n%d %d\n", widthBytes * 8, height)).getBytes(StandardCharsets.US_ASCII));
      page.write(data, offset + 8, end - offset - 8);
      pages.add(page.toByteArray());
      offset = end;
    }
    if (pages.isEmpty() || !(folder.isDirectory() || folder.mkdirs())) {
      return false;
    }
    try {
      for (byte[] page : pages) {
        String[] printed = folder.list();
        File file = new File(folder, String.format("page-%04d.pbm", printed.length + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
          out.write(page);
        }
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
