/*
 * Runs the translator against a TranslatorStandIn that answers from a dictionary file. Setup
 * points the app's settings at it and starts the app. The tests then toggle ToggleMap entries
 * between original and translated text, and check that translateText falls back to its input when
 * no answer comes.
 */
package localization;

import static org.junit.Assert.assertEquals;

import app.process.AppController;
import app.process.AppPaths;
import app.render.ToggleMap;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.translator.TranslatorStandIn;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TranslatorStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new TranslatorStandIn(0, Path.of("stubs/translator/dictionary.tsv"));
        File base = folder.getRoot();
        // The settings file is written into the temporary base folder before baseDir is set and
        // the app is started, so start runs with this translator address.
        Files.writeString(base.toPath().resolve("settings.properties"), "translator=http://127.0.0.1:" + standIn.getPort() + "/\n");
        AppPaths.baseDir = base.getAbsolutePath();
        AppController.start(AppController.MODE_ANDROID, 1, null);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void toggleSwitchesBetweenOriginalAndTranslation() {
        ToggleMap map = new ToggleMap();
        // From language 0 to 1, the first toggle shows the translation and a second toggle
        // restores the original.
        map.toggle("greeting", "Привет", 0, 1);
        assertEquals("Hello", map.valueOr("greeting", "Привет"));
        map.toggle("greeting", "Привет", 0, 1);
        assertEquals("Привет", map.valueOr("greeting", "Привет"));
        // The same language on both sides asks nothing.
        map.toggle("other", "Привет", 1, 1);
        assertEquals(-1, map.indexOf("other"));
    }

    @Test
    public void unknownOrFailedAnswerKeepsTheOriginal() {
        assertEquals("Пока", Translator.translateText(0, 1, "Пока"));
        standIn.stop();
        assertEquals("Привет", Translator.translateText(0, 1, "Привет"));
    }
}
