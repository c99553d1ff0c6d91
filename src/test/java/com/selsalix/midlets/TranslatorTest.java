/*
 * Checks Translator's launch, registration and exit, each test in a new emulator with an empty
 * in-memory record store. Record 1 of the store "translator" is read as five ints: [0] is the
 * serial, [1] the launch count and [2] the stored key. The screens and record are reached only
 * through Phone's commands and readers.
 */
package com.selsalix.midlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Launch, registration, trial and exit, with Translator started by the phone. */
public class TranslatorTest {

    @Test
    public void launchShowsMainScreenAndCountsEachLaunch() throws Exception {
        Translator t = Phone.start();
        Form main = Phone.screen(t);
        assertEquals("Переводчик 1.3 EN-RU", main.getTitle());
        Phone.field(main, "Введите слово");

        int[] first = Phone.record(1);
        assertEquals(5, first.length);
        // The serial is expected to be at least 999999.
        assertTrue("serial " + first[0], first[0] >= 999999);
        assertEquals(1, first[1]);

        // Constructing again without startApp raises the count to 2 and keeps the serial, so each
        // construction reads and rewrites record 1.
        new Translator();
        int[] second = Phone.record(1);
        assertEquals(first[0], second[0]);
        assertEquals(2, second[1]);
    }

    @Test
    public void wrongEmptyAndNonNumericKeysAreStoredWithoutRegistering() throws Exception {
        Translator t = Phone.start();
        int serial = Phone.record(1)[0];
        // An empty search gives the help answer, and ? from there opens the key form, not a word
        // list.
        Form result = Phone.search(t, "");
        assertEquals(Translator.STR_HELP_INPUT, Phone.text(result));

        Form licence = Phone.press(t, "CMD_ABOUT");
        assertTrue(Phone.text(licence).startsWith("Ваш номер: " + serial + "\n"));
        String[] keys = {"1", "", "12", "-"};
        // Expected stored values: "1" gives 1, "12" gives 12, and the empty and non-numeric keys
        // give 0. Serial and count stay unchanged, and the key form stays current.
        int[] stored = {1, 0, 12, 0};
        for (int i = 0; i < keys.length; i++) {
            Phone.field(licence, "Введите ключ").setString(keys[i]);
            assertSame(licence, Phone.press(t, "CMD_SAVE"));
            int[] record = Phone.record(1);
            assertEquals("key \"" + keys[i] + "\"", stored[i], record[2]);
            assertEquals(serial, record[0]);
            assertEquals(1, record[1]);
        }

        // Cancel on the key form returns to the main screen.
        Form main = Phone.press(t, "CMD_CANCEL");
        Phone.field(main, "Введите слово");
    }

    @Test
    public void sixthLaunchAsksForRegistration() throws Exception {
        Translator t = Phone.start();
        assertEquals("cat:\nкошка, кот", Phone.text(Phone.search(t, "cat")));
        // Five more constructions bring the launch count to 6 before startApp shows the last
        // instance.
        for (int launch = 2; launch <= 6; launch++) {
            t = new Translator();
        }
        t.startApp();
        Phone.settle(t);

        // At launch 6 the same word gets the registration prompt instead of its translation, and ?
        // then leads to the key field.
        Form result = Phone.search(t, "cat");
        assertEquals("Нажмите кнопку ? для регистрации программы!", Phone.text(result));
        Form licence = Phone.press(t, "CMD_ABOUT");
        Phone.field(licence, "Введите ключ");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Translator t = Phone.start();
        assertSame(t, MIDletBridge.getCurrentMIDlet());
        // After CMD_EXIT the emulator has no context for t and no longer reports it as the current
        // MIDlet.
        t.commandAction(Phone.command("CMD_EXIT"), Phone.screen(t));
        assertNull(MIDletBridge.getMIDletContext(t));
        assertNotSame(t, MIDletBridge.getCurrentMIDlet());
    }
}
