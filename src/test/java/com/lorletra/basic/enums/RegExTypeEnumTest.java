/*
 * Checks the four RegExTypeEnum templates used here: each is filled with a start and end marker
 * through String.format and matched against text holding two marked spans. Only the first span is
 * found, and each template keeps or drops the markers as its name says.
 */
package com.lorletra.basic.enums;

import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class RegExTypeEnumTest {

    static String find(RegExTypeEnum type, String text) {
        Matcher matcher = Pattern.compile(String.format(type.getRegex(), "<b>", "</b>")).matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    @Test
    void templatesFindBetweenMarkers() {
        String text = "a<b>one</b>c<b>two</b>";
        assertEquals("one", find(RegExTypeEnum.NO_START_NO_END, text));
        assertEquals("<b>one</b>", find(RegExTypeEnum.WITH_START_WITH_END, text));
        assertEquals("one</b>", find(RegExTypeEnum.NO_START_WITH_END, text));
        assertEquals("<b>one", find(RegExTypeEnum.WITH_START_NO_END, text));
        // A start marker with no end gives no match, so find returns null.
        assertNull(find(RegExTypeEnum.WITH_START_WITH_END, "<b>open"));
    }
}
