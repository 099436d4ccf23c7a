/*
 * Accepts TCP connections on one selector thread and hands the reading and writing of each
 * connection to a fixed pool of worker threads, reporting every stage to registered listeners. The
 * selector loop passes each read-ready key through the request queue to a Reader, which reads
 * until end of stream, then puts the key on the context queue and wakes the selector. Once woken,
 * the loop takes the key from context and registers the channel for writing. Write-ready keys then
 * go through the response queue to a Writer. The selector is static and shared, so start must run
 * before run.
 */
package com.gs.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The NIO simple server using channels
 * 
 */
public class SimpleServer implements Runnable {

	/**
	 * Keys whose channels are ready to read, waiting for a Reader.
	 */
	private LinkedBlockingQueue<SelectionKey> request = new LinkedBlockingQueue<SelectionKey>();
	/**
	 * Keys already read, waiting for the selector thread to register them for writing.
	 */
	private LinkedBlockingQueue<SelectionKey> context = new LinkedBlockingQueue<SelectionKey>();
	/**
	 * Keys whose channels are ready to write, waiting for a Writer.
	 */
	private LinkedBlockingQueue<SelectionKey> response= new LinkedBlockingQueue<SelectionKey>();
	/**
	 * The poll timeout in milliseconds, so an empty queue returns null and the loop tries again.
	 */
	private static int Default_Block_Timeout = 100;
	
	private static Selector selector = null;
	
	private ServerSocketChannel sschannel = null;

	private static int Default_Thread_Pool = 4;
	private ExecutorService executor = null;
	
	private CopyOnWriteArrayList<ServerListener> listeners = new CopyOnWriteArrayList<ServerListener>();
	
	private class Reader implements Runnable {

		public void run() {
			while(true) {
				try {
					SelectionKey key = request.poll(Default_Block_Timeout, TimeUnit.MILLISECONDS);
					if(key == null) continue;
					try {
						SocketChannel sc = (SocketChannel)key.channel();
						byte[] clientData = readRequest(sc);
						Request request = (Request)key.attachment();
						request.setDataInput(clientData);
						fireOnRead(request);
						context.add(key);
						// Wakes a blocked select so that it returns 0 and the loop reaches the
						// branch that takes this key from context.
						selector.wakeup();
					} catch(Exception ex) {
						fireOnError(ex.getMessage());
						key.channel().close();
					}
				} catch(Exception ex) {
				}
			}
		}
		
	}

	private class Writer implements Runnable {
		
		public void run() {
			while(true) {
				try {
					SelectionKey key = response.poll(Default_Block_Timeout, TimeUnit.MILLISECONDS);
					if(key == null) continue;
					try {
						SocketChannel sc = (SocketChannel)key.channel();
						Response response = new Response(sc);
						fireOnWrite((Request)key.attachment(), response);
					} catch(Exception ex) {
						fireOnError(ex.getMessage());
					}
				} catch(Exception ex) {
				}
			}
		}
		
	}
	
	public SimpleServer(int pool) {
		
		// The pool is raised to at least 4, and pool/2 threads of each kind are started; with pool
		// 5 that gives 2 Readers and 2 Writers, and the fifth thread stays idle.
		pool = Default_Thread_Pool > pool? Default_Thread_Pool: pool;
		executor = Executors.newFixedThreadPool(pool);
		for(int i = 0; i < pool/2; i++) {
			executor.execute(new Reader());
			executor.execute(new Writer());
		}
		
	}
	
	public synchronized boolean addListener(ServerListener listener) {
		// Returns false when the same listener is already present, so it is never notified twice.
		return listeners.addIfAbsent(listener);
	}
	
	public void start(int port) throws Exception {
		
		selector = Selector.open();
	    
	    sschannel = ServerSocketChannel.open();
	    sschannel.configureBlocking(false);
	    
	    ServerSocket ss = sschannel.socket();
	    ss.bind(new InetSocketAddress(port));
	    
	    sschannel.register(selector, SelectionKey.OP_ACCEPT);
	    
	}
	
	public void run() {
		while(true) {
			try {
				if(selector.select() > 0) {
					Set selectedKeys = selector.selectedKeys();
					Iterator it = selectedKeys.iterator();
					while(it.hasNext()) {
						SelectionKey key = (SelectionKey) it.next();
						it.remove();
						if((key.readyOps() & SelectionKey.OP_ACCEPT) == SelectionKey.OP_ACCEPT) {
							ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
							fireOnAccept();
							SocketChannel sc = ssc.accept();
							sc.configureBlocking(false);
							Request request = new Request(sc);
							fireOnAccepted(request);
							sc.register(selector, SelectionKey.OP_READ, request);
						} else if ((key.readyOps() & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
							request.add(key);
							// Cancelling keeps the selector from reporting the same ready key
							// again while a worker owns it. The channel is registered again later
							// through the context queue.
							key.cancel();
						} else if ((key.readyOps() & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE) {
							response.add(key);
							key.cancel();
						}
					}
				} else {
					// Reached when select returns with no keys, as after a Reader's wakeup. By
					// then select has cleared the cancelled key, so the channel can be registered
					// again.
					SelectionKey key = context.poll(Default_Block_Timeout, TimeUnit.MILLISECONDS);
					if(key == null) continue;
					SocketChannel schannel = (SocketChannel)key.channel();
					try {
						schannel.register(selector, SelectionKey.OP_WRITE, key.attachment());
					} catch(Exception ex) {
						// possibly closed
						try {
							schannel.finishConnect();
							schannel.close();
							schannel.socket().close();
							fireOnClosed((Request)key.attachment());
						} catch(Exception ex1) {
						}
						fireOnError(ex.getMessage());
					}
				}
			} catch(Exception ex) {
				fireOnError(ex.getMessage());
			}
		}
	}
	
	private static int DEFAULT_BUFFER_SIZE = 1024;
	// reads until the client reaches end of stream, waiting while nothing has arrived
	private byte[] readRequest(SocketChannel sc) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
		int off = 0;
		int r = 0;
		byte data[] = new byte[DEFAULT_BUFFER_SIZE * 10];
		do {
			buffer.clear();
			r = sc.read(buffer);
			// At end of stream, only the first off bytes of data are filled, so just those are
			// copied out.
			if (r == -1) {
				byte req[] = new byte[off];
				System.arraycopy(data, 0, req, 0, off);
				return req;
			}
			// With no bytes yet, this waits on a temporary selector until the channel is readable.
			// The 0-byte copy below then changes nothing.
			if (r == 0) {
				try (Selector wait = Selector.open()) {
					sc.register(wait, SelectionKey.OP_READ);
					wait.select();
				}
			}
			// A read is at most 1024 bytes, so one growth of 10240 is enough: off 10000 plus r
			// 1024 is 11024, which is over 10240, so the array grows to 20480.
			if(off + r > data.length) {
				data = grow(data, DEFAULT_BUFFER_SIZE * 10);
			}
			byte[] buf = buffer.array();
			System.arraycopy(buf,0,data,off,r);
			off += r;
		} while (true);
	}

	private byte[] grow(byte[] src, int size) {
		byte[] tmp = new byte[src.length + size];
		System.arraycopy(src,0,tmp,0,src.length);
		return tmp;
	}
	
	private void fireOnAccept() throws Exception {
		// Iterates a snapshot of the listener list; if one listener throws, the rest are skipped
		// and the exception reaches the caller.
		for(ServerListener listener: listeners) {
			listener.onAccept();
		}
	}

	private void fireOnAccepted(Request request) throws Exception {
		for(ServerListener listener: listeners) {
			listener.onAccepted(request);
		}
	}
	
	private void fireOnRead(Request request) throws Exception {
		for(ServerListener listener: listeners) {
			listener.onRead(request);
		}
	}
	
	private void fireOnWrite(Request request, Response response) throws Exception {
		for(ServerListener listener: listeners) {
			listener.onWrite(request, response);
		}
	}

	private void fireOnClosed(Request request) throws Exception {
		for(ServerListener listener: listeners) {
			listener.onClosed(request);
		}
	}
	
	private void fireOnError(String error) {
		// Unlike the other notifiers, this one declares no checked exception, so it can be called
		// from catch blocks.
		for(ServerListener listener: listeners) {
			listener.onError(error);
		}		
	}	
}
