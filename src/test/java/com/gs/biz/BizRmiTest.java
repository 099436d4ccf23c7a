/*
 * One BizApplication holds a DefaultBizServerModule exported at one RMI URL, a
 * DefaultBizServerProxy pointed at the same URL, and a Guard protected server at a second URL.
 * Proxy submissions therefore run the echo and later commands on the server side. The tests check
 * results and errors crossing the channel, replies routed back to a waiting cookie monitor, and
 * the Guard's decode and timeout failures as seen through a raw channel.
 */
package com.gs.biz;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.framework.CommandException;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.Decoder;
import com.gs.framework.DecoderException;
import com.gs.framework.NoSuchModuleException;
import com.gs.framework.ProtectedCommand;
import com.gs.framework.ProtectedServerModule;
import com.gs.framework.Scheduler;
import com.gs.framework.SchedulerException;
import com.gs.rmi.RmiTest;
import com.gs.rpc.Channel;
import com.gs.rpc.HandlerException;
import com.gs.rpc.ServerFactory;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A server module and its proxy in one application; every call crosses RMI on loopback. */
class BizRmiTest {

    /**
     * Assigned in start before the application runs; Guard.getServerUrl reads it.
     */
    static String guardUrl;

    public static class Echo extends BizCommand {
        public BizResult run() {
            return BizResult.create("echo:" + argument.getProperty("-text"));
        }
    }

    /** Replies through the request's channel to the cookie it carries. */
    public static class ReplyLater extends BizCommand {
        public BizResult run() throws CommandException {
            // The submitter attaches the cookie as the argument's extra value.
            Cookie cookie = (Cookie) argument.getExtra();
            // The reply goes out separately from the return value, so the submitter gets TRUE
            // while the monitor gets the replied result.
            reply(new ReplyArgument(cookie, BizResult.create("replied:" + argument.getProperty("-text"))));
            return BizResult.TRUE;
        }
    }

    static class Monitor extends CookieMonitor {
        /**
         * Each callback is queued so the test can check what arrived and how often.
         */
        final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(4);
        Monitor(Cookie cookie) { super(cookie); }
        public void complete(BizResult result) { events.add(result); }
        public void exception(Throwable e) { events.add(e); }
        public void timeout() { events.add("timeout"); }
    }

    /** Runs each argument's "-sleep" milliseconds within a 300 ms timeout; "bad" does not decode. */
    public static class Guard extends ProtectedServerModule<BizResult, BizArgument> implements BizModule {
        protected String getServerUrl() { return guardUrl; }
        /**
         * The server factory and scheduler come from the running application rather than being
         * built here.
         */
        protected ServerFactory getServerFactory() { return BizUtility.getServerFactory(); }
        protected Scheduler<BizResult> getScheduler() { return BizUtility.getScheduler(); }
        protected Decoder<BizResult, BizArgument, ProtectedCommand<BizResult>> getDecorder() {
            return arg -> {
                // This decode failure reaches the remote caller as the cause of a
                // HandlerException.
                if (arg.getCommand().equals("bad")) {
                    throw new DecoderException("bad");
                }
                return new ProtectedCommand<BizResult>() {
                    // A run longer than 300 fails through the scheduler; the test uses a -sleep of
                    // 10 and of 2000.
                    public long getTimeout() { return 300; }
                    public BizResult run() throws CommandException {
                        try {
                            // A missing or non-numeric -sleep throws NumberFormatException.
                            Thread.sleep(Long.parseLong(arg.getProperty("-sleep")));
                        } catch (InterruptedException e) {
                            throw new CommandException(e);
                        }
                        return BizResult.create("slept");
                    }
                };
            };
        }
    }

    @BeforeAll
    static void start() throws Exception {
        String url = RmiTest.freeUrl("biz");
        guardUrl = RmiTest.freeUrl("guard");
        File file = File.createTempFile("biz-rmi", ".xml");
        file.deleteOnExit();
        // server and proxy share a URL, so the proxy's calls land on the server; guard takes its
        // URL from guardUrl instead.
        Files.writeString(file.toPath(), "<configuration><application modules=\"server, proxy, guard\" executor=\"4\" scheduler=\"2\"/><modules>"
                + "<module name=\"server\" type=\"server\" module=\"com.gs.biz.DefaultBizServerModule\" url=\"" + url + "\"/>"
                + "<module name=\"proxy\" type=\"proxy\" module=\"com.gs.biz.DefaultBizServerProxy\" url=\"" + url + "\"/>"
                + "<module name=\"guard\" type=\"guard\" module=\"" + Guard.class.getName() + "\"/>"
                + "</modules><commands><command name=\"echo\" command=\"" + Echo.class.getName() + "\"/>"
                + "<command name=\"later\" command=\"" + ReplyLater.class.getName() + "\"/></commands></configuration>");
        new BizApplication(file.getPath()).run();
    }

    @Test
    void proxyRunsTheCommandOnTheServer() throws Exception {
        assertEquals(BizResult.create("echo:hello"), BizUtility.submit("proxy", new TextArgument("echo", "-text:hello")));
        // The unknown command's ConfiguratorException travels back inside the result.
        BizResult unknown = BizUtility.submit("proxy", new XmlArgument("<argument name=\"nosuch\"/>"));
        assertTrue(unknown.getResult() instanceof ConfiguratorException, unknown.toString());
        assertThrows(NoSuchModuleException.class, () -> BizUtility.getModule("nothing"));
    }

    @Test
    void replyByCookieWakesItsMonitor() throws Exception {
        Cookie cookie = BizUtility.newCookie("reply");
        Monitor monitor = new Monitor(cookie);
        // Started before the submit, so the reply has a waiting monitor to reach.
        monitor.start(5000);
        // The third constructor argument is the cookie that ReplyLater reads as extra.
        assertEquals(BizResult.TRUE, BizUtility.submit("proxy", new TextArgument("later", "-text:hi", cookie)));
        assertEquals(BizResult.create("replied:hi"), monitor.events.poll(5, TimeUnit.SECONDS));

        Monitor unanswered = new Monitor(BizUtility.newCookie("reply"));
        unanswered.start(200);
        // No reply ever comes, so the 200 timeout fires, and only once, as the empty poll after it
        // shows.
        assertEquals("timeout", unanswered.events.poll(5, TimeUnit.SECONDS));
        assertNull(unanswered.events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void protectedServerRunsDecodedCommandsWithinTheirTimeout() throws Exception {
        // Goes straight to the guard's URL through a channel, without a proxy module.
        Channel channel = BizUtility.getChannelFactory().alloc(guardUrl);
        assertEquals(BizResult.create("slept"), channel.invoke(new TextArgument("run", "-sleep:10")));
        // 2000 exceeds the 300 timeout; the SchedulerException arrives wrapped in a
        // HandlerException.
        HandlerException late = assertThrows(HandlerException.class, () -> channel.invoke(new TextArgument("run", "-sleep:2000")));
        assertTrue(late.getCause() instanceof SchedulerException);
        HandlerException bad = assertThrows(HandlerException.class, () -> channel.invoke(new TextArgument("bad", "")));
        assertTrue(bad.getCause() instanceof DecoderException);
    }
}
