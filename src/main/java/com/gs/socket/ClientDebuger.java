/*
 * Console tool that connects a Client with keep-alive on, starts its reader thread with a
 * ClientDebuger acceptor, and exits when standard input ends or reads quit.
 */
package com.gs.socket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ClientDebuger implements Acceptor
{
	public void handle(InputStream in)throws Exception
	{
		// Never reads: sleeps in 10 ms steps, keeping the reader thread alive and the socket open.
		while( true )
		{
			Thread.sleep(10);
		}
	}

	public static void main( String[] argc ) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// host and port may be given on the command line
		String host = argc.length > 0 ? argc[0] : "203.0.113.10";
		int port = argc.length > 1 ? Integer.parseInt(argc[1]) : 5179;
		Client client = new Client(host,port);
		client.openConnection(true);
		client.run(new ClientDebuger());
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
