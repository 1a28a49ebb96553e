// Stand-in for the detecting that Google Play services does on a device behind the served library's
// BarcodeDetector (com.google.android.gms:play-services-vision). Under Robolectric there is no Google Play
// services, so the real detector is not operational and finds nothing; this Robolectric shadow decodes the
// frame's bitmap with com.google.zxing:core instead and fills the library's Barcode. Registered with
// shadows= in src/test/resources/robolectric.properties.
package standin.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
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
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {
    /** zxing's format for each bit of the library's format mask (Barcode.CODE_128 = 1 … Barcode.AZTEC = 4096). */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    @RealObject
    private BarcodeDetector real;

    /**
     * This always reports true. The Play services detector reports false until its native detector
     * is available.
     */
    @Implementation
    public boolean isOperational() {
        return true;
    }

    /**
     * Every barcode of the formats set on the builder found in the frame's bitmap, keyed by its order of
     * detection; nothing found gives an empty array.
     */
    @Implementation
    public SparseArray<Barcode> detect(Frame frame) {
        // Only a frame built from a bitmap is read here. A frame built from image data has no
        // bitmap, which the Play services detector accepts but this method does not handle.
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        SparseArray<Barcode> found = new SparseArray<>();
        for (int i = 0; i < results.length; i++) {
            found.put(i, toBarcode(results[i]));
        }
        return found;
    }

    /** The mask given to Builder.setBarcodeFormats, kept in the library's (19.0.0) options; 0 is every format. */
    private List<BarcodeFormat> formats() {
        int mask = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(real, "zzbk"), "zzbl"), "zzbm");
        List<BarcodeFormat> list = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (mask == 0 || (mask & (1 << i)) != 0) list.add(FORMATS[i]);
        }
        return list;
    }

    private static Barcode toBarcode(Result result) {
        // Only the raw value, display value, value format and one field of the typed value are
        // set. The barcode's format, corner points and bounding box stay at their defaults,
        // whereas the Play services detector fills them.
        Barcode code = new Barcode();
        code.rawValue = result.getText();
        ParsedResult parsed = ResultParser.parseResult(result);
        code.displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                code.valueFormat = Barcode.CONTACT_INFO;
                code.contactInfo = new Barcode.ContactInfo();
                // A contact gets only its title here. The Play services detector also fills the
                // name, phones, emails, addresses and links.
                code.contactInfo.title = ((AddressBookParsedResult) parsed).getTitle();
                break;
            case EMAIL_ADDRESS:
                code.valueFormat = Barcode.EMAIL;
                code.email = new Barcode.Email();
                String[] tos = ((EmailAddressParsedResult) parsed).getTos();
                code.email.address = (tos != null && tos.length > 0) ? tos[0] : "";
                break;
            case TEL:
                code.valueFormat = Barcode.PHONE;
                code.phone = new Barcode.Phone();
                code.phone.number = ((TelParsedResult) parsed).getNumber();
                break;
            case SMS:
                code.valueFormat = Barcode.SMS;
                code.sms = new Barcode.Sms();
                code.sms.message = ((SMSParsedResult) parsed).getBody();
                break;
            case URI:
                code.valueFormat = Barcode.URL;
                code.url = new Barcode.UrlBookmark();
                code.url.url = ((URIParsedResult) parsed).getURI();
                break;
            case WIFI:
                code.valueFormat = Barcode.WIFI;
                code.wifi = new Barcode.WiFi();
                code.wifi.ssid = ((WifiParsedResult) parsed).getSsid();
                break;
            case GEO:
                code.valueFormat = Barcode.GEO;
                code.geoPoint = new Barcode.GeoPoint();
                code.geoPoint.lat = ((GeoParsedResult) parsed).getLatitude();
                code.geoPoint.lng = ((GeoParsedResult) parsed).getLongitude();
                break;
            case CALENDAR:
                code.valueFormat = Barcode.CALENDAR_EVENT;
                code.calendarEvent = new Barcode.CalendarEvent();
                code.calendarEvent.description = ((CalendarParsedResult) parsed).getDescription();
                break;
            default:
                code.valueFormat = Barcode.TEXT;
        }
        return code;
    }
}
