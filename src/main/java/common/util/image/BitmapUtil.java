/*
 * Encodes a bitmap as a full-quality JPEG in memory and returns the bytes, optionally recycling
 * the bitmap afterwards.
 */
package common.util.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 位图转为JPEG(质量100)字节
     *
     * @param needRecycle 转换后是否回收位图
     */
    public static byte[] toByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (needRecycle) {
            // Runs only after compress has written all the bytes; afterwards the caller must not
            // use the bitmap again.
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
