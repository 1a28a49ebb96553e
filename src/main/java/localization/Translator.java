package localization;

import app.process.AppController;
import app.process.AppUtils;

/**
 * Helper class that requests text translation from a Google Apps Script
 * endpoint. The translator is stateless and maps the numeric language codes
 * used by the UI to the two-letter tags sent to the remote service.
 */
public class Translator {

    /**
     * Converts the numeric code into a two-letter language tag. Unknown codes
     * give an empty string.
     */
    private static String languageCode(int code) {
        // Codes 0 to 9 map to fixed tags; any other code yields an empty string, which is then
        // sent as an empty parameter.
        switch (code) {
            case 0: return "ru";
            case 1: return "en";
            case 2: return "uk";
            case 3: return "zh";
            case 4: return "es";
            case 5: return "ar";
            case 6: return "pt";
            case 7: return "de";
            case 8: return "fr";
            case 9: return "sk";
            default: return "";
        }
    }

    /**
     * Executes a translation request and returns the response text. When the
     * response is empty the original input is returned.
     *
     * @param source numeric code of the source language
     * @param target numeric code of the target language
     * @param text   text that must be translated
     * @return translated text, or the untouched input when the response is empty
     */
    public static String translateText(int source, int target, String text) {
        String src = languageCode(source);
        String dst = languageCode(target);

        // The endpoint comes from the start settings (key "translator"); the placeholder stays the default.
        String endpoint = AppController.getSetting("translator", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec");
        // Only the text is URL-encoded; the language values are either fixed two-letter tags or
        // empty.
        String url = endpoint + "?q=" + AppUtils.urlEncode(text) + "&target=" + dst + "&source=" + src;

        String response = AppUtils.fetchUrl(url);
        // An empty reply is treated as no translation, so the caller gets back its own input
        // unchanged.
        return response.isEmpty() ? text : response;
    }
}
