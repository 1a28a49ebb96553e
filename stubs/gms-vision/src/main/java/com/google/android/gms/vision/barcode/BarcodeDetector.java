// Stand-in for the Google Play services vision library (com.google.android.gms:play-services-vision),
// which no reachable repository serves. It decodes with com.google.zxing:core instead.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.data.Frame;

/**
 * Finds the barcodes of the asked formats in a photo frame.
 */
public class BarcodeDetector {
    private final List<BarcodeFormat> formats;
    private final MultiFormatReader reader;

    private BarcodeDetector(int formatMask) {
        formats = toZxingFormats(formatMask);
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Operational when it knows at least one of the asked formats.
     */
    public boolean isOperational() {
        return !formats.isEmpty();
    }

    /**
     * Every barcode found in the frame, keyed by its order of detection. Nothing found gives an
     * empty array.
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(image);
        } catch (NotFoundException e) {
            results = new Result[0];
        } finally {
            reader.reset();
        }
        for (int i = 0; i < results.length; i++) {
            found.put(i, toBarcode(results[i]));
        }
        return found;
    }

    private static Barcode toBarcode(Result result) {
        Barcode code = new Barcode();
        code.f = result.getText();
        ParsedResult parsed = ResultParser.parseResult(result);
        code.g = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                code.h = Barcode.CONTACT_INFO;
                code.q = new Barcode.ContactInfo();
                code.q.g = ((AddressBookParsedResult) parsed).getTitle();
                break;
            case EMAIL_ADDRESS:
                code.h = Barcode.EMAIL;
                code.j = new Barcode.Email();
                String[] tos = ((EmailAddressParsedResult) parsed).getTos();
                code.j.f = (tos != null && tos.length > 0) ? tos[0] : "";
                break;
            case TEL:
                code.h = Barcode.PHONE;
                code.k = new Barcode.Phone();
                code.k.f = ((TelParsedResult) parsed).getNumber();
                break;
            case SMS:
                code.h = Barcode.SMS;
                code.l = new Barcode.Sms();
                code.l.e = ((SMSParsedResult) parsed).getBody();
                break;
            case URI:
                code.h = Barcode.URL;
                code.n = new Barcode.UrlBookmark();
                code.n.f = ((URIParsedResult) parsed).getURI();
                break;
            case WIFI:
                code.h = Barcode.WIFI;
                code.m = new Barcode.WiFi();
                code.m.e = ((WifiParsedResult) parsed).getSsid();
                break;
            case GEO:
                code.h = Barcode.GEO;
                code.o = new Barcode.GeoPoint();
                code.o.e = ((GeoParsedResult) parsed).getLatitude();
                code.o.f = ((GeoParsedResult) parsed).getLongitude();
                break;
            case CALENDAR:
                code.h = Barcode.CALENDAR_EVENT;
                code.p = new Barcode.CalendarEvent();
                code.p.f = ((CalendarParsedResult) parsed).getDescription();
                break;
            default:
                code.h = Barcode.TEXT;
        }
        return code;
    }

    private static List<BarcodeFormat> toZxingFormats(int mask) {
        List<BarcodeFormat> list = new ArrayList<>();
        if ((mask & Barcode.CODE_128) != 0) list.add(BarcodeFormat.CODE_128);
        if ((mask & Barcode.DATA_MATRIX) != 0) list.add(BarcodeFormat.DATA_MATRIX);
        if ((mask & Barcode.QR_CODE) != 0) list.add(BarcodeFormat.QR_CODE);
        return list;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
