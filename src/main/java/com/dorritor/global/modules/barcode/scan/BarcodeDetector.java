/*
 * Decodes barcodes from camera preview frames with the ZBar scanner. The constructor sets scan
 * density 3 on both axes. scanBarcode wraps the frame bytes as a Y800 grayscale image sized by the
 * camera's current preview size and limited to the crop rectangle. Only the first symbol found is
 * examined, and its text is returned when its QR type matches the mode chosen at construction;
 * otherwise the result is null.
 */
package com.dorritor.global.modules.barcode.scan;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeDetector implements ImageDetector {

    private ImageScanner scanner;
    private final boolean mQrCode;
    static {
        // Loads the native iconv library once when the class loads; a link failure is rethrown
        // only on a Dalvik VM, so elsewhere the class still loads.
        try {
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
            // Dalvik上では読み込み失敗を送出し、それ以外の環境では無視する
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw e;
            }
        }
    }

    public BarcodeDetector(final boolean qrCode) {
        mQrCode = qrCode;
        scanner = new ImageScanner();
        // A density of 3 makes the scanner sample every third line in each direction instead of
        // every line.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    @Override
    public String scanBarcode(final byte[] data, final Camera camera, final Rect cropRect) {
        String result = null;
        // バーコード解析用に画像フォーマットの変換
        final Image barcode = detectBarcode(data, camera, cropRect);
        // A nonzero return from scanImage means at least one symbol was found.
        if (scanner.scanImage(barcode) != 0) {
            final SymbolSet syms = scanner.getResults();
            final Iterator<Symbol> iter = syms.iterator();
            if (iter.hasNext()) {
                final Symbol sym = iter.next();
                // When mQrCode is true only a QR symbol is accepted, and when it is false only
                // non-QR symbols are. A mismatching first symbol yields null even if later symbols
                // in the set would match.
                if (isQrCode(sym.getType()) == mQrCode) {
                    result = sym.getData();
                }
            }
        }
        return result;
    }

    /**
     * QRコードか判定する.
     * 
     * @param codeType
     *            コード識別子
     * @return QRコードか
     */
    private boolean isQrCode(final int codeType) {
        return codeType == Symbol.QRCODE;
    }

    /**
     * フォーマットオブジェクトを生成.
     * 
     * 
     * @param data
     *            画像データ
     * @param camera
     *            カメラオブジェクト
     * @param cropRect
     *            切出し範囲
     * @return 作成したフォーマットオブジェクト
     */
    private Image detectBarcode(final byte[] data, final Camera camera, final Rect cropRect) {
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size size = parameters.getPreviewSize();

        return detectImage(data, size, cropRect.top, cropRect.left, cropRect.height(),
                cropRect.width());
    }

    /**
     * フォーマットオブジェクトを生成.
     * 
     * 
     * @param data
     *            画像データ
     * @param size
     *            画像サイズ
     * @param top
     *            座標上点
     * @param left
     *            座標左点
     * @param height
     *            高さ
     * @param width
     *            横幅
     * @return 作成したフォーマットオブジェクト
     */
    private Image detectImage(final byte[] data, final Camera.Size size, final int top,
            final int left, final int height, final int width) {
        // Y800 reads the buffer as 8-bit luminance, so only the leading width*height bytes of the
        // frame, its luminance plane, are scanned.
        final Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);
        barcode.setCrop(top, left, height, width);
        return barcode;
    }
}
