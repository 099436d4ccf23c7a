/*
 * Console test service that prints received text and answers each message with a fixed reply. main
 * hands a ServerDebuger and port 5088 to a Server, then waits for quit or end of standard input.
 * service stores the output stream in out, which destroy clears; tick and init only print a line.
 */
package com.gs.socket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class ServerDebuger implements Service
{
	public OutputStream out = null;
	public ServerDebuger()
	{
	}

	public void service(InputStream in,OutputStream out)throws IOException
	{
		this.out = out;

		DataInputStream data = new DataInputStream(in);
		byte[] recv = new byte[128];
		int pos = 0;

		while( true )
		{
			// readByte throws EOFException at end of stream, which leaves this loop.
			byte chr = data.readByte();
			recv[pos++] = chr;
			// A message ends at '.' or when the 128-byte buffer fills: pos reaches 128 after the
			// increment, so 128 bytes without a '.' print as one chunk.
			if( chr == '.' || pos > 127 )
			{
				String result = new String( recv, 0, pos );
				System.out.println(result);

				pos = 0;
				try
				{
					String scgi = "$TTSSRV,TTS,FILE,FINISH,END.";
					int size = scgi.length();
					char[] chars = scgi.toCharArray();
					byte[] bytes = new byte[size];
					for( int i = 0; i < size; i++ )
					{
						bytes[i] = (byte) chars[i];
					}
					out.write(bytes);
					out.flush();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	public void tick()throws IOException
	{
		System.out.println("tick....");
	}

	public void destroy()
	{
		System.out.println("destroy....");
		out = null;
	}

	public void init(Socket socket)throws IOException
	{
		System.out.println("init....");
	}

	public static void main( String[] argc ) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Server server = new Server();
		ServerDebuger service = new ServerDebuger();
		server.addService(service,5088);
		System.out.println("runing...");
		while( true )
		{
			String line = in.readLine();
			if( line == null )break;
			if( line.equals("quit") )break;
			if( Thread.interrupted() )break;
		}
		System.exit(0);
	}
}
