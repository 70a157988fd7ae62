/*
 * Runs a message connection over a socket. start connects, takes the session streams, and starts a
 * reader thread that decodes packets with the MessageCodec and passes each one to the callback.
 * send writes packets on the caller's thread. Any failure on either side tears the connection down
 * and reports the loss. The public listener must be assigned before start, because notifications
 * call it without a null check.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Connection2
{
	private DataInputStream input;
	private DataOutputStream output;
	private ReaderThread worker;
	private MessageCodec transport;
	public SocketConnector session;

	public ConnectionCallback listener;

	public Connection2(MessageCodec transport, String host, int port)
	{
		this.transport = transport;

		session = new SocketConnector( host, port, 1 );
		worker = new ReaderThread( this );
	}

	/**
	 * Synchronized so packets from several threads are not interleaved on the output stream. A
	 * write failure stops the connection without reconnecting.
	 */
	public synchronized void send(Packet p)
	{
		try
		{
			transport.writeMessage( p, output );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			stopConnection( false );
		}
	}

	public void start()
	{
		if ( session.connect() )
		{
			input = session.input;
			output = session.output;
			worker.start();

			notifyStarted();
		}
		else
		{
			stopConnection( false );
		}
	}

	private void stopConnection(boolean reconnect)
	{
		// The reader is flagged before the session is closed, so an exception it raises from the
		// closing stream is not reported a second time as a loss.
		worker.stopRunning();
		input = null;
		output = null;
		session.close2();
		notifyLost();
		Log.logLine("<ConnectionLost in Protocol.doStop>" );

		if ( reconnect )
		{
			try
			{
				Thread.sleep(5000);
			}
			catch( InterruptedException e )
			{
				e.printStackTrace();
			}
			start();
		}
	}

	public void stop()
	{
		stopConnection( false );
	}

	private void notifyLost()
	{
		listener.onConnectionLost();
	}

	private void notifyStarted()
	{
		listener.onConnected();
	}

	private void dispatch(Packet p)
	{
		listener.onPacket(p);
	}

	// Reads packets from the input stream until stopped
	private static final class ReaderThread extends Thread
	{
		private boolean stopped;

		private final Connection2 owner;

		private ReaderThread(Connection2 owner)
		{
			this.owner = owner;
			stopped = false;
		}

		public void run()
		{
			try
			{
				// readMessage blocks until a whole packet arrives; dispatch runs the callback on
				// this reader thread.
				while (!stopped)
				{
					Packet p = owner.transport.readMessage( owner.input );
					owner.dispatch( p );
				}
			}
			catch (Exception e)
			{
				if( !stopped )
				{
					e.printStackTrace();
					owner.notifyLost();
					Log.logLine("<ConnectionLost in Protocol.run>: " + e );
				}
			}
		}

		public synchronized void stopRunning()
		{
			stopped = true;
		}
	}
}
