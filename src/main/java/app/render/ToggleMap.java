/*
 * Keeps switchable translations per text: toggle adds an enabled translation the first time a text
 * is seen and flips its enabled flag on later calls, and valueOr returns the translation only
 * while it is enabled. Entries are found by an exact key match in a linear search.
 */
package app.render;

import java.util.ArrayList;
import localization.Translator;

public class ToggleMap
{
    private final ArrayList<ToggleMap.Entry> entries = new ArrayList();

    /**
     * Does nothing unless both languages are set (not -1) and differ; the translation is fetched
     * only on the first call for a text, so later language pairs never replace it.
     */
    public void toggle(String text, String someName, int sourceLang, int targetLang)
    {
        if (sourceLang != -1 && targetLang != -1 && sourceLang != targetLang)
        {
            int index = this.indexOf(text);

            if (index == -1)
            {
                String value = Translator.translateText(sourceLang, targetLang, someName);
                ToggleMap.Entry entryToAdd = new ToggleMap.Entry(text, value);
                this.entries.add(entryToAdd);
            }
            else
            {
                this.entries.get(index).enabled = !this.entries.get(index).enabled;
            }
        }
    }

    /**
     * Falls back to someKey when the text has no entry or its entry is switched off.
     */
    public String valueOr(String text, String someKey)
    {
        int index = this.indexOf(text);

        if (index != -1 && this.entries.get(index).enabled)
        {
            return this.entries.get(index).value;
        }
        else
        {
            return someKey;
        }
    }

    public int indexOf(String text)
    {
        for (int i = 0; i < this.entries.size(); ++i)
        {
            if (this.entries.get(i).key.equals(text))
            {
                return i;
            }
        }

        return -1;
    }

    public static class Entry
    {
        public String key;
        public String value;
        public boolean enabled;

        public Entry(String key, String value)
        {
            this.key = key;
            this.value = value;
            this.enabled = true;
        }
    }
}
