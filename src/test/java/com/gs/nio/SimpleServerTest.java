package com.gs.nio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

class SimpleServerTest {

    @Test
    void listenersReadTheRequestAndAnswerThroughResponse() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> events = new CopyOnWriteArrayList<String>();
        SimpleServer server = new SimpleServer(4);
        server.addListener(new ServerListener() {
            public void onAccept() { events.add("accept"); }
            public void onAccepted(Request request) { events.add("accepted"); }
            public void onRead(Request request) { events.add("read:" + new String(request.getDataInput())); }
            public void onWrite(Request request, Response response) throws Exception {
                response.send(("pong:" + new String(request.getDataInput())).getBytes());
            }
            public void onClosed(Request request) { }
            public void onError(String error) { }
        });
        server.start(port);
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();

        try (Socket client = new Socket("127.0.0.1", port)) {
            client.getOutputStream().write("ping".getBytes());
            client.shutdownOutput();
            client.setSoTimeout(5000);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = client.getInputStream();
            for (int b; (b = in.read()) >= 0;) {
                answer.write(b);
            }
            assertEquals("pong:ping", answer.toString());
        }
        assertEquals(List.of("accept", "accepted", "read:ping"), events);
    }
}
