/*
 * Tests LoggerWrapper, which passes each message both to the log4j logger of the same name and to
 * output sinks registered by name with start, and also tests how ThreadFormatter renders
 * java.util.logging records. Outputs are managed through static calls keyed by a name, and
 * per-name level, filter, pause and callback settings are changed and then reset before the next
 * check.
 */
package com.gs.util.logger;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.util.ThreadFormatter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class LoggerWrapperTest {

    @Test
    void outputsGetMessagesByLevelPauseAndFilter() {
        List<String> lines = new CopyOnWriteArrayList<String>();
        LoggerOutput out = new LoggerOutput(lines::add);
        LoggerWrapper server = LoggerWrapper.getLogger("SServerModule");
        LoggerWrapper client = LoggerWrapper.getLogger("SClientModule");
        List<String> logged = new CopyOnWriteArrayList<String>();
        // The appender records rendered messages sent to the log4j logger of the same name,
        // showing that messages reach log4j as well as the output.
        org.apache.log4j.Logger.getLogger("SServerModule").addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) { logged.add(event.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        LoggerWrapper.start("t", out);
        try {
            server.info("hello");
            assertEquals(List.of("hello"), logged);
            assertEquals(1, lines.size());
            // Only the ending is compared, so the text before the level is left unchecked.
            assertTrue(lines.get(0).endsWith(" INFO SServerModule hello"), lines.get(0));

            // With threshold 30000 the info line is held back and only the error line arrives, at
            // index 1; resetting to 0 lets later levels through again.
            LoggerWrapper.setOutputLoggerLevel("t", 30000);
            server.info("held back");
            server.error("shown");
            assertTrue(lines.get(1).endsWith(" ERROR SServerModule shown"));
            LoggerWrapper.setOutputLoggerLevel("t", 0);

            // Under filter "c" the server debug line is not written, and the client warning
            // becomes entry 2.
            LoggerWrapper.setOutputLoggerFilter("t", "c");
            server.debug("not the client");
            client.warn("client");
            assertTrue(lines.get(2).endsWith(" WARN SClientModule client"));
            LoggerWrapper.setOutputLoggerFilter("t", "a");

            // While paused, the fatal line is discarded rather than queued: after unpausing, the
            // count is still 3.
            LoggerWrapper.setOutputLoggerPause("t", true);
            server.fatal("paused");
            LoggerWrapper.setOutputLoggerPause("t", false);
            assertEquals(3, lines.size());

            // Two calls toggle the output off and then on, so "off" is lost and "on" becomes the
            // fourth line.
            LoggerWrapper.callback("t", out);
            server.info("off");
            LoggerWrapper.callback("t", out);
            server.fatal("on");
            assertEquals(4, lines.size());
            assertTrue(lines.get(3).endsWith(" FATAL SServerModule on"));
        } finally {
            LoggerWrapper.close("t");
        }
    }

    @Test
    void anOutputThatFailsIsDropped() {
        // A one-element array lets the lambda count its calls.
        int[] calls = {0};
        LoggerWrapper.start("bad", new LoggerOutput(line -> {
            calls[0]++;
            throw new IOException("gone");
        }));
        LoggerWrapper logger = LoggerWrapper.getLogger("any");
        logger.info("one");
        logger.info("two");
        // After the IOException the output is never called again, so "two" does not reach it.
        assertEquals(1, calls[0]);
    }

    @Test
    void anOutputClosedWhileAMessageIsLoggedIsSkipped() {
        List<String> lines = new CopyOnWriteArrayList<String>();
        // Output "a" closes "b" from inside its write, and the test expects "b" to get nothing for
        // that same message.
        LoggerWrapper.start("a", new LoggerOutput(line -> LoggerWrapper.close("b")));
        LoggerWrapper.start("b", new LoggerOutput(lines::add));
        try {
            LoggerWrapper.getLogger("any").info("one");
            assertEquals(List.of(), lines);
        } finally {
            LoggerWrapper.close("a");
        }
    }

    @Test
    void threadFormatterGivesLevelSourceThreadMessageAndTrace() {
        // The {0} placeholder is filled from the parameters, so the text must read "value 42".
        LogRecord record = new LogRecord(Level.WARNING, "value {0}");
        record.setParameters(new Object[] {"42"});
        record.setSourceClassName("a.B");
        record.setSourceMethodName("m");
        record.setThrown(new IllegalStateException("broken"));
        String text = new ThreadFormatter().format(record);
        assertTrue(text.contains("[WARNING]"), text);
        // The source appears as class::method, followed by the calling thread's id.
        assertTrue(text.contains("[a.B::m][" + Thread.currentThread().getId() + "]"), text);
        assertTrue(text.contains("value 42"), text);
        assertTrue(text.contains("java.lang.IllegalStateException: broken"), text);
    }
}
