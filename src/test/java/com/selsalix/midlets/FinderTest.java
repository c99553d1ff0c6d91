/*
 * Drives Translator's word search end to end, with each test starting a fresh emulator through
 * Phone. A test types a word on the main screen and waits until the progress gauge leaves the
 * display, then checks the answer text. It also checks which Form instance comes back after OK, ?
 * (CMD_ABOUT) or a pick, so reuse of the main screen and of the similar-words list is asserted by
 * identity. The cancel test sets the cancel first, then runs a Finder to its end.
 */
package com.selsalix.midlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Translate, similar words and cancel: searches through Finder over the dictionary in the jar. */
public class FinderTest {

    @Test
    public void translatesKnownWordsAndAnswersOthers() throws Exception {
        Translator t = Phone.start();
        Form main = Phone.screen(t);
        // The capitalised input is expected to be answered under the lower-case headword.
        Form result = Phone.search(t, "Warm");
        assertEquals("warm:\nтёплый", Phone.text(result));
        // OK on the answer must bring back the very Form shown at launch, not a new one.
        assertSame(main, Phone.press(t, "CMD_OK"));

        // Both "ca" and "cab" miss, but only the answer for "ca" carries the hint about ?, so
        // these two texts fix which misses offer similar words.
        assertEquals("Извините! Слово \"ca\" в словаре не найдено!"
                + " Нажмите кнопку ? для просмотра похожих слов!", Phone.text(Phone.search(t, "ca")));
        Phone.press(t, "CMD_OK");
        assertEquals("Извините! Слово \"cab\" в словаре не найдено!",
                Phone.text(Phone.search(t, "cab")));
        Phone.press(t, "CMD_OK");
        // An empty word and "xy" both get the input help instead of a "not found" text.
        assertEquals(Translator.STR_HELP_INPUT, Phone.text(Phone.search(t, "")));
        Phone.press(t, "CMD_OK");
        assertEquals(Translator.STR_HELP_INPUT, Phone.text(Phone.search(t, "xy")));
    }

    @Test
    public void listsSimilarWordsAndTranslatesThePickedOne() throws Exception {
        Translator t = Phone.start();
        assertEquals("car:\nавтомобиль, машина", Phone.text(Phone.search(t, "car")));
        // On the answer for "car", ? opens the list of similar words, read back as space-joined
        // StringItem texts.
        Form list = Phone.press(t, "CMD_ABOUT");
        assertEquals("car card care", words(list));

        // Picking item 2 ("care") with CMD_SHOW starts a search without the text field, so the
        // answer is awaited directly rather than through search.
        t.commandAction(Phone.command("CMD_SHOW"), list.get(2));
        assertEquals("care:\nзабота, уход", Phone.text(Phone.waitForAnswer(t)));
        // A second ? returns the same list instance with unchanged content.
        assertSame(list, Phone.press(t, "CMD_ABOUT"));
        assertEquals("car card care", words(list));
    }

    @Test
    public void canceledSearchReturnsToListOrMainScreen() throws Exception {
        Translator t = Phone.start();
        Form main = Phone.screen(t);
        // From the help answer, the canceled Finder must end on the main screen.
        Phone.search(t, "");
        cancelAndRunFinder(t, "ca");
        assertSame(main, Phone.screen(t));

        Phone.search(t, "ca");
        Form list = Phone.press(t, "CMD_ABOUT");
        Phone.press(t, "CMD_OK");
        // Here the list was shown before, and the canceled Finder must return to it.
        cancelAndRunFinder(t, "ca");
        assertSame(list, Phone.screen(t));
    }

    /**
     * Presses ОТМЕНА on the progress screen, then runs a Finder to its end in this thread, so that
     * it meets the cancel at its first slice whatever the timing.
     */
    private static void cancelAndRunFinder(Translator t, String word) throws Exception {
        // progressForm is private, so it is read by reflection and used as the command's source
        // screen.
        Form progressForm = (Form) Phone.member(t, "progressForm");
        Form before = Phone.screen(t);
        t.commandAction(Phone.command("CMD_CANCEL"), progressForm);
        Phone.settle(t);
        // Pressing cancel alone must not change the current screen.
        assertSame(before, Phone.screen(t));
        // run() is called in this thread, so the Finder finishes before the next settle, with the
        // cancel already set.
        new Finder(t, word).run();
        Phone.settle(t);
    }

    private static String words(Form list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : " ").append(((StringItem) list.get(i)).getText());
        }
        return sb.toString();
    }
}
