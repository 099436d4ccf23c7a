/*
 * Checks the configuration layer: attribute lookup from an XML file and from an argument string,
 * the Configurator cache, class creation by name, and how Application builds modules and hands
 * them out per type. The last test subclasses Application, so its module list, types, classes and
 * pool sizes come from overrides rather than from the configurator, which answers null to
 * everything.
 */
package com.gs.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ConfigurationTest {

    /** A module the test application creates by class name. */
    public static class Named implements Module<String, String> {
        private String name;
        public Named() { }
        Named(String name) { this.name = name; }
        public void construct(String name) { this.name = name; }
        public void deconstruct() { }
        public String name() { return name; }
        public String submit(String argument) { return name + ":" + argument; }
    }

    @Test
    void simpleXmlConfiguratorReadsAFile() throws Exception {
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<configuration><application modules=\" a, b \" executor=\"4\"/>"
                + "<modules><module name=\"a\" type=\"t\" url=\"//:1/x\"/></modules>"
                + "<commands><command name=\"c\" command=\"com.X\"/></commands></configuration>");
        SimpleXmlConfigurator config = new SimpleXmlConfigurator(file.getPath());
        // Surrounding spaces are trimmed, so " a, b " reads as "a, b"; the application category is
        // looked up with a null module name.
        assertEquals("a, b", config.getProperty("application", null, "modules"));
        assertEquals("t", config.getProperty("module", "a", "type"));
        assertEquals("com.X", config.getProperty("command", "c", "command"));
        // A missing attribute and a missing module both read as null.
        assertNull(config.getProperty("module", "a", "route"));
        assertNull(config.getProperty("module", "zz", "type"));
    }

    @Test
    void stringXmlConfiguratorReadsAnArgument() throws Exception {
        String xml = "<argument name=\"STATEMENT\"><properties name=\"type\" value=\"t1\"/>"
                + "<properties name=\"sql\" value=\"s1\"/></argument>";
        StringXmlConfigurator config = new StringXmlConfigurator(xml);
        assertEquals("STATEMENT", config.getCommandName());
        assertEquals("s1", config.getPropertiesValue("sql"));
        assertNull(config.getPropertiesValue("none"));
        Properties props = StringXmlConfigurator.parseProperties(xml);
        // Both properties elements are collected, keyed by name.
        assertEquals(2, props.size());
        assertEquals("t1", props.getProperty("type"));
        // Malformed XML surfaces as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> StringXmlConfigurator.parseProperties("<not xml"));
    }

    @Test
    void configuratorCachesFoundValuesOnly() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        Configurator config = new Configurator() {
            // Counts every read that the cache does not answer.
            protected String read(String category, String module, String property) {
                reads.incrementAndGet();
                return property.equals("known") ? "v" : null;
            }
        };
        assertEquals("v", config.getProperty("c", null, "known"));
        assertEquals("v", config.getProperty("c", null, "known"));
        // The second lookup of a found value comes from the cache, so read ran only once.
        assertEquals(1, reads.get());
        assertNull(config.getProperty("c", "m", "unknown"));
        assertNull(config.getProperty("c", "m", "unknown"));
        // Null answers are not cached: both unknown lookups read again, giving 1 + 2 = 3.
        assertEquals(3, reads.get());
    }

    @Test
    void creatorBuildsByClassName() throws Exception {
        assertTrue(Creator.create("java.lang.StringBuilder") instanceof StringBuilder);
        // A missing class is reported as a CreatorException wrapping ClassNotFoundException.
        CreatorException e = assertThrows(CreatorException.class, () -> Creator.create("com.gs.NoSuchClass"));
        assertTrue(e.getCause() instanceof ClassNotFoundException);
    }

    @Test
    void applicationLoadsModulesAndHandsThemOutRoundRobin() throws Exception {
        Application<String, Named> app = new Application<String, Named>(new Configurator() {
            protected String read(String c, String m, String p) { return null; }
        }) {
            protected String[] getModules() { return new String[] {"one", "two"}; }
            protected String getModuleType(String name) { return "named"; }
            protected String getModuleClass(String name) { return Named.class.getName(); }
            protected int getExecutorPool() { return 2; }
            protected int getSchedulerPool() { return 1; }
        };
        // run creates module one and module two, both of type named.
        app.run();
        assertNotNull(app.getScheduler());
        // get rotates through a type's modules: one, two, one.
        assertEquals("one", app.get("named").name());
        assertEquals("two", app.get("named").name());
        assertEquals("one", app.get("named").name());

        Named replacement = new Named("one");
        app.insert("named", "one", replacement);
        // After insert, the next get returns the replacement and the one after it returns two.
        assertSame(replacement, app.get("named"));
        assertEquals("two", app.get("named").name());
        app.remove("named", replacement);
        Named two = app.get("named");
        assertEquals("two", two.name());
        app.remove("named", two);
        // get throws once the replacement and two are removed, so no third module remained after
        // the insert.
        assertThrows(NoSuchModuleException.class, () -> app.get("named"));
        assertThrows(NoSuchModuleException.class, () -> app.get("unknown"));
    }
}
