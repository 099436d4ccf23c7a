/*
 * Tests the blocking socket classes over loopback. A Server runs ServerDebuger on a port and
 * answers each chunk. A Client writes several payload kinds and passes replies to a callback, and
 * an AutoClient reconnects when its connection ends. The far side is a plain ServerSocket or
 * Socket, so the bytes on the wire can be checked directly.
 */
package com.gs.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.packet.MSIP.MSIPBody;
import com.gs.packet.WORD;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class SocketTest {

    /**
     * The reply the server is expected to send after each chunk it receives.
     */
    private static final String REPLY = "$TTSSRV,TTS,FILE,FINISH,END.";
    /**
     * Static, so the last accepted socket stays reachable and open after the test ends.
     */
    static Socket held;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String read(InputStream in, int n) throws Exception {
        byte[] buf = new byte[n];
        // readFully blocks until exactly n bytes arrive or the stream ends.
        new DataInputStream(in).readFully(buf);
        return new String(buf, "US-ASCII");
    }

    @Test
    void serverDrivesServerDebugerForEachChunk() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // ServerDebuger prints to System.out, so output is captured here and restored in the
        // finally block.
        System.setOut(new PrintStream(printed, true));
        try {
            int port = freePort();
            new Server().addService(new ServerDebuger(), port);
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write("hello.".getBytes("US-ASCII"));
                assertEquals(REPLY, read(client.getInputStream(), REPLY.length()));
                byte[] full = new byte[128];
                Arrays.fill(full, (byte) 'x');
                // 128 bytes, read and printed by the server as a single line.
                client.getOutputStream().write(full);
                assertEquals(REPLY, read(client.getInputStream(), REPLY.length()));
            }
            // "destroy...." is printed only after the client closes, so this polls for up to 5 s.
            for (int i = 0; i < 50 && !printed.toString().contains("destroy...."); i++) {
                Thread.sleep(100);
            }
            String text = printed.toString();
            // Each chunk must appear on its own line between the init and destroy lines; the char
            // array builds 128 x's.
            assertTrue(text.contains("init....\nhello.\n" + new String(new char[128]).replace('\0', 'x') + "\ndestroy...."), text);
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    void clientSendsAndHandsTheReplyToItsAcceptor() throws Exception {
        try (ServerSocket peer = new ServerSocket(0)) {
            Client client = new Client("127.0.0.1", peer.getLocalPort());
            client.openConnection(true);
            try (Socket accepted = peer.accept()) {
                // Type 9, length 5 and value 42 encode as 9,0,5,0,42. The raw bytes and the ASCII
                // string follow on the wire in send order, 10 bytes in all.
                client.send(new MSIPBody(new WORD((short) 9), new WORD((short) 5), new byte[] {42}));
                client.send(new byte[] {1, 2});
                client.send("abc");
                assertArrayEquals(new byte[] {9, 0, 5, 0, 42, 1, 2, 'a', 'b', 'c'},
                        read(accepted.getInputStream(), 10).getBytes("ISO-8859-1"));

                BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
                // run passes the reply stream to the callback; the queue lets the test wait up to
                // 5 s for its result.
                client.run(in -> got.add(read(in, 4)));
                accepted.getOutputStream().write("pong".getBytes("US-ASCII"));
                assertEquals("pong", got.poll(5, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    void autoClientReconnectsAfterTheServerDropsIt() throws Exception {
        try (ServerSocket peer = new ServerSocket(0)) {
            // A 5 s accept limit makes a missing reconnect fail the test instead of hanging it.
            peer.setSoTimeout(5000);
            BlockingQueue<Integer> got = new ArrayBlockingQueue<Integer>(4);
            AutoClient client = new AutoClient("127.0.0.1", peer.getLocalPort(), in -> {
                for (int b; (b = in.read()) >= 0;) {
                    got.add(b);
                    if (b == 2) {
                        // Throwing on byte 2 ends that connection from the client's side.
                        throw new java.io.IOException("two");
                    }
                }
            });
            client.setDaemon(true);
            client.start();
            try (Socket first = peer.accept()) {
                first.getOutputStream().write(1);
            }
            assertEquals(1, got.poll(5, TimeUnit.SECONDS));
            // The peer closed the first connection after writing 1, so this accept proves the
            // client reconnected.
            Socket second = peer.accept();
            OutputStream out = second.getOutputStream();
            out.write(2);
            assertEquals(2, got.poll(5, TimeUnit.SECONDS));
            held = peer.accept(); // kept open, so the client waits on it after the test
        }
    }
}
