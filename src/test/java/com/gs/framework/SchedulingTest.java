/*
 * Tests that Scheduler and Dispatcher run a command inline under a time limit, run submitted
 * commands in the background, report each outcome to its command once, and drop a cancelled
 * submission. A Recorder wraps a Callable as an AsyncCommand and logs every callback into a list
 * that the scheduler's threads and the test thread share. The helper eachSubmissionReportsOnce
 * takes a submit method reference, so both classes face the same three cases: completion,
 * exception and timeout. Scheduler is also checked for waking a command that waits on a Condition.
 */
package com.gs.framework;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import org.junit.jupiter.api.Test;

class SchedulingTest {

    /** Records what the scheduler reports for one submission. */
    static class Recorder implements AsyncCommand<String> {
        /**
         * A copy-on-write list, because callbacks add to it from scheduler threads while the test
         * thread reads it.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        private final Callable<String> body;

        Recorder(Callable<String> body) {
            this.body = body;
        }

        public String run() throws CommandException {
            try {
                return body.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new CommandException(e);
            }
        }

        public void complete(String result) { events.add("complete:" + result); }
        public void exception(Throwable e) { events.add("exception"); }
        public void timeout() { events.add("timeout"); }

        /** Waits for the first report, then long enough for a second one to show. */
        List<String> settle() throws InterruptedException {
            // Polls up to 100 times at 20 ms, about 2 seconds, and stops as soon as one event
            // arrives. The fixed 400 ms that follows gives a duplicate report time to appear, so
            // an equality check on the whole list would catch it.
            for (int i = 0; i < 100 && events.isEmpty(); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(400);
            return events;
        }
    }

    private static Recorder slow() {
        // Sleeps 1000 ms, longer than the 50 and 100 ms limits it is given, so those calls must
        // time out.
        return new Recorder(() -> { Thread.sleep(1000); return "late"; });
    }

    private static Recorder failing() {
        return new Recorder(() -> { throw new IllegalStateException("boom"); });
    }

    /** A command that completes, one that throws and one that outlasts its timeout: one report each. */
    private static void eachSubmissionReportsOnce(BiFunction<AsyncCommand<String>, Long, Long> submit) throws Exception {
        Recorder ok = new Recorder(() -> "done");
        submit.apply(ok, 1000L);
        Recorder fails = failing();
        submit.apply(fails, 1000L);
        Recorder late = slow();
        // 100 ms against a 1000 ms body forces a timeout, while the other two get 1000 ms to
        // finish well inside their limit.
        submit.apply(late, 100L);
        // The three submissions run at once, so settling them one after another still sees each
        // final state.
        assertEquals(List.of("complete:done"), ok.settle());
        assertEquals(List.of("exception"), fails.settle());
        assertEquals(List.of("timeout"), late.settle());
    }

    @Test
    void schedulerRunsSubmitsAndCancels() throws Exception {
        Scheduler<String> scheduler = new Scheduler<String>(1, 4);
        assertEquals("x", scheduler.run(() -> "x", 1000));
        // A 50 ms limit on a 1000 ms command must end in SchedulerException rather than block
        // until the body returns.
        assertThrows(SchedulerException.class, () -> scheduler.run(slow(), 50));

        // The method reference fits submit, which takes a command and a long limit and returns a
        // Long key, to the BiFunction the helper expects.
        eachSubmissionReportsOnce(scheduler::submit);

        Recorder pending = slow();
        Long key = scheduler.submit(pending, 5000);
        // Cancel hands back the command the first time and null the second, so a key can be
        // cancelled only once.
        assertSame(pending, scheduler.cancel(key));
        assertNull(scheduler.cancel(key));
        // The body would finish after 1000 ms and the 5000 ms limit is far off, so an empty list
        // after about 2.4 s shows the command was dropped.
        assertEquals(List.of(), pending.settle());
    }

    @Test
    void schedulerWakensAWaiterOnce() throws Exception {
        Scheduler<String> scheduler = new Scheduler<String>(1, 4);
        // Any Condition whose hash is 1 counts as equal to this one, so the scheduler looks up
        // waiters by equality.
        Condition one = new Condition() {
            public int hashCode() { return 1; }
            public boolean equals(Object o) { return o instanceof Condition && o.hashCode() == 1; }
        };
        Recorder waiter = new Recorder(() -> "woken");
        scheduler.wait(waiter, one, 5000);
        // After 100 ms with no waken, the waiter must not have run.
        Thread.sleep(100);
        assertEquals(List.of(), waiter.events);
        scheduler.waken(one);
        // The second waken must find no waiter, so only one completion is expected.
        scheduler.waken(one);
        assertEquals(List.of("complete:woken"), waiter.settle());

        Recorder forgotten = new Recorder(() -> "never");
        scheduler.wait(forgotten, one, 100);
        // A waiter that is never wakened reports timeout once its 100 ms limit passes.
        assertEquals(List.of("timeout"), forgotten.settle());
    }

    @Test
    void dispatcherRunsSubmitsAndCancels() throws Exception {
        Dispatcher<String> dispatcher = new Dispatcher<String>(1, 4);
        assertEquals("x", dispatcher.run(() -> "x", 1000));
        // Dispatcher signals a run that overruns its limit with its own DispatcherException.
        assertThrows(DispatcherException.class, () -> dispatcher.run(slow(), 50));

        eachSubmissionReportsOnce(dispatcher::submit);

        Recorder pending = slow();
        Long key = dispatcher.submit(pending, 5000);
        assertSame(pending, dispatcher.cancel(key));
        assertEquals(List.of(), pending.settle());
    }
}
