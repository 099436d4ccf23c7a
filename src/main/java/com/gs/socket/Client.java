/*
 * Wraps one client socket to a fixed host and port, with synchronized methods to open, close and
 * write to it. openConnection must run before any send or run, since socket is null until then.
 * run hands the socket's input stream to an Accepter thread, which closes the socket once its
 * Acceptor returns or throws.
 */
package com.gs.socket;

import com.gs.packet.Packet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Client
{
	public class Accepter extends Thread
	{
		private Socket socket = null;
		private Acceptor acceptor = null;

		public Accepter(Socket socket,Acceptor acceptor)throws IOException
		{
			this.socket = socket;
			this.acceptor = acceptor;
		}

		public void run()
		{
			try
			{
				acceptor.handle(socket.getInputStream());
			}
			catch(Exception e)
			{
			}
			finally
			{
				// Closing here ends the connection whichever way handle finished; Client's socket
				// field still points at the closed socket.
				try{ socket.close(); }catch(IOException e1){}
			}
		}
	} // Accepter 通知服务

	private String serverAddress = null;
	private int serverPort = 0;
	private Socket socket = null;

	public Client(String address,int port)
	{
		serverAddress = address;
		serverPort = port;
	}

	public synchronized void openConnection(boolean alive)throws IOException
	{
		closeConnection();
		socket = new Socket(serverAddress,serverPort);
		socket.setKeepAlive(alive);
	}

	public synchronized void closeConnection()throws IOException
	{
		if( socket != null )socket.close();
		socket = null;
	}

	public synchronized void send(Packet packet)throws IOException
	{
		OutputStream out = socket.getOutputStream();
		out.write(packet.buffer());
	}

	public synchronized void send(byte[] bytes)throws IOException
	{
		OutputStream out = socket.getOutputStream();
		out.write(bytes);
		out.flush();
	}
	
	public synchronized void send(String data)throws IOException
	{
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
        writer.print(data);
		// Autoflush does not apply to print, so this flush is needed.
		writer.flush();
	}

	public synchronized void run(Acceptor acceptor)throws IOException
	{
		new Accepter(socket,acceptor).start();
	}
}
