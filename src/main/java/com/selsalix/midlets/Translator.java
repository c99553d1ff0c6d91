/*
 * Runs the EN-RU dictionary UI on five forms: the main form takes a word, the progress form shows
 * a gauge while a Finder thread searches, and the result form shows the translation. The select
 * form lists similar words, and the licence form takes a numeric key. progressGauge, vc, fillVc,
 * isEncode and isCanceled are shared with Finder, which reads and writes them from its own thread.
 * Licence state lives in record 1 of the Subd store as [0] serial, [1] launch count and [2]
 * entered key. rights turns that record into the registered level, which gates showResult and the
 * ? command.
 */
package com.selsalix.midlets;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public final class Translator extends MIDlet 
        implements CommandListener, ItemCommandListener {

    private static final String title = "Переводчик 1.3 EN-RU";
    private Display display = Display.getDisplay(this);
    private Image label;
    private Form mainForm;
    private TextField searchText;
    private Form selectForm;
    private Form resultForm;
    private StringItem infoText;
    private Form progressForm;
    /**
     * Package-visible so Finder can step it from its thread.
     */
    Gauge progressGauge;
    private Form licenceForm;
    private TextField keyText;
    private static final Command CMD_SEARCH =
            new Command("ПЕРЕВОД", Command.OK, 1);
    private static final Command CMD_ABOUT =
            new Command("?", Command.CANCEL, 1);
    private static final Command CMD_OK =
            new Command("ДАЛЕЕ", Command.OK, 1);
    private static final Command CMD_CANCEL =
            new Command("ОТМЕНА", Command.CANCEL, 1);
    private static final Command CMD_SAVE =
            new Command("СОХРАНИТЬ", Command.OK, 1);
    private static final Command CMD_EXIT =
            new Command("ВЫХОД", Command.EXIT, 1);
    private static final Command CMD_SHOW =
            new Command("ПЕРЕВОД", Command.ITEM, 1);

    /**
     * 2 means a matching key is stored, 1 means trial (fewer than 6 counted launches), and 0 means
     * the trial is over; showResult then hides all results.
     */
    private byte registered;
    private int serial;
    /**
     * Holds the headwords with the searched prefix, filled by Finder while fillVc is true and read
     * here to build selectForm.
     */
    Vector vc;
    boolean fillVc;
    /**
     * Set when the platform encoding is not CP1251, so Finder remaps the dictionary's single-byte
     * letters to Unicode Cyrillic.
     */
    boolean isEncode;
    /**
     * Set by the cancel command on progressForm and polled by Finder at each gauge step.
     */
    boolean isCanceled;

    static final String STR_HELP_INPUT =
            "Пожалуйста, введите слово для его перевода, далее нажмите " +
            "кнопку ПЕРЕВОД! Кнопка <?> выведет список похожих слов ...";


    public Translator() {
        // The comparison ignores case; any other encoding sets isEncode.
        if (!System.getProperty("microedition.encoding").toUpperCase().equals
                ("CP1251")) {
            isEncode = true;
        }

        // Must run before the licence form is built, because registered and serial decide whether
        // it exists and what it shows. The true argument counts this launch.
        rights(true);
        try {
            // The logo is loaded only on colour displays. A failed load leaves label null, so both
            // ImageItems are skipped.
            if (display.isColor()) {
                label = Image.createImage(
                        "/com/selsalix/midlets/images/enrudict.png");
            }
        } catch (IOException e) {
        }

        mainForm = new Form(title);
        mainForm.addCommand(CMD_SEARCH);
        mainForm.addCommand(CMD_EXIT);
        mainForm.setCommandListener(this);
        Spacer sp = new Spacer(mainForm.getWidth(), mainForm.getHeight() / 6);
        mainForm.append(sp);

        if (label != null) {
            final ImageItem ii = new ImageItem(null, label, Item.LAYOUT_CENTER,
                    null);
            mainForm.append(ii);
        }

        sp = new Spacer(mainForm.getWidth(), mainForm.getHeight() / 10);
        mainForm.append(sp);

        // Input is limited to 16 characters.
        searchText = new TextField("Введите слово", null, 16, TextField.ANY);
        searchText.setLayout(Item.LAYOUT_CENTER);
        searchText.setPreferredSize
                (mainForm.getWidth() - mainForm.getWidth() / 10,
                        searchText.getPreferredHeight());
        mainForm.append(searchText);

        vc = new Vector();

        selectForm = new Form(title);
        selectForm.addCommand(CMD_OK);
        selectForm.setCommandListener(this);

        resultForm = new Form(title);
        resultForm.addCommand(CMD_ABOUT);
        resultForm.addCommand(CMD_OK);
        resultForm.setCommandListener(this);
        infoText = new StringItem(null, null);
        resultForm.append(infoText);

        progressForm = new Form(title);
        progressForm.addCommand(CMD_CANCEL);
        progressForm.setCommandListener(this);

        sp = new Spacer(progressForm.getWidth(), progressForm.getHeight() / 6);
        progressForm.append(sp);

        if (label != null) {
            final ImageItem ii = new ImageItem(null, label, Item.LAYOUT_CENTER,
                    null);
            progressForm.append(ii);
        }

        sp = new Spacer(progressForm.getWidth(), progressForm.getHeight() / 12);
        progressForm.append(sp);

        // A non-interactive gauge from 0 to 9, matching the nine steps Finder takes through a
        // file.
        progressGauge = new Gauge("    Ждите ...", false, 9, 0);
        progressGauge.setLayout(Item.LAYOUT_CENTER);
        progressForm.append(progressGauge);

        // The licence form is built only when unregistered. With registered == 2 the ? branch that
        // shows it cannot be reached, so the null form is never displayed.
        if (registered != 2) {
            licenceForm = new Form(title);
            licenceForm.addCommand(CMD_SAVE);
            licenceForm.addCommand(CMD_CANCEL);
            licenceForm.setCommandListener(this);
            String st = "Ваш номер: " + serial +
                    "\nПолучить ключ можно по адресу keys@dictionary.example\n";
            final StringItem si = new StringItem(null, st);
            licenceForm.append(si);

            sp = new Spacer(licenceForm.getWidth(), licenceForm.getHeight() / 10);
            licenceForm.append(sp);

            // Numeric key entry of up to 10 digits, parsed as an int in the save handler.
            keyText = new TextField("Введите ключ", "", 10, TextField.NUMERIC);
            keyText.setLayout(Item.LAYOUT_CENTER);
            keyText.setPreferredSize
                    (licenceForm.getWidth() - licenceForm.getWidth() / 10,
                            keyText.getPreferredHeight());
            licenceForm.append(keyText);
        }
    }


    public void startApp() {
        display.setCurrent(mainForm);
        display.setCurrentItem(searchText);
    }


    public void pauseApp() {
    }


    public void destroyApp(boolean unconditional) {
    }


    /**
     * Reads record 1, creating it on first run with a random serial raised by 999999 when below
     * 999999, e.g. 500000 becomes 1499999. With incCount the launch count in slot 1 grows by one,
     * so launches 1 to 5 give trial status and the sixth gives 0. The record is written back so
     * the new count persists.
     */
    private void rights(boolean incCount) {
        final Subd subd = new Subd();

        int numRecs = subd.getSize();
        final int[] buf = new int[5];
        if (numRecs < 1) {
            final Random rnd = new Random();
            buf[0] = Math.abs(rnd.nextInt());
            if (buf[0] < 999999) buf[0] += 999999;
            subd.write(1, buf);
        }
        subd.read(1, buf);
        if (incCount) {
            buf[1]++;
        }

        // valid key is derived from the serial number
        final int key = 7916 + buf[0] / 9;
        if (buf[2] == key) {
            registered = 2;
        } else if (buf[1] < 6) {
            registered = 1;
        } else {
            registered = 0;
        }
        serial = buf[0];

        subd.write(1, buf);
        subd.close();
    }


    /**
     * Called from Finder's thread as well as from command handlers. When registered is 0 any text,
     * including null, is replaced by the registration prompt. A null result returns to selectForm
     * if it already has items, else to the main form.
     */
    void showResult(String res, boolean beep) {
        if (registered == 0) {
            res = "Нажмите кнопку ? для регистрации программы!";
        }
        infoText.setText(res);
        if (res == null) {
            if (selectForm.size() > 0) {
                display.setCurrent(selectForm);
            } else {
                display.setCurrent(mainForm);
                display.setCurrentItem(searchText);
            }
        } else {
            display.setCurrent(resultForm);
        }
        try {
            // No tone is played when beep is false or the search was canceled.
            if (beep && !isCanceled ) Manager.playTone(69, 50, 10);
        } catch (MediaException me) {
        } 
    }


    public void commandAction(Command c, Displayable d) {
        if (c == CMD_EXIT) {
            destroyApp(false);
            notifyDestroyed();
        } else if (c == CMD_SEARCH) {
            final String st = searchText.getString();
            // Clears the previous search's similar-word list and form so both belong only to this
            // search, and tells Finder to collect again.
            vc.removeAllElements();
            selectForm.deleteAll();
            fillVc = true;
            if (st == null || st.length() == 0) {
                showResult(STR_HELP_INPUT, false);
            } else {
                isCanceled = false;
                progressGauge.setValue(0);
                display.setCurrent(progressForm);
                final Finder finder = new Finder(this, st);
                finder.start();
            }

        } else if (c == CMD_ABOUT) {
            // Shows the licence form when the trial is over, or when there are no similar words
            // and no valid key. With a valid key and no similar words it shows program info.
            // Otherwise it shows the similar-word list.
            if (registered == 0 || vc.size() == 0 && registered != 2) {
                display.setCurrent(licenceForm);
                display.setCurrentItem(keyText);
            } else if (vc.size() == 0){
                String st =
                    "Мидлет: " + getAppProperty("MIDlet-Name") + "\n" +
                    "Номер: " + serial + "\n" +
                    "Версия: " + getAppProperty("MIDlet-Version") + "\n" +
                    "Производитель: " + getAppProperty("MIDlet-Vendor") + "\n" +
                    "Сайт: " + getAppProperty("MIDlet-Info-URL") + "\n" +
                    "Автор: И.Иванов" + "\n" +
                    "Дизайн: П.Петрова" + "\n" +
                    "© Northwind Soft 2005";
                showResult(st, false);
            } else {
                // Built only once per search, since CMD_SEARCH empties selectForm and later ?
                // presses reuse it.
                if (selectForm.size() == 0) {
                    for (int i = 0, e = vc.size(); i < e; ++i) {
                        final StringItem si = new StringItem(null,
                                (String) vc.elementAt(i),
                                Item.PLAIN);
                        si.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
                        // Selecting an entry fires CMD_SHOW, handled by the Item variant of
                        // commandAction below.
                        si.setDefaultCommand(CMD_SHOW);
                        si.setItemCommandListener(this);
                        selectForm.append(si);
                    }
                }
                display.setCurrent(selectForm);
            }
        } else if (c == CMD_SAVE) {
            String key;
            // Stores the entered key in slot 2, or 0 when the entry is empty or unparsable. It
            // then reruns rights(false) so registered is recomputed without counting another
            // launch. Only success moves away from the licence form.
            final Subd subd = new Subd();
            final int[] buf = new int[5];
            subd.read(1, buf);
            key = keyText.getString();
            if (key != null && !key.equals("")) {
                try {
                    buf[2] = Integer.parseInt(key);
                } catch (NumberFormatException nfe) {
                    buf[2] = 0;
                }
            } else {
                buf[2] = 0;
            }
            subd.write(1, buf);
            subd.close();
            rights(false);
            if (registered == 2) {
                showResult("Поздравляем с успешной регистрацией!", true);
            }
        } else if (c == CMD_OK || c == CMD_CANCEL) {
            // On the progress form only the flag is set; Finder stops at its next gauge step and
            // its null result brings the user back.
            if (d == progressForm) {
                isCanceled = true;
            } else {
                display.setCurrent(mainForm);
                display.setCurrentItem(searchText);
            }
        }
    }


    /**
     * Looks up the selected similar word as a new search. fillVc false makes Finder stop at the
     * first exact match and leave vc and selectForm intact, so cancel returns to the list.
     */
    public void commandAction(Command c, Item i) {
        isCanceled = false;
        progressGauge.setValue(0);
        display.setCurrent(progressForm);
        fillVc = false;
        final Finder finder = new Finder(this, ((StringItem) i).getText());
        finder.start();
    }
}
