/*
 * Tests SimpleServer over real loopback TCP connections. start finds a free port and registers a
 * ServerListener that logs callbacks into the caller's list and answers each request with "pong:"
 * plus the request bytes. It then runs the server on a daemon thread. The tests check the order of
 * listener callbacks, that a partial request is waited for without busy CPU use, and that a reset
 * connection is reported and its socket released; the last test reads Linux /proc files to see the
 * socket.
 */
package com.gs.nio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

class SimpleServerTest {

    /** Starts a server that answers "pong:" and the request, and records what its listeners get. */
    private static int start(List<String> events) throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so the
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SimpleServer server = new SimpleServer(4);
        server.addListener(new ServerListener() {
            public void onAccept() { events.add("accept"); }
            public void onAccepted(Request request) { events.add("accepted"); }
            public void onRead(Request request) { events.add("read:" + new String(request.getDataInput())); }
            public void onWrite(Request request, Response response) throws Exception {
                // onWrite answers but logs nothing, and onClosed logs nothing, so the event list
                // holds only accept, accepted and read entries.
                response.send(("pong:" + new String(request.getDataInput())).getBytes());
            }
            public void onClosed(Request request) { }
            public void onError(String error) { events.add("error"); }
        });
        server.start(port);
        // start(port) binds before the server's run loop begins on its own thread; the daemon flag
        // keeps that thread from holding the JVM open.
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        return port;
    }

    private static String answer(Socket client) throws Exception {
        // Half-closing sends end of stream, so the server sees the request is complete. The
        // server's answer is then read until it closes, waiting at most 5 s per read.
        client.shutdownOutput();
        client.setSoTimeout(5000);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        InputStream in = client.getInputStream();
        for (int b; (b = in.read()) >= 0;) {
            answer.write(b);
        }
        return answer.toString();
    }

    @Test
    void listenersReadTheRequestAndAnswerThroughResponse() throws Exception {
        List<String> events = new CopyOnWriteArrayList<String>();
        try (Socket client = new Socket("127.0.0.1", start(events))) {
            client.getOutputStream().write("ping".getBytes());
            assertEquals("pong:ping", answer(client));
        }
        assertEquals(List.of("accept", "accepted", "read:ping"), events);
    }

    @Test
    void aRequestSentInPartsIsWaitedForWithoutSpinning() throws Exception {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        Set<Long> others = new HashSet<Long>();
        // Records every thread that exists before the server starts, so only threads it creates
        // are measured.
        for (long id : threads.getAllThreadIds()) {
            others.add(id);
        }
        try (Socket client = new Socket("127.0.0.1", start(new CopyOnWriteArrayList<String>()))) {
            client.getOutputStream().write("pi".getBytes());
            // Only half of "ping" is sent; 200 ms lets the server reach its waiting state before
            // measuring.
            Thread.sleep(200);
            Map<Long, Long> before = new HashMap<Long, Long>();
            for (long id : threads.getAllThreadIds()) {
                if (!others.contains(id)) {
                    // getThreadCpuTime is in nanoseconds; this is each server thread's baseline.
                    before.put(id, threads.getThreadCpuTime(id));
                }
            }
            Thread.sleep(500);
            long busiest = 0;
            for (Map.Entry<Long, Long> server : before.entrySet()) {
                // Largest CPU increase of any server thread over the 500 ms window.
                busiest = Math.max(busiest, threads.getThreadCpuTime(server.getKey()) - server.getValue());
            }
            client.getOutputStream().write("ng".getBytes());
            // The reply shows the two parts were joined into one request, "ping".
            assertEquals("pong:ping", answer(client));
            // 250,000,000 ns is 250 ms, half the window; a thread looping on the unfinished read
            // would use close to all 500 ms.
            assertTrue(busiest < 250_000_000L, "a thread used " + busiest / 1_000_000 + " ms of CPU in 500 ms");
        }
    }

    /** Whether this process holds the socket with this inode. */
    private static boolean holds(String inode) throws Exception {
        // Each entry under /proc/self/fd is a link, and a socket's link reads "socket:[inode]".
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                // A descriptor can close between listing and reading its link, which throws
                // IOException, so that entry is skipped.
                try {
                    if (Files.readSymbolicLink(fd).toString().equals("socket:[" + inode + "]")) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    void aConnectionResetWhileReadingIsClosed() throws Exception {
        List<String> events = new CopyOnWriteArrayList<String>();
        // Not in try-with-resources, because the test closes it itself with a reset.
        Socket client = new Socket("127.0.0.1", start(events));
        // Waits up to 5 s for the server to accept before looking up its socket.
        for (int i = 0; i < 50 && !events.contains("accepted"); i++) {
            Thread.sleep(100);
        }
        // the server's end of the connection: the socket whose remote port is the client's
        String remote = String.format(":%04X", client.getLocalPort());
        String inode = null;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Path.of(table))) {
                String[] fields = line.trim().split("\\s+");
                // Field 2 is the remote address and field 9 the inode; both the IPv4 and IPv6
                // tables are searched.
                if (fields[2].endsWith(remote)) {
                    inode = fields[9];
                }
            }
        }
        assertTrue(holds(inode));
        // Linger on with a zero timeout makes close send a reset instead of a normal close.
        client.setSoLinger(true, 0);
        client.close();
        // Waits up to 5 s until the error is reported and the server has also released the
        // descriptor.
        for (int i = 0; i < 50 && (!events.contains("error") || holds(inode)); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.contains("error"), events.toString());
        assertFalse(holds(inode));
    }
}
