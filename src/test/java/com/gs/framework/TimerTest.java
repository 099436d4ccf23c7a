/*
 * Tests the timer classes, which call a Timeout's timeout method once a delay passes; the delays
 * are checked against Thread.sleep in milliseconds. Count tallies calls in an AtomicInteger
 * because the timers fire on their own threads. AsyncTimer is checked for single firing, lookup
 * and cancel by a key it generates. CyclicTimer, keyed by the caller, and AsyncCyclicTimer, keyed
 * by generated keys, are checked for re-arming on refresh or reset and for cancel.
 */
package com.gs.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class TimerTest {

    static class Count implements Timeout {
        final AtomicInteger fired = new AtomicInteger();
        public void timeout() { fired.incrementAndGet(); }
    }

    @Test
    void asyncTimerFiresOnceUnlessCancelled() throws Exception {
        AsyncTimer<Count> timer = new AsyncTimer<Count>(1);
        Count once = new Count();
        Long key = timer.schedule(once, 50);
        // The entry stays listed while it is pending.
        assertTrue(timer.contains(key));
        Count cancelled = new Count();
        Long other = timer.schedule(cancelled, 100);
        assertSame(cancelled, timer.cancel(other));
        Thread.sleep(300);
        assertEquals(1, once.fired.get());
        // After 300 ms the 50 ms entry has fired once and been removed, so both lookup and cancel
        // find nothing.
        assertFalse(timer.contains(key));
        assertNull(timer.cancel(key));
        assertEquals(0, cancelled.fired.get());
        // A zero delay is rejected outright.
        assertThrows(IllegalArgumentException.class, () -> timer.schedule(new Count(), 0));
    }

    @Test
    void cyclicTimerReArmsOnRefresh() throws Exception {
        CyclicTimer<String, Count> timer = new CyclicTimer<String, Count>(1);
        Count a = new Count();
        timer.schedule("a", a, 1000);
        Thread.sleep(500);
        // Scheduled at 0 for 1000 ms, then refreshed at 500. The full delay restarts, so it is due
        // near 1500: not fired at 1250, fired once by 2000.
        assertTrue(timer.refresh("a"));
        Thread.sleep(750);
        assertEquals(0, a.fired.get());
        Thread.sleep(750);
        assertEquals(1, a.fired.get());
        // Refresh returns false once the entry has fired and gone.
        assertFalse(timer.refresh("a"));

        Count b = new Count();
        timer.schedule("b", b, 100);
        // At once, reset replaces the 100 ms delay with 1000 ms, so nothing has fired at 400 ms.
        assertTrue(timer.reset("b", 1000));
        Thread.sleep(400);
        assertEquals(0, b.fired.get());
        assertTrue(timer.cancel("b"));
        Thread.sleep(300);
        assertEquals(0, b.fired.get());
        // After a cancel, the name is gone, so a second cancel returns false.
        assertFalse(timer.cancel("b"));

        Count replaced = new Count();
        Count again = new Count();
        timer.schedule("c", replaced, 100);
        // Scheduling the same name again replaces the first entry, so only the 300 ms one fires
        // before the 600 ms check.
        timer.schedule("c", again, 300);
        Thread.sleep(600);
        assertEquals(0, replaced.fired.get());
        assertEquals(1, again.fired.get());
    }

    @Test
    void asyncCyclicTimerReArmsOnRefresh() throws Exception {
        AsyncCyclicTimer<Count> timer = new AsyncCyclicTimer<Count>(1);
        Count a = new Count();
        Long key = timer.schedule(a, 1000);
        Thread.sleep(500);
        assertTrue(timer.refresh(key));
        Thread.sleep(750);
        assertEquals(0, a.fired.get());
        Thread.sleep(750);
        assertEquals(1, a.fired.get());

        Count b = new Count();
        Long other = timer.schedule(b, 100);
        // Each schedule call yields a distinct key.
        assertNotEquals(key, other);
        assertTrue(timer.reset(other, 1000));
        Thread.sleep(400);
        // The scheduled object stays retrievable by its key while pending.
        assertSame(b, timer.get(other));
        assertTrue(timer.cancel(other));
        Thread.sleep(300);
        assertEquals(0, b.fired.get());
        assertThrows(IllegalArgumentException.class, () -> timer.schedule(new Count(), 0));
    }
}
