/*
 * Only one link exists at a time. All state changes hold this object's lock, and each thread
 * checks again under that lock that it is still the current thread before it acts. A cancelled
 * thread's late result is therefore dropped. Whichever of accept or connect succeeds first calls
 * connected, which closes the other paths. write sends only in state 3, and the reader reports a
 * broken link through connectionLost.
 */
package jp.brinetor.cf2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link between the two phones: an accept thread while waiting, a connect thread while
 * connecting and, once linked, a thread that reads packets for GameSocket. States go to the
 * handler: 0 none, 1 listen, 2 connecting, 3 connected.
 */
public class BlueToothIO {
	static final int STATE_NONE = 0;
	static final int STATE_LISTEN = 1;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	/**
	 * Both phones must use this UUID, or accept and connect never meet.
	 */
	static final UUID MY_UUID = UUID.fromString("7a1c3e52-90d4-4b6f-8e21-c0f2b1e7d4a9");

	private final BluetoothAdapter m_Adapter;
	private final Handler m_Handler;
	/**
	 * Guarded by this object's lock; setState also tells the handler.
	 */
	private int m_iState = STATE_NONE;
	AcceptThread m_AcceptThread;
	ConnectThread m_ConnectThread;
	ConnectedThread m_ConnectedThread;

	public BlueToothIO(Context context, Handler handler) {
		m_Adapter = BluetoothAdapter.getDefaultAdapter();
		m_Handler = handler;
	}

	private synchronized void setState(int iState) {
		m_iState = iState;
		// arg1 carries the new state; arg2 is unused.
		m_Handler.obtainMessage(CrashFighter2Activity.MESSAGE_STATE_CHANGE, iState, -1).sendToTarget();
	}

	synchronized int getState() { return m_iState; }

	/**
	 * Waits for the other phone (listen).
	 */
	synchronized void start() {
		// Drops any dial or open link but keeps a running accept thread, so a second start opens
		// no second server socket.
		cancelLink();
		if (m_AcceptThread == null) {
			try {
				m_AcceptThread = new AcceptThread();
			} catch (IOException e) {
				// A failed listen is shown as a toast and the state is left as it was.
				Message msg = m_Handler.obtainMessage(CrashFighter2Activity.MESSAGE_TOAST);
				Bundle bundle = new Bundle();
				bundle.putString(CrashFighter2Activity.TOAST, "Bluetooth listen failed");
				msg.setData(bundle);
				m_Handler.sendMessage(msg);
				return;
			}
			m_AcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	synchronized void connect(BluetoothDevice device) {
		// The accept thread keeps running while dialing, so an incoming link can still win.
		cancelLink();
		try {
			m_ConnectThread = new ConnectThread(device);
		} catch (IOException e) {
			// A socket that cannot be created is reported as state 0.
			setState(STATE_NONE);
			return;
		}
		m_ConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Called with the lock held, from the accept or connect thread.
		cancelLink();
		// Only one link is kept, so the server socket is closed here.
		if (m_AcceptThread != null) {
			m_AcceptThread.cancel();
			m_AcceptThread = null;
		}
		m_ConnectedThread = new ConnectedThread(socket);
		m_ConnectedThread.start();

		Message msg = m_Handler.obtainMessage(CrashFighter2Activity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(CrashFighter2Activity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
		// The device name message is queued before state 3, so the handler has the name when it
		// sees the connected state.
		setState(STATE_CONNECTED);
	}

	void write(byte[] out) {
		ConnectedThread thread;
		// The thread is picked under the lock but written outside it, so a slow write does not
		// block state changes.
		synchronized (this) {
			if (m_iState != STATE_CONNECTED) {
				return;
			}
			thread = m_ConnectedThread;
		}
		thread.write(out);
	}

	/**
	 * Releases the link. State 0 is set without a message: the handler reads a reported 0 as a
	 * failed connection.
	 */
	synchronized void stop() {
		cancelLink();
		if (m_AcceptThread != null) {
			m_AcceptThread.cancel();
			m_AcceptThread = null;
		}
		m_iState = STATE_NONE;
	}

	void Reset() {
		stop();
	}

	/**
	 * Leaves the accept thread alone; start keeps it, while stop and connected close it
	 * themselves.
	 */
	private synchronized void cancelLink() {
		if (m_ConnectThread != null) {
			m_ConnectThread.cancel();
			m_ConnectThread = null;
		}
		if (m_ConnectedThread != null) {
			m_ConnectedThread.cancel();
			m_ConnectedThread = null;
		}
	}

	/**
	 * Only a link that breaks by itself counts: stop() and a new link replace the thread first.
	 */
	private synchronized void connectionLost(ConnectedThread thread) {
		// A thread already replaced by cancelLink fails this test and stays quiet.
		if (m_ConnectedThread == thread) {
			m_ConnectedThread = null;
			m_iState = STATE_NONE;
			CrashFighter2Activity.SendHandler(100, "");
		}
	}

	/**
	 * Errors on close are ignored, since the socket is being dropped anyway.
	 */
	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	class AcceptThread extends Thread {
		final BluetoothServerSocket m_ServerSocket;

		AcceptThread() throws IOException {
			m_ServerSocket = m_Adapter.listenUsingRfcommWithServiceRecord("CF2", MY_UUID);
		}

		public void run() {
			BluetoothSocket socket;
			try {
				// Blocks until one client arrives or cancel closes the server socket.
				socket = m_ServerSocket.accept();
			} catch (IOException e) {
				return;	// closed by stop() or connected()
			}
			synchronized (BlueToothIO.this) {
				// An accept during CONNECTING also wins, and connected then cancels the dial. In
				// any other state, for example after stop, the new socket is closed.
				if (m_iState == STATE_LISTEN || m_iState == STATE_CONNECTING) {
					connected(socket, socket.getRemoteDevice());
				} else {
					close(socket);
				}
			}
		}

		void cancel() { close(m_ServerSocket); }
	}

	class ConnectThread extends Thread {
		final BluetoothDevice m_Device;
		final BluetoothSocket m_Socket;

		ConnectThread(BluetoothDevice device) throws IOException {
			m_Device = device;
			m_Socket = device.createRfcommSocketToServiceRecord(MY_UUID);
		}

		public void run() {
			// Discovery slows a connection down.
			m_Adapter.cancelDiscovery();
			try {
				// Blocks until the link is made or fails; cancel from another thread makes it
				// fail.
				m_Socket.connect();
			} catch (IOException e) {
				close(m_Socket);
				synchronized (BlueToothIO.this) {
					// Only the current dial reports state 0; a dial that was replaced ends
					// quietly.
					if (m_ConnectThread == this) {
						m_ConnectThread = null;
						setState(STATE_NONE);
					}
				}
				return;
			}
			synchronized (BlueToothIO.this) {
				// A dial replaced while connecting closes its socket instead of taking over.
				if (m_ConnectThread != this) {
					close(m_Socket);
					return;
				}
				m_ConnectThread = null;
				connected(m_Socket, m_Device);
			}
		}

		void cancel() { close(m_Socket); }
	}

	class ConnectedThread extends Thread {
		final BluetoothSocket m_Socket;
		private OutputStream m_Out;

		ConnectedThread(BluetoothSocket socket) {
			m_Socket = socket;
		}

		/**
		 * Reads packets (2-byte length counting itself, then the type and fields) and hands each
		 * to GameSocket. sendMessage2 writes whole 512-byte buffers, so zero bytes between
		 * packets are padding (see Parse).
		 */
		public void run() {
			// One 512-byte buffer is reused for every packet, so bytes past a packet's length
			// still hold the previous packet's data.
			byte[] data = new byte[512];
			try {
				InputStream in = m_Socket.getInputStream();
				DataInputStream din = new DataInputStream(new BufferedInputStream(in));
				while (true) {
					int b;
					// Leading zero bytes are skipped as padding; the first non-zero byte starts
					// the length.
					do {
						b = din.readUnsignedByte();
					} while (b == 0);
					data[0] = (byte)b;
					data[1] = din.readByte();
					// The length counts its own two bytes, so a length of 10 reads 8 more bytes
					// into data[2..9].
					din.readFully(data, 2, Parse.GetInstance().GetShort(data, 0) - 2);
					// Receive runs on this thread and must use the buffer before the next read
					// overwrites it.
					GameSocket.GetInstance().Receive(data);
				}
			} catch (IOException e) {
				// Any read error ends the thread, including the one caused when cancel closes the
				// socket.
				connectionLost(this);
			}
		}

		/**
		 * Synchronized so that two writers cannot interleave their packets; the output stream is
		 * fetched once, on first use.
		 */
		synchronized void write(byte[] out) {
			try {
				if (m_Out == null) {
					m_Out = m_Socket.getOutputStream();
				}
				m_Out.write(out);
				m_Out.flush();
			} catch (IOException e) {
				// the reader notices a broken link
			}
		}

		void cancel() { close(m_Socket); }
	}
}
