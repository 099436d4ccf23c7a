/*
 * Tests the RMI-based RPC layer: servers created from factories, channels allocated to them, and
 * callbacks from server to client through a client-side handler. It also covers cookie handling in
 * LocalServer and HandlerChannelCache, and parsing of RMI names by NamingURL. Text is both
 * argument and result, so replies compare by value. SERVER echoes a call that has no channel and
 * calls back through the channel when it has one. Each test binds its server to a URL on a port
 * found by freeUrl.
 */
package com.gs.rmi;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.ChannelFactory;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.Server;
import com.gs.rpc.ServerFactory;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import org.junit.jupiter.api.Test;

public class RmiTest {

    record Text(String value) implements Argument, Result { }

    public static String freeUrl(String name) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // The port comes from binding port 0; the socket closes before the URL is used.
            return "//127.0.0.1:" + s.getLocalPort() + "/" + name;
        }
    }

    /** Answers with the argument, or, given a channel, calls back through it. */
    static final Handler SERVER = (arg, channel) -> {
        if (channel == null) {
            return new Text("echo:" + ((Text) arg).value());
        }
        try {
            // A failed callback is wrapped in HandlerException; the cookie test checks that the
            // cause seen by the caller is a ChannelException.
            return channel.invoke(new Text("callback:" + ((Text) arg).value()));
        } catch (ChannelException e) {
            throw new HandlerException(e);
        }
    };

    static Handler client(String tag) {
        // Replies carry a tag so tests can tell which client handler answered.
        return (arg, channel) -> new Text(tag + " got " + ((Text) arg).value());
    }

    @Test
    void peerChannelInvokesTheServerUntilFreed() throws Exception {
        String url = freeUrl("peer");
        Server server = RMIFactory.getServerFactory("gs.rpc.properties").create(url, SERVER);
        server.run();
        ChannelFactory channels = RMIFactory.getChannelFactory("gs.rpc.properties");
        Channel peer = channels.alloc(url);
        assertEquals(new Text("echo:a"), peer.invoke(new Text("a")));
        channels.free(peer);
        // Once freed, the channel refuses further calls.
        assertThrows(ChannelException.class, () -> peer.invoke(new Text("b")));
        server.close();
    }

    @Test
    void aRemoteAllocatedAgainAfterAnIdleTickStaysOpen() throws Exception {
        String url = freeUrl("ticks");
        RMIFactory.getServerFactory("gs.rpc.properties").create(url, SERVER).run();
        LocalChannelFactory channels = new LocalChannelFactory(name -> 1); // ticks every second
        // The channel is allocated and freed, then allocated again after one tick has passed. The
        // call made 2 s and further ticks later must still succeed.
        channels.free(channels.alloc(url));
        Thread.sleep(1500);
        Channel peer = channels.alloc(url);
        Thread.sleep(2000);
        assertEquals(new Text("echo:c"), peer.invoke(new Text("c")));
    }

    @Test
    void serverCallsBackAndAReStartedServerIsReAdvised() throws Exception {
        String url = freeUrl("local");
        ServerFactory servers = RMIFactory.getServerFactory("gs.rpc.properties");
        Server server = servers.create(url, SERVER);
        server.run();
        ChannelFactory channels = RMIFactory.getChannelFactory("gs.rpc.properties");
        Channel local = channels.alloc(url, client("first"));
        // Trace: the client sends x, SERVER calls back with "callback:x", and the client handler's
        // "first got callback:x" becomes the result.
        assertEquals(new Text("first got callback:x"), local.invoke(new Text("x")));

        channels.free(local);
        Channel reused = channels.alloc(url, client("second"));
        // Allocating the same URL after a free returns the same channel object, now using the
        // second handler.
        assertSame(local, reused);
        assertEquals(new Text("second got callback:y"), reused.invoke(new Text("y")));

        server.close();
        servers.close(url);
        // servers.close(url) releases the name, so a new server can be created on the same URL.
        Thread.sleep(500); // the RMI runtime lets the port go on its accept thread
        servers.create(url, SERVER).run();
        // The reused channel still gets its callback from the new server, so its handler was
        // advised to it again.
        assertEquals(new Text("second got callback:z"), reused.invoke(new Text("z")));
    }

    @Test
    void rejectedCookieIsResumedAndRemovedOneIsInvalid() throws Exception {
        LocalServer server = (LocalServer) RMIFactory.getServerFactory("gs.rpc.properties")
                .create(freeUrl("cookies"), SERVER);
        RpcHandler down = arg -> { throw new RemoteException("down"); };
        RpcHandler up = arg -> new Text("up got " + ((Text) arg).value());
        // -1 asks for a new cookie.
        int cookie = server.advise(down, -1);
        RpcArgument call = new RpcArgument(cookie, new Text("q"));
        HandlerException failed = assertThrows(HandlerException.class, () -> server.invoke(call));
        assertTrue(failed.getCause() instanceof ChannelException);
        // The first failure comes back as HandlerException; later calls on that cookie are
        // rejected without calling the handler.
        assertThrows(HandlerRejectedException.class, () -> server.invoke(call));

        // Advising with a rejected cookie resumes it under the same number; doing so while it is
        // active throws HandlerResumeException.
        assertEquals(cookie, server.advise(up, cookie));
        assertEquals(new Text("up got callback:q"), server.invoke(call));
        assertThrows(HandlerResumeException.class, () -> server.advise(up, cookie));
        // Cookie -1 means no callback channel, so SERVER just echoes.
        assertEquals(new Text("echo:q"), server.invoke(new RpcArgument(-1, new Text("q"))));

        server.unadvise(cookie);
        assertThrows(HandlerInvalidException.class, () -> server.invoke(call));
        // After unadvise, the removed cookie and one never issued are both invalid.
        assertThrows(HandlerInvalidException.class, () -> server.invoke(new RpcArgument(cookie + 1, new Text("q"))));
    }

    @Test
    void removedCookieIsReusedOnlyAfterItsReservedTime() throws Exception {
        // The function returns 1, and the trace below shows a removed cookie is held back for
        // about 1 second.
        HandlerChannelCache cache = new HandlerChannelCache(name -> 1);
        assertEquals(0, cache.put(new HandlerChannel(null)));
        cache.reject(0);
        cache.remove(0);
        // Cookie 0 was taken, rejected and removed, so the next puts get 1 and 2 instead of 0.
        assertEquals(1, cache.put(new HandlerChannel(null)));
        assertEquals(2, cache.put(new HandlerChannel(null)));
        Thread.sleep(1100);
        HandlerChannel fresh = new HandlerChannel(null);
        // After 1.1 s the reservation has lapsed and 0 is handed out again.
        assertEquals(0, cache.put(fresh));
        assertSame(fresh, cache.get(0));
    }

    @Test
    void namingUrlParsesRmiNames() throws Exception {
        NamingURL url = NamingURL.parseURL("//127.0.0.1:2001/a");
        assertEquals(2001, url.getPort());
        assertEquals("a", url.getName());
        assertTrue(url.isLocalHost());
        // With no port given, 1099 is used.
        assertEquals(1099, NamingURL.parseURL("rmi://localhost/b").getPort());
        // An empty host counts as local.
        assertTrue(NamingURL.parseURL("//:3/c").isLocalHost());
        assertFalse(NamingURL.parseURL("//192.0.2.1:3/c").isLocalHost());
        // Rejected: a scheme other than rmi, an empty name, a non-numeric port, and a name without
        // the leading "//".
        for (String bad : new String[] {"http://h:1/x", "//h:1/", "//h:x/y", "name"}) {
            assertThrows(MalformedURLException.class, () -> NamingURL.parseURL(bad), bad);
        }
    }
}
