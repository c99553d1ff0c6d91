package com.selsalix.midlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Run alone under file.encoding ISO-8859-1 (see pom.xml): Finder maps the CP1251 text itself. */
public class EncodingTest {

    @Test
    public void singleByteEncodingGivesTheSameTranslation() throws Exception {
        Translator t = Phone.start();
        assertTrue(t.isEncode);
        assertEquals("warm:\nтёплый", Phone.text(Phone.search(t, "warm")));
    }
}
