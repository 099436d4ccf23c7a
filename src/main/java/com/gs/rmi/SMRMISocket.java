package com.gs.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * RMI socket factory that puts the objects RMI exports on an anonymous port onto one fixed port,
 * so a server can be reached through a firewall.
 */
public class SMRMISocket extends RMISocketFactory
{
    private int fixPort;

    public SMRMISocket(int fixPort)
    {
        this.fixPort = fixPort;
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException
    {
        return new ServerSocket(port == 0 ? fixPort : port);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }
}
