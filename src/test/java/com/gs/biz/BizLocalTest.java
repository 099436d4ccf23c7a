/*
 * Starts one BizApplication before all tests from a temporary configuration holding a dispatcher,
 * an asynchronous router routing to it, two timer trigger modules, five commands and a "login"
 * condition. Callbacks land in static blocking queues, events for waiters and ran for timer tasks,
 * and standard output is captured so the trigger's printed refresh times can be parsed. All tests
 * share that application and those queues, which is why the waiter test clears events first. start
 * also shifts the default time zone, and restore puts it and System.out back.
 */
package com.gs.biz;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.framework.CommandException;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleConstructException;
import com.gs.framework.ModuleException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dispatch, the async router, conditions and timer triggers in one application. */
class BizLocalTest {

    /**
     * Filled by Waiter callbacks; add throws IllegalStateException once 16 entries are waiting.
     */
    static final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(16);
    /**
     * Filled by Task callbacks from both triggers.
     */
    static final BlockingQueue<Object> ran = new ArrayBlockingQueue<Object>(16);
    /**
     * Holds everything printed while the tests run, including the "first time=====" and "next
     * time=====" lines the trigger test parses.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static PrintStream stdout;
    static TimeZone zone;

    public static class Echo extends BizCommand {
        public BizResult run() {
            return BizResult.create("echo:" + argument.getProperty("-text"));
        }
    }

    public static class Fail extends BizCommand {
        public BizResult run() {
            // Thrown rather than returned, so the router test sees it through exception().
            throw new IllegalStateException("fail");
        }
    }

    public static class Slow extends BizCommand {
        public BizResult run() throws CommandException {
            try {
                // Two seconds is longer than the timeouts the router test gives this command, so
                // those runs end as a timeout or a cancel.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new CommandException(e);
            }
            return BizResult.TRUE;
        }
    }

    /** Waits on the "login" condition; run again once woken. */
    public static class Waiter extends BizAsyncCommand {
        /**
         * Per instance: the first run sets it and registers the wait, and the rerun after waking
         * sees it and returns the woken result.
         */
        private boolean waiting;
        public Waiter() { super(null, null); }
        public BizResult run() throws CommandException {
            if (waiting) {
                return BizResult.create("woken:" + argument.getProperty("-user"));
            }
            waiting = true;
            // A missing or non-numeric -timeout throws NumberFormatException here.
            wait(newCondition("login", argument), Long.parseLong(argument.getProperty("-timeout")));
            return BizResult.create("waiting");
        }
        public void complete(BizResult result) { events.add(result); }
        public void exception(Throwable e) { events.add(e); }
        public void timeout() { events.add("timeout:" + argument.getProperty("-user")); }
    }

    public static class Waker extends BizCommand {
        public BizResult run() throws CommandException {
            // The condition is built from this command's own argument, so it matches a waiter only
            // when -user and -site agree, in whatever order they were given.
            waken(newCondition("login", argument));
            return BizResult.TRUE;
        }
    }

    static class Caller implements BizAsyncher {
        final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(4);
        public void complete(BizResult result) { got.add(result); }
        public void exception(Throwable e) { got.add(e); }
        public void timeout() { got.add("timeout"); }
        /**
         * Takes the first callback within 5 s and fails if another follows within 500 ms, so a
         * submission reported twice is caught.
         */
        Object only() throws InterruptedException {
            Object first = got.poll(5, TimeUnit.SECONDS);
            assertNull(got.poll(500, TimeUnit.MILLISECONDS));
            return first;
        }
    }

    /**
     * getSchedule is absolute; Trigger2 gives it in seconds and the triggerEx test gives it in
     * milliseconds.
     */
    static class Task implements TimerTask {
        final long schedule;
        final String name;
        Task(long schedule, String name) { this.schedule = schedule; this.name = name; }
        public long getSchedule() { return schedule; }
        public long getTimeout() { return 1000; }
        public BizResult run() { return BizResult.create(name); }
        public void complete(BizResult result) { ran.add(result); }
        public void exception(Throwable e) { ran.add(e); }
        public void timeout() { ran.add("timeout"); }
    }

    /** Hands out one task a few seconds after each refresh (schedules in seconds). */
    public static class Trigger2 extends AbstractTrigger2Module {
        /**
         * Seconds from the first argument to the refresh time, and -1 until the first refresh;
         * volatile because the trigger writes it and the test reads it.
         */
        static volatile long lag = -1;
        public List<TimerTask> getTasks(long first, long period) {
            lag = System.currentTimeMillis() / 1000 - first;
            List<TimerTask> tasks = new ArrayList<TimerTask>();
            tasks.add(new Task(System.currentTimeMillis() / 1000 + 2, "trigger2"));
            return tasks;
        }
    }

    public static class TriggerEx extends AbstractTriggerExModule {
        public List<TimerTask> getTasks(long first, long period) {
            // Refreshes add no tasks; the test adds its task to the trigger directly.
            return new ArrayList<TimerTask>();
        }
    }

    private static String command(String name, Class<?> type) {
        return "<command name=\"" + name + "\" command=\"" + type.getName() + "\"/>";
    }

    @BeforeAll
    static void start() throws Exception {
        // An evening hour here, so the refresh after trigger2's first one falls past midnight.
        zone = TimeZone.getDefault();
        int hour = LocalTime.now(ZoneOffset.UTC).getHour();
        // The offset (35 - hour) % 24 - 12 always puts local time in hour 23. At UTC hour 10 it
        // gives 1 - 12 = -11, so GMT-11:00 and local hour 23. At UTC hour 12 it gives 23 - 12 =
        // 11, so GMT+11:00 and again hour 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (35 - hour) % 24 - 12)));
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // Read in the shifted zone, two seconds ahead, and used as trigger2's start attribute.
        String start = LocalTime.now().plusSeconds(2).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        File file = File.createTempFile("biz-local", ".xml");
        file.deleteOnExit();
        // lost is defined but left out of the application's module list, so it is only built by
        // hand in the router test.
        Files.writeString(file.toPath(), "<configuration><application modules=\"dispatcher, router, trigger2, triggerEx\" executor=\"4\" scheduler=\"2\"/><modules>"
                + "<module name=\"dispatcher\" type=\"dispatcher\" module=\"com.gs.biz.Dispatcher\"/>"
                + "<module name=\"router\" type=\"router\" module=\"com.gs.biz.BizAsyncRouter\" route=\"dispatcher\"/>"
                + "<module name=\"lost\" type=\"lost\" module=\"com.gs.biz.BizAsyncRouter\" route=\"missing\"/>"
                + "<module name=\"trigger2\" type=\"trigger2\" module=\"" + Trigger2.class.getName() + "\" start=\"" + start + "\" interval=\"3600\"/>"
                + "<module name=\"triggerEx\" type=\"triggerEx\" module=\"" + TriggerEx.class.getName() + "\" preload=\"100\" interval=\"60000\"/>"
                + "</modules><commands>" + command("echo", Echo.class) + command("fail", Fail.class) + command("slow", Slow.class)
                + command("wait", Waiter.class) + command("wake", Waker.class) + "</commands><conditions>"
                + "<condition name=\"login\" format=\"user-%s-%s\" properties=\"-user: -site:\"/></conditions></configuration>");
        new BizApplication(file.getPath()).run();
    }

    @AfterAll
    static void restore() {
        System.setOut(stdout);
        TimeZone.setDefault(zone);
    }

    @Test
    void dispatcherRunsTheNamedCommandInProcess() throws Exception {
        assertEquals(BizResult.create("echo:a"), BizUtility.submit("dispatcher", new TextArgument("echo", "-text:a")));
        // The set finds create(true) only if it equals TRUE and shares TRUE's hash code.
        assertTrue(new HashSet<Object>(List.of(BizResult.TRUE)).contains(BizResult.create(true)));
        assertEquals(BizResult.create("echo:b"), BizAbstractModule.submit("dispatcher", new TextArgument("echo", "-text:b")));
        // An unknown command comes back inside the result as a ConfiguratorException; an unknown
        // module, below, throws instead.
        BizResult unknown = BizUtility.submit("dispatcher", new TextArgument("nosuch", ""));
        assertTrue(unknown.getResult() instanceof ConfiguratorException, unknown.toString());
        assertThrows(ModuleException.class, () -> BizAbstractModule.submit("nothing", new TextArgument("echo", "")));
    }

    @Test
    void routerReportsEachSubmissionOnce() throws Exception {
        BizAsyncRouter router = (BizAsyncRouter) BizUtility.getModule("router");
        Caller ok = new Caller();
        router.submit(new TextArgument("echo", "-text:r"), ok, 1000);
        assertEquals(BizResult.create("echo:r"), ok.only());
        Caller fails = new Caller();
        router.submit(new TextArgument("fail", ""), fails, 1000);
        assertTrue(fails.only() instanceof IllegalStateException);
        Caller late = new Caller();
        // The 100 timeout runs out long before Slow's 2 s sleep, so timeout is the reported
        // outcome.
        router.submit(new TextArgument("slow", ""), late, 100);
        assertEquals("timeout", late.only());

        Caller pending = new Caller();
        Long key = router.submit(new TextArgument("slow", ""), pending, 5000);
        // Cancel succeeds once; a second try and a key never issued both answer false, and no
        // callback follows.
        assertTrue(router.cancel(key));
        assertFalse(router.cancel(key));
        assertFalse(router.cancel(12345L));
        assertNull(pending.got.poll(500, TimeUnit.MILLISECONDS));
        // Its route names a module the application does not have, so construction fails.
        assertThrows(ModuleConstructException.class, () -> new BizAsyncRouter().construct("lost"));
    }

    @Test
    void waiterRunsWhenAnEqualConditionIsWokenOrTimesOut() throws Exception {
        events.clear();
        // The first run only registers the wait and returns "waiting"; bob may wait 5000 and amy
        // 200.
        assertEquals(BizResult.create("waiting"), BizUtility.submit("dispatcher", new TextArgument("wait", "-user:bob -site:s -timeout:5000")));
        assertEquals(BizResult.create("waiting"), BizUtility.submit("dispatcher", new TextArgument("wait", "-user:amy -site:s -timeout:200")));
        // Properties given in the other order still wake bob, while amy is never woken and times
        // out.
        assertEquals(BizResult.TRUE, BizUtility.submit("dispatcher", new TextArgument("wake", "-site:s -user:bob")));
        assertEquals(BizResult.create("woken:bob"), events.poll(5, TimeUnit.SECONDS));
        assertEquals("timeout:amy", events.poll(5, TimeUnit.SECONDS));

        // With -site missing, the failure comes back inside the result as a CommandException.
        BizResult missing = BizUtility.submit("dispatcher", new TextArgument("wake", "-user:bob"));
        assertTrue(missing.getResult() instanceof CommandException, missing.toString());
    }

    @Test
    void triggersRunTheirTasksAtTheirSchedule() throws Exception {
        TriggerEx ex = (TriggerEx) BizUtility.getModule("triggerEx");
        // Schedule is in milliseconds, due 300 ms from now; trigger2's task comes about 2 s after
        // its refresh.
        ex.trigger.add(new Task(System.currentTimeMillis() + 300, "added"));
        Set<Object> results = new HashSet<Object>();
        results.add(((BizResult) ran.poll(8, TimeUnit.SECONDS)).getResult());
        results.add(((BizResult) ran.poll(8, TimeUnit.SECONDS)).getResult());
        assertEquals(Set.of("added", "trigger2"), results);
        // The first argument given to getTasks lay 0 to 2 s before the refresh call.
        assertTrue(Trigger2.lag >= 0 && Trigger2.lag <= 2, "first is " + Trigger2.lag + " s before the refresh");
        String text = printed.toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat.parse reads the leading date after the marker and ignores the rest of
        // the text.
        long first = format.parse(text.split("first time=====")[1]).getTime();
        // The next refresh is exactly one 3600 s interval later, expressed in ms, even though the
        // shifted zone puts it past midnight.
        assertEquals(first + 3600000, format.parse(text.split("next time=====")[1]).getTime(), text);
    }
}
