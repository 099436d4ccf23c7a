/*
 * addService binds the port at once, then an accept thread starts one thread per socket, and that
 * thread runs init, service on the socket's streams, and destroy. One Service object therefore
 * serves all of its connections and its ticks, possibly from several threads at once.
 */
package com.gs.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// 在端口上监听,每个连接由一个线程交给Service处理
public class Server
{
	private static final int TICK_SECONDS = 10;

	/**
	 * Shared by all added services, so their ticks run one at a time.
	 */
	private ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

	public Server()
	{
	}

	/**
	 * Binds the port at once; accepting and the ticks run on threads of their own.
	 */
	public void addService(final Service service,int port)throws IOException
	{
		final ServerSocket listener = new ServerSocket(port);
		new Thread("Server:" + port)
		{
			public void run()
			{
				while( !listener.isClosed() )
				{
					try
					{
						serve(service,listener.accept());
					}
					catch(IOException e)
					{
					}
				}
			}
		}.start();
		ticker.scheduleAtFixedRate(new Runnable()
		{
			public void run()
			{
				// Catching here keeps the fixed-rate task alive, since a scheduled task that
				// throws gets no later runs.
				try{ service.tick(); }catch(IOException e){}
			}
		},TICK_SECONDS,TICK_SECONDS,TimeUnit.SECONDS);
	}

	private void serve(final Service service,final Socket socket)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					service.init(socket);
					service.service(socket.getInputStream(),socket.getOutputStream());
				}
				catch(IOException e)
				{
				}
				finally
				{
					service.destroy();
					try{ socket.close(); }catch(IOException e){}
				}
			}
		}.start();
	}
}
