/*
 * Keeps a client socket to one host and port open on its own thread, reconnecting whenever it
 * drops. run opens the socket when none is held, confirms it with check, then gives its input
 * stream to the Acceptor. close clears socket and streams so the next pass reopens. open, send and
 * the getters work on the same fields.
 */
package com.gs.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

// 连接服务器,自动重连(主机不可用)
public class AutoClient extends Thread
{
	private String serverAddress = null;
	private int serverPort = 0;
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private Acceptor acceptor = null;

	public AutoClient(String address,int port,Acceptor ac)
	{
		serverAddress = address;
		serverPort = port;
		acceptor = ac;
	}

	/**
	 * Loops forever. Any exception, or handle returning, closes the connection, which leaves
	 * socket null, so the next pass reconnects.
	 */
	public void run()
	{
		while( true )
		{
			try
			{
				if( socket == null )
				{
					open(true);
				}
				if( check() )
				{
					if( acceptor != null )
					{
						acceptor.handle(in);
						close();
					}
				}
			}
			catch(Exception e)
			{
				try
				{
					close();
				}
				catch(Exception e2)
				{
				}
			}
		}
	}

	public void open(boolean alive)throws IOException
	{
		socket = new Socket(serverAddress,serverPort);
		socket.setKeepAlive(alive);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	public void close()
	{
		if( in != null )
		{
			try{ in.close(); }catch(IOException e){}
			in = null;
		}
		if( out != null )
		{
			try{ out.close(); }catch(IOException e){}
			out = null;
		}
		if( socket != null )
		{
			try{ socket.close(); }catch(IOException e){}
			socket = null;
		}
	}

	public boolean check()
	{
		boolean rc = false;
		if( socket != null )
		{
			// isConnected stays true after a socket is closed, so the stream calls below, which
			// throw on a closed or unconnected socket, give the real test.
			rc = socket.isConnected();
			if( rc )
			{
				try
				{
					socket.getInputStream();
					socket.getOutputStream();
				}
				catch(Exception e)
				{
					rc = false;
				}
			}
		}
		return rc;
	}

	public void send(byte[] buff)throws IOException
	{
		// Needs open first; out is null until then.
		out.write(buff);
		out.flush();
	}

	public Socket getSocket()
	{
		return socket;
	}

	public InputStream getInputStream()
	{
		return in;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}
}
