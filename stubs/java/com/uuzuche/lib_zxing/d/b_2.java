// Stands in for lib_zxing's decode-format sets (com.uuzuche.lib_zxing.d.b_2): the barcode formats a scan looks for.
package com.uuzuche.lib_zxing.d;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class b_2 {

    /** One-dimensional product and industrial barcodes. */
    public static final Set<BarcodeFormat> c = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));

    /** QR codes. */
    public static final Set<BarcodeFormat> d = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    /** Data Matrix codes. */
    public static final Set<BarcodeFormat> e = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));
}
