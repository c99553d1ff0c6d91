/*
 * Looks up a word in a bundled dictionary resource on a background thread and hands the result
 * back to the Translator midlet. run calls find, which picks the resource by the numeric codes of
 * the key's first two letters and reads it line by line. Each line's headword, the text before a
 * '\240' separator, is compared with the lowercased key. Along the way find advances the shared
 * progress gauge, collects prefix matches into the midlet's vector, and polls the midlet's fillVc
 * and isCanceled flags; run then tops up the gauge and calls showResult.
 */
package com.selsalix.midlets;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class Finder extends Thread {
    private Translator parent;
    private String searchString;
    /**
     * Counts reader.read() calls, including the one that returns the newline or -1; find compares
     * it with maxCount to decide when to step the gauge.
     */
    private int byteCount;


    Finder(Translator parent, String searchString) {
        this.parent = parent;
        this.searchString = searchString;
        byteCount = 0;
    }


    public void run() {
        String res = find(searchString);
        try {
            // Steps the gauge from its current value up to 9 at 50 ms intervals, e.g. from 6 it
            // sets 6, 7, 8, 9. When res is null (search canceled) the loop is skipped entirely.
            for (int i = parent.progressGauge.getValue();
                    i < 10 && res != null; ++i) {
                parent.progressGauge.setValue(i);
                sleep(50);

            }
        } catch (InterruptedException ie) {
        }
        // A null res makes showResult return to the select or main form instead of the result
        // form.
        parent.showResult(res, true);
    }

    /**
     * Reads characters up to '\n' or end of stream and drops the newline. An empty line yields
     * null just like end of stream, so find's loop stops at a blank line too.
     */
    private String getString(InputStreamReader reader) {
        String st = null;
        final StringBuffer sb = new StringBuffer(128);
        int i = 0;
        try {
            i = reader.read();
            byteCount++;
            while (i != -1 && i != '\n') {
                sb.append((char) i);
                i = reader.read();
                byteCount++;
            }
        } catch (IOException ioe) {
            System.exit(1);
        }
        if (sb.length() > 0) st = sb.toString();
        return st;
    }

    private String find(String str) {
        int fileSize = 0;
        InputStreamReader inReader = null;
        InputStream inStream = null;
        String res = Translator.STR_HELP_INPUT;
        String key;
        // When isEncode is set, toLowerRU also lowercases Cyrillic capitals, which toLowerCase
        // alone is not relied on for.
        key = str.trim().toLowerCase();
        if (parent.isEncode) {
            key = toLowerRU(key);
        }
        String fileName;

        // Keys of one character use that character alone. For example, key "cat" gives "ca", which
        // toDigit turns into "9997" (c = 99, a = 97).
        if (key.length() > 1) {
            fileName = key.substring(0, 2);
        } else {
            fileName = key;
        }

        // dictionary files are named by the char codes of the first two letters
        fileName = toDigit(fileName);

        inStream = this.getClass().getResourceAsStream
                ("/com/selsalix/midlets/data/" + fileName);

        // No resource for these letters means no dictionary entries, so the help text is returned
        // unchanged.
        if (inStream == null) {
            return res;
        }

        try {
            fileSize = inStream.available();
        } catch (IOException ioe) {
            System.exit(1);
        }

        // The available() count is taken as the file size and split into ninths to match the gauge
        // maximum of 9. For example, with 900 the gauge steps after about 100, 200, 300 characters
        // are read.
        int maxCount = fileSize / 9;
        inReader = new InputStreamReader(inStream);
        // This exact String object is kept in notFound. The check after the loop tests for it by
        // reference to tell "not found" from a real match.
        res = "Извините! Слово \"" + key + "\" в словаре не найдено!";
        String notFound = res;
        String line = null;
        String word = null;
        String lowerWord = null;
        line = getString(inReader);

        while (line != null) {
            // Each line must contain '\240'; otherwise indexOf gives -1 and substring throws.
            word = line.substring(0, line.indexOf('\240'));
            lowerWord = word;
            if (parent.isEncode) {
                word = getRussian(word);
                lowerWord = toLowerRU(word);
            }
            lowerWord = lowerWord.toLowerCase();
            // Any headword starting with the key counts as similar. An exact match also sets res
            // to the word, a newline and the translation text after the separator. The loop breaks
            // there only when fillVc is false; otherwise it goes on to collect every prefix match.
            if (lowerWord.indexOf(key) == 0) {
                if (key.equals(lowerWord)) {
                    res = word + ":\n";
                    res += line.substring(line.indexOf('\240') + 1);
                    if (parent.isEncode) {
                        res = getRussian(res);
                    }
                    if (!parent.fillVc) {
                        break;
                    }
                }
                if (parent.fillVc) {
                    parent.vc.addElement(word);
                }
            }
            line = getString(inReader);
            // Gauge stepping, the memory check and the cancel check all happen only at these ninth
            // boundaries. If free memory is under half the total after a GC, collection into vc
            // stops for the rest of the scan.
            if (byteCount > maxCount) {
                parent.progressGauge.setValue(parent.progressGauge.getValue() + 1);
                maxCount += (fileSize / 9);
                if (parent.fillVc) {
                    Runtime rt = Runtime.getRuntime();
                    rt.gc();
                    if (rt.freeMemory() < rt.totalMemory() / 2) {
                        parent.fillVc = false;
                    }
                }
                if (parent.isCanceled) {
                    res = null;
                    break;
                }
            }
        }

        try {
            inReader.close();
        } catch (IOException ioe) {
            System.exit(1);
        }
        // A reference comparison: res is still the notFound object only when there was no exact
        // match and no cancel.
        if (res == notFound) {
            if (parent.vc.size() > 0) {
                res += " Нажмите кнопку ? для просмотра похожих слов!";
            }
        }
        return res;
    }

    // maps CP1251 letters read as single-byte chars to Cyrillic
    private String getRussian(String str) {
        char[] buf = str.toCharArray();
        for (int i = buf.length - 1; i >= 0; --i) {
            if (buf[i] == '\u00a8') buf[i] = '\u0401';
            if (buf[i] == '\u00b8') buf[i] = '\u0451';
            if (buf[i] >= '\u00c0' && buf[i] <= '\u00ff') buf[i] += 0x350;
        }
        return new String(buf);
    }

    /**
     * Ё becomes ё, and characters strictly between U+040F and U+0430 (capitals U+0410–U+042F) are
     * shifted up by 0x20, e.g. U+0411 to U+0431. Other characters are left as they are.
     */
    private String toLowerRU(String str) {
        char[] buf = str.toCharArray();
        for (int i = buf.length - 1; i >= 0; --i) {
            if (buf[i] == 'Ё') buf[i] = 'ё';
            if (buf[i] > 'Џ' && buf[i] < 'а') buf[i] += 0x20;
        }
        return new String(buf);
    }

    /**
     * Concatenates the decimal code of each character with no separator.
     */
    private String toDigit(String st) {
        String codes = "";
        for (int i = 0; i < st.length(); ++i) {
            codes += String.valueOf((int) st.charAt(i));
        }
        return codes;
    }
}
