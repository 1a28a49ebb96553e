// Stand-in for the Google Play services vision library (com.google.android.gms:play-services-vision),
// which no reachable repository serves. Field names follow the obfuscated library that the app reads.
package com.google.android.gms.vision.barcode;

/**
 * One decoded barcode: raw and display text, the value format and the parsed value of that format.
 */
public class Barcode {
    // Barcode formats (setBarcodeFormats bit mask)
    public static final int CODE_128 = 1;
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    // Value formats (field h)
    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int PHONE = 4;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;

    /** Raw value. */
    public String f;
    /** Display value. */
    public String g;
    /** Value format. */
    public int h;
    public Email j;
    public Phone k;
    public Sms l;
    public WiFi m;
    public UrlBookmark n;
    public GeoPoint o;
    public CalendarEvent p;
    public ContactInfo q;
    public DriverLicense r;

    public static class Email {
        /** Address. */
        public String f;
    }

    public static class Phone {
        /** Number. */
        public String f;
    }

    public static class Sms {
        /** Message. */
        public String e;
    }

    public static class WiFi {
        /** SSID. */
        public String e;
    }

    public static class UrlBookmark {
        /** URL. */
        public String f;
    }

    public static class GeoPoint {
        /** Latitude. */
        public double e;
        /** Longitude. */
        public double f;
    }

    public static class CalendarEvent {
        /** Description. */
        public String f;
    }

    public static class ContactInfo {
        /** Title. */
        public String g;
    }

    public static class DriverLicense {
        /** Licence number. */
        public String n;
    }
}
