// Stand-in for ZBar's Android binding (net.sourceforge.zbar.ImageScanner). It loads no native
// library: it hands decoding on to ZXing core. The luminance (Y800) crop of the image is decoded
// as it lies and, as ZBar scans both rows and columns, turned a quarter if nothing was found.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private List<Symbol> results_ = new ArrayList<Symbol>();

    public ImageScanner() {
    }

    /**
     * ZXing has no scan density setting: the settings are accepted and have no effect.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /**
     * @return the number of symbols found (0 or 1).
     */
    public int scanImage(Image image) {
        results_ = new ArrayList<Symbol>();
        final int[] crop = image.getCrop();
        final int width = crop[2];
        final int height = crop[3];
        if (image.getData() == null || width == 0 || height == 0) {
            return 0;
        }
        final byte[] src = image.getData();
        final byte[] plane = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, (crop[1] + y) * image.getWidth() + crop[0], plane, y * width, width);
        }
        Result result = decode(plane, width, height);
        if (result == null) {
            final byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = plane[y * width + x];
                }
            }
            result = decode(turned, height, width);
        }
        if (result != null) {
            results_.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
        }
        return results_.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results_);
    }

    private static Result decode(byte[] luminance, int width, int height) {
        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        try {
            return new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static int typeOf(BarcodeFormat format) {
        switch (format) {
        case EAN_8:
            return Symbol.EAN8;
        case UPC_E:
            return Symbol.UPCE;
        case UPC_A:
            return Symbol.UPCA;
        case EAN_13:
            return Symbol.EAN13;
        case ITF:
            return Symbol.I25;
        case RSS_14:
            return Symbol.DATABAR;
        case RSS_EXPANDED:
            return Symbol.DATABAR_EXP;
        case CODABAR:
            return Symbol.CODABAR;
        case CODE_39:
            return Symbol.CODE39;
        case PDF_417:
            return Symbol.PDF417;
        case QR_CODE:
            return Symbol.QRCODE;
        case CODE_93:
            return Symbol.CODE93;
        case CODE_128:
            return Symbol.CODE128;
        // MultiFormatReader, given no POSSIBLE_FORMATS hint, also decodes formats ZBar cannot
        // read, such as Data Matrix and Aztec. Those come back here as a symbol of type NONE,
        // where ZBar would find nothing.
        default:
            return Symbol.NONE;
        }
    }
}
