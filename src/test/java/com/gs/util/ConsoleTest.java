/*
 * Tests Console output and VT100 escape building. Console is checked through a captured
 * System.out: each printed line, including a Throwable, comes after the prompt "mod> ", and the
 * output ends with a fresh prompt. VT100PrintUtilities is checked for joining attribute codes with
 * semicolons into one escape sequence and for appending a reset.
 */
package com.gs.util;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.telnet.VT100PrintUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ConsoleTest {

    @Test
    void consolePrintsThePromptAfterEachLine() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The constructor sets the prompt that the static println calls use.
            new Console("mod");
            Console.println("line");
            Console.println(new IllegalStateException("bad"));
        } finally {
            System.setOut(stdout);
        }
        String nl = System.lineSeparator();
        String text = printed.toString();
        // A Throwable prints as its class name and message.
        assertTrue(text.startsWith("mod> line" + nl + "mod> java.lang.IllegalStateException: bad" + nl), text);
        assertTrue(text.endsWith(nl + "mod> "), text);
    }

    @Test
    void vt100AttributesBecomeEscapeSequences() {
        // RESET, bold and red become 0, 1 and 31; MORE puts a semicolon between them, and DONE
        // closes the sequence with m.
        StringBuffer attrs = VT100PrintUtilities.setAttrs(new StringBuffer(), new byte[][] {
            VT100PrintUtilities.RESET, VT100PrintUtilities.MORE, VT100PrintUtilities.STYLE_BOLD,
            VT100PrintUtilities.MORE, VT100PrintUtilities.ATTRS_FORE_RED, VT100PrintUtilities.DONE});
        assertEquals("\u001b[0;1;31m", attrs.toString());
        // A reset is appended after the existing text.
        assertEquals("x\u001b[0m", VT100PrintUtilities.resetAttrs(new StringBuffer("x")).toString());
    }
}
