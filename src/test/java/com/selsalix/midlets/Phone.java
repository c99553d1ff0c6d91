package com.selsalix.midlets;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts Translator in MicroEmulator as the phone does, presses its own commands and
 * reads its screens and record store back.
 */
final class Phone {
    private Phone() {
    }

    /** A new emulator with an empty in-memory record store; the emulator constructs and starts Translator. */
    static Translator start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                Translator.class.getName()});
        Translator t = (Translator) MIDletBridge.getCurrentMIDlet();
        settle(t);
        return t;
    }

    static Command command(String field) throws Exception {
        return (Command) member(null, field);
    }

    /** A private field of Translator: of t, or static when t is null. */
    static Object member(Translator t, String field) throws Exception {
        java.lang.reflect.Field f = Translator.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(t);
    }

    /** Waits, at most five seconds, until the display has handled every screen change asked so far. */
    static void settle(Translator t) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(t).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Form screen(Translator t) {
        return (Form) Display.getDisplay(t).getCurrent();
    }

    /** Presses the command on the current screen, as the phone's soft key does. */
    static Form press(Translator t, String field) throws Exception {
        t.commandAction(command(field), screen(t));
        settle(t);
        return screen(t);
    }

    /** Types the word into the main screen's field and presses ПЕРЕВОД; waits for Finder's answer. */
    static Form search(Translator t, String word) throws Exception {
        field(screen(t), "Введите слово").setString(word);
        t.commandAction(command("CMD_SEARCH"), screen(t));
        return waitForAnswer(t);
    }

    /** Polls the display, for at most five seconds, while it shows the progress screen. */
    static Form waitForAnswer(Translator t) throws InterruptedException {
        settle(t);
        for (int i = 0; i < 500 && isProgress(screen(t), t); i++) {
            Thread.sleep(10);
        }
        assertFalse("Finder gave no answer", isProgress(screen(t), t));
        return screen(t);
    }

    static boolean isProgress(Form form, Translator t) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) == t.progressGauge) {
                return true;
            }
        }
        return false;
    }

    static TextField field(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The text of the screen's first StringItem. */
    static String text(Form form) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem) {
                return ((StringItem) item).getText();
            }
        }
        throw new AssertionError("no text on " + form.getTitle());
    }

    /** Record n of the store "translator", read back as 4-byte big-endian ints. */
    static int[] record(int n) throws Exception {
        RecordStore store = RecordStore.openRecordStore("translator", false);
        byte[] bytes = store.getRecord(n);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        return ints;
    }
}
