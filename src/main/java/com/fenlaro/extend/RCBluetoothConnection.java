package com.fenlaro.extend;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

/**
 * A Bluetooth connection kept on a Lua socket table: the connected socket and, for one that a
 * server accepted, that server's socket.
 */
public class RCBluetoothConnection {
	private BluetoothSocket mSocket;
	private BluetoothServerSocket mServerSocket;

	/**
	 * A socket made by connecting out has no server behind it, so the server socket stays null.
	 */
	public RCBluetoothConnection(BluetoothSocket socket) {
		this(socket, null);
	}

	public RCBluetoothConnection(BluetoothSocket socket, BluetoothServerSocket serverSocket) {
		mSocket = socket;
		mServerSocket = serverSocket;
	}
}
