/*
 * Checks how TextArgument splits a parameter line into dash-prefixed properties, and how
 * XmlArgument reads its name and properties.
 */
package com.gs.biz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import org.junit.jupiter.api.Test;

class ArgumentTest {

    @Test
    void textArgumentKeepsDashWordsWithTheirValues() {
        // Traced: -to is set twice and the later value japan wins, -a splits at its first colon,
        // and -first without a colon maps to an empty value. x has no dash and -: has no name, so
        // neither is stored, which leaves parse with 3 entries.
        TextArgument arg = new TextArgument("GO", "-to:china -a:b:c -first x -: -to:japan");
        assertEquals("GO", arg.getCommand());
        assertEquals("japan", arg.getProperty("-to"));
        assertEquals("b:c", arg.getProperty("-a"));
        assertEquals("", arg.getProperty("-first"));
        assertNull(arg.getProperty("x"));
        Properties all = TextArgument.parse("-to:china -a:b:c -first x -:");
        assertEquals(3, all.size());
        assertSame(arg, arg.rename("STOP"));
        assertEquals("STOP", arg.getCommand());
    }

    @Test
    void xmlArgumentReadsNameAndProperties() {
        XmlArgument arg = new XmlArgument("<argument name=\"PROCEDURE\"><properties name=\"name\" value=\"123\"/>"
                + "<properties name=\"param\" value=\"ddd\"/></argument>");
        assertEquals("PROCEDURE", arg.getCommand());
        assertEquals("123", arg.getProperty("name"));
        // Asking with a leading dash finds the same property as asking without one.
        assertEquals("ddd", arg.getProperty("-param"));
        assertNull(arg.getProperty("other"));
        assertThrows(IllegalArgumentException.class, () -> new XmlArgument("<argument name=\"PROCEDURE\">"));
    }
}
