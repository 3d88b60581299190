/*
 * Encodes a sample code text into a 200-pixel bitmap and checks that the drawing begins near the
 * top-left corner, where a QR finder pattern sits.
 */
package cn.bingoogolapple.qrcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawn code has its finder pattern near the top-left corner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeEncoderTest {

    @Test
    public void drawsAFinderPatternInTheCorner() {
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode("SXT/1/1/localhost@5222@7777@9090/key", 200);
        assertEquals(200, bitmap.getWidth());
        int first = 0;
        // first counts the non-black pixels down the diagonal before the first black one; that
        // margin must stay under a quarter of the 200-pixel width.
        while (bitmap.getPixel(first, first) != Color.BLACK) {
            first++;
        }
        assertTrue(first < 50);
    }
}
