/*
 * Exposes Android Bluetooth to Lua as a module of functions plus two socket classes, one for
 * client connections and one for listening servers, each backed by a registered metatable. invoke
 * builds both metatables, registers the module table under the name given as its first argument
 * and adds the STATE_* constants to it. Lua objects are plain tables whose _proxy field holds the
 * raw BluetoothSocket or BluetoothServerSocket and, once connected, whose _connection field holds
 * an RCBluetoothConnection. Most module functions delegate to the RCBluetoothDiscoveryHelper
 * singleton. The call* methods report events back to Lua through the single listener function
 * stored by init, and do nothing until init has stored one.
 */
package com.fenlaro.extend;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class RCBluetoothLuaLoader implements JavaFunction {

	/**
	 * Registry keys for the two metatables; createMetatable stores them under these names and the
	 * wrappers fetch them again to give new client and server tables their class.
	 */
	private static final String CLIENT_SOCKET_METATABLE_NAME = "djfhfhfhf";
	private static final String SERVER_SOCKET_METATABLE_NAME = "djfhfhfhf212";
	private static final int DEFAULT_CLIENT_FUNCS = 5;
	/**
	 * Registry reference to the Lua listener function set by init; -1 means no listener, and every
	 * call* method returns early in that case.
	 */
	private int mListener = -1;

	/**
	 * Builds a metatable whose __index table holds the methods and a class field naming the
	 * metatable, leaving the stack as it found it.
	 */
	private void createMetatable(LuaState luaState, String tname,
			ArrayList<NamedJavaFunction> funcs) {
		RCLuaStateUtils.luaL_newmetatable(luaState, tname);

		// Stack is now [mt]; after the next two lines it is [mt, "__index", idx], so -3 addresses
		// idx and -5 addresses mt while a name and function sit above.
		luaState.pushString("__index");
		luaState.newTable();
		luaState.pushString("class");
		luaState.pushString(tname);
		luaState.rawSet(-3);
		final int len = funcs.size();
		NamedJavaFunction func;
		for (int i = 0; i < len; i++) {
			func = funcs.get(i);
			luaState.pushString(func.getName());
			luaState.pushJavaFunction(func);
			// metamethods go into the metatable, everything else into __index
			luaState.rawSet(func.getName().charAt(0) == '_' ? -5 : -3);
		}

		// Stores idx as mt.__index, leaving [mt], which the pop then removes.
		luaState.rawSet(-3);
		luaState.pop(1);
	}

	/**
	 * Runs as the module loader: argument 1 is the module name, and the single return value is the
	 * populated module table.
	 */
	@Override
	public int invoke(LuaState L) {
		ArrayList<NamedJavaFunction> clientClassFuncs = new ArrayList<NamedJavaFunction>();
		clientClassFuncs.add(new SendWrapper());
		clientClassFuncs.add(new ReceiveWrapper());
		clientClassFuncs.add(new CloseWrapper());
		clientClassFuncs.add(new ConnectWrapper());
		clientClassFuncs.add(new ToStringClientMetamethodWrapper());
		clientClassFuncs.add(new GCClientMetamethodWrapper());

		// Client objects get send, receive, close, connect and the __tostring and __gc
		// metamethods.
		createMetatable(L, CLIENT_SOCKET_METATABLE_NAME, clientClassFuncs);

		// The server metatable reuses the same list plus accept, so a server table also answers
		// close; send, receive and connect reject it because its _proxy is not a BluetoothSocket.
		clientClassFuncs.add(new AcceptWrapper());
		createMetatable(L, SERVER_SOCKET_METATABLE_NAME, clientClassFuncs);

		final NamedJavaFunction[] bluetoothLuaFuncs = {
				new ListenWrapper(), new CreateClient(),
				new CancelDiscoveryWrapper(), new GetStateWrapper(),
				new StartDiscoveryWrapper(),
				new StopDiscoveringDevicesWrapper(),
				new RequestDiscoverableWrapper(), new RequestEnableWrapper(),
				new InitWrapper(), new IsSupportWrapper(),
				new IsDiscoveringWrapper() };

		// register leaves the module table on top of the stack, which the following rawSet(-3)
		// calls and the return of 1 rely on.
		L.register(L.toString(1), bluetoothLuaFuncs);
		L.pushString("STATE_OFF");
		L.pushInteger(BluetoothAdapter.STATE_OFF);
		L.rawSet(-3);
		L.pushString("STATE_ON");
		L.pushInteger(BluetoothAdapter.STATE_ON);
		L.rawSet(-3);
		L.pushString("STATE_TURNING_OFF");
		L.pushInteger(BluetoothAdapter.STATE_TURNING_OFF);
		L.rawSet(-3);
		L.pushString("STATE_TURNING_ON");
		L.pushInteger(BluetoothAdapter.STATE_TURNING_ON);
		L.rawSet(-3);

		return 1;
	}

	/**
	 * Calls the listener with an event table {name = "bluetooth", phase = "scanStart"}; the other
	 * call* methods build the same shape with a different phase and extra fields.
	 */
	public void callScanStartCallback() {
		if (mListener == -1)
			return;

		LuaState L = RCMoaiRuntime.getInstance().getLuaState();

		// Stack becomes [listener, event]; call(1, 0) passes the event and discards any results.
		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);

			L.pushString("phase");
			L.pushString("scanStart");
			L.rawSet(-3);
		}
		L.call(1, 0);
	}
	
	public void callScanDoneCallback() {
		if (mListener == -1)
			return;
	
		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();
	
		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);
	
			L.pushString("phase");
			L.pushString("scanDone");
			L.rawSet(-3);
		}
		L.call(1, 0);
	}
	
	public void callScanCancelCallback() {
		if (mListener == -1)
			return;
	
		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();
	
		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);
	
			L.pushString("phase");
			L.pushString("scanCancel");
			L.rawSet(-3);
		}
		L.call(1, 0);
	}
	
	/**
	 * Reports one discovered device as event.device = {name, address}.
	 */
	public void callAddDeviceCallback(String name, String address) {
		if (mListener == -1)
			return;
	
		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();
	
		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);
	
			L.pushString("phase");
			L.pushString("addDevice");
			L.rawSet(-3);
	
			// The nested rawSet(-3) calls fill the device table, then the outer rawSet(-3)
			// attaches it to the event under "device".
			L.pushString("device");
			L.newTable();
			{
				L.pushString("name");
				L.pushString(name);
				L.rawSet(-3);
	
				L.pushString("address");
				L.pushString(address);
				L.rawSet(-3);
			}
			L.rawSet(-3);
	
		}
		L.call(1, 0);
	}

	/**
	 * Reports every bonded device at once as an array in event.devices; a null set yields an empty
	 * array.
	 */
	public void callAddBondedDevice(Set<BluetoothDevice> bondedDevices) {
		if (mListener == -1)
			return;

		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();

		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);

			L.pushString("phase");
			L.pushString("addBondedDevice");
			L.rawSet(-3);

			L.pushString("devices");
			L.newTable();
			if (bondedDevices != null) {
				int index = 0;
				for (BluetoothDevice device : bondedDevices) {
					L.newTable();
					{
						L.pushString("name");
						L.pushString(device.getName());
						L.rawSet(-3);

						L.pushString("address");
						L.pushString(device.getAddress());
						L.rawSet(-3);
					}
					// Stack is [listener, event, "devices", list, deviceTable], so -2 is the list;
					// pre-increment makes the array 1-based, e.g. two devices land at devices[1]
					// and devices[2].
					L.rawSet(-2, ++index);
				}

			}
			L.rawSet(-3);
		}
		L.call(1, 0);
	}

	/**
	 * Single-device variant with the same phase, but the device goes in event.device rather than
	 * the devices array.
	 */
	public void callAddBondedDevice(String name, String address) {
		if (mListener == -1)
			return;

		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();

		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);

			L.pushString("phase");
			L.pushString("addBondedDevice");
			L.rawSet(-3);

			L.pushString("device");
			L.newTable();
			{
				L.pushString("name");
				L.pushString(name);
				L.rawSet(-3);

				L.pushString("address");
				L.pushString(address);
				L.rawSet(-3);
			}
			L.rawSet(-3);
		}
		L.call(1, 0);
	}

	/**
	 * result is "ok" when the enable request succeeded and "canceled" otherwise.
	 */
	public void callRequestEnableResult(boolean ok) {
		if (mListener == -1)
			return;

		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();

		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);

			L.pushString("phase");
			L.pushString("requestEnable");
			L.rawSet(-3);

			L.pushString("result");
			if (ok)
				L.pushString("ok");
			else
				L.pushString("canceled");
			L.rawSet(-3);
		}
		L.call(1, 0);
	}
	
	/**
	 * Same result convention as callRequestEnableResult, under phase "requestDiscovering".
	 */
	public void callRequestDiscoveringResult(boolean ok) {
		if (mListener == -1)
			return;

		final LuaState L = RCMoaiRuntime.getInstance().getLuaState();

		RCLuaStateUtils.pushRef(L, mListener);
		L.newTable();
		{
			L.pushString("name");
			L.pushString("bluetooth");
			L.rawSet(-3);

			L.pushString("phase");
			L.pushString("requestDiscovering");
			L.rawSet(-3);

			L.pushString("result");
			if (ok)
				L.pushString("ok");
			else
				L.pushString("canceled");
			L.rawSet(-3);
		}
		L.call(1, 0);
	}

	private class AcceptWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "accept";
		}

		/**
		 * server:accept([timeout]) returns a new client table on success, or nil plus an error
		 * message.
		 */
		@Override
		public int invoke(LuaState L) {
			String errorString = "error";
			if (L.isTable(1)) {
				L.getField(1, "_proxy");
				if (L.isJavaObjectRaw(-1)) {
					Object objectProxy = L.toJavaObjectRaw(-1);

					if (objectProxy instanceof BluetoothServerSocket) {
						try {
							BluetoothServerSocket serverSocket = (BluetoothServerSocket) objectProxy;
							// A missing or negative timeout selects the blocking accept() with no
							// time limit.
							int timeout = -1;
							if (L.isNumber(2)) {
								timeout = L.toInteger(2);
							}

							BluetoothSocket socket = null;

							if (timeout >= 0) {
								socket = serverSocket.accept(timeout);
							} else {
								socket = serverSocket.accept();
							}

							if (socket != null) {
								// create new client table

								L.newTable();
								{
									L.pushString("_proxy");
									L.pushJavaObjectRaw(socket);
									L.rawSet(-3);

									// The connection is built with both the accepted socket and
									// the server socket that produced it.
									RCBluetoothConnection conn = new RCBluetoothConnection(
											socket, serverSocket);
									L.pushString("_connection");
									L.pushJavaObjectRaw(conn);
									L.rawSet(-3);
								}

								L.getField(LuaState.REGISTRYINDEX,
										CLIENT_SOCKET_METATABLE_NAME);
								L.setMetatable(-2);
								return 1;
							} else {
								errorString = "timeout";
							}
						} catch (IOException ex) {
							errorString = ex.getMessage();
						}
					} else {
						errorString = "proxy not bluetooth socket server";
					}
				} else {
					errorString = "object not instance of bluetooth server class";
				}
				// Removes the _proxy value fetched above before pushing the nil and message
				// results.
				L.pop(1);
			}
			L.pushNil();
			L.pushString(errorString);
			return 2;
		}

	}

	private class ConnectWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "connect";
		}

		/**
		 * client:connect() returns 1 on success or nil plus an error message.
		 */
		@Override
		public int invoke(LuaState L) {
			String errorString = "error";
			if (L.isTable(1)) {
				L.getField(1, "_proxy");
				if (L.isJavaObjectRaw(-1)) {
					Object objectProxy = L.toJavaObjectRaw(-1);

					if (objectProxy instanceof BluetoothSocket) {
						try {
							// Discovery is cancelled before the blocking connect.
							RCBluetoothDiscoveryHelper.getInstance()
									.cancelDiscovery();

							BluetoothSocket socket = (BluetoothSocket) objectProxy;
							socket.connect();
							RCBluetoothConnection connection = new RCBluetoothConnection(
									socket);
							L.pushString("_connection");
							L.pushJavaObjectRaw(connection);
							// Stores _connection into the client table itself, argument 1, popping
							// the key and value.
							L.rawSet(1);

							L.pushInteger(1);
							return 1;
						} catch (IOException ex) {
							errorString = ex.getMessage();
						}
					} else {
						errorString = "proxy not bluetooth socket";
					}
				} else {
					errorString = "object not instance of bluetooth client class";
				}
				L.pop(1);
			}
			L.pushNil();
			L.pushString(errorString);
			return 2;
		}

	}

	private class ReceiveWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "receive";
		}

		/**
		 * client:receive([size]) returns at most size bytes already buffered on the socket, or a
		 * single nil when none are waiting; errors return nil plus a message, so callers can tell
		 * an empty read from a failure by the second value.
		 */
		@Override
		public int invoke(LuaState L) {
			String errorString = "error";
			if (L.isTable(1)) {
				L.getField(1, "_proxy");
				if (L.isJavaObjectRaw(-1)) {
					Object objectProxy = L.toJavaObjectRaw(-1);

					if (objectProxy instanceof BluetoothSocket) {
						try {
							InputStream is = ((BluetoothSocket) objectProxy)
									.getInputStream();
							// available() is checked first so read is only reached when bytes are
							// buffered.
							int available = is.available();
							if (available > 0) {
								int size = 4096 + 810;
								if (L.isNumber(2)) {
									size = L.toInteger(2);
								}
								final byte[] byteBuffer = new byte[size];
								// The buffer is trimmed to the bytes actually read, e.g. 12 bytes
								// read into the default buffer yield a 12-byte string.
								final int bytesRead = is.read(byteBuffer, 0, size);
								if (bytesRead <= 0)
									L.pushNil();
								else
									L.pushByteArray(Arrays.copyOf(byteBuffer,
											bytesRead));
							} else {
								L.pushNil();
							}
							return 1;
						} catch (IOException ex) {
							errorString = ex.getMessage();
						}
					} else {

						errorString = "proxy not bluetooth socket";
					}

				} else {
					errorString = "object not instance of bluetooth client class";
				}
				L.pop(1);
			}
			L.pushNil();
			L.pushString(errorString);

			return 2;
		}

	}

	private class CloseWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "close";
		}

		/**
		 * Closes either socket type and returns nothing on success; on failure it returns only the
		 * error message.
		 */
		@Override
		public int invoke(LuaState L) {
			String errorString = "error";
			if (L.isTable(1)) {
				L.getField(1, "_proxy");
				if (L.isJavaObjectRaw(-1)) {
					Object objectProxy = L.toJavaObjectRaw(-1);
					try {
						if (objectProxy instanceof BluetoothSocket) {
							((BluetoothSocket) objectProxy).close();
							return 0;
						} else if (objectProxy instanceof BluetoothServerSocket) {
							((BluetoothServerSocket) objectProxy).close();
							return 0;
						} else {
							errorString = "proxy not bluetooth socket";
						}
					} catch (IOException ex) {
						errorString = ex.getMessage();
					}
				} else {
					errorString = "object not instance of bluetooth class";
				}
				L.pop(1);
			}
			L.pushString(errorString);

			return 1;
		}

	}

	private class SendWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "send";
		}

		/**
		 * client:send(data, [start], [length]) returns 1 on success or nil plus an error message.
		 */
		@Override
		public int invoke(LuaState L) {
			String errorString = "error";
			if (L.isTable(1)) {
				L.getField(1, "_proxy");
				if (L.isJavaObjectRaw(-1)) {
					Object objectProxy = L.toJavaObjectRaw(-1);

					if (objectProxy instanceof BluetoothSocket) {
						try {
							String data = null;
							if (L.isString(2))
								data = L.toString(2);
							if (data != null) {
								OutputStream os = ((BluetoothSocket) objectProxy)
										.getOutputStream();
								// start and length count bytes of the Lua string, sent as they
								// are; with no numbers given the whole string is written.
								byte[] byteBuffer = L.toByteArray(2);
								// For example send("hello", 1, 3) writes the bytes "ell".
								int start = 0;
								int length = byteBuffer.length;
								if (L.isNumber(3))
									start = L.toInteger(3);
								if (L.isNumber(4))
									length = L.toInteger(4);
								os.write(byteBuffer, start, length);
								// Flushing makes the bytes go out before 1 is returned.
								os.flush();
								L.pushInteger(1);
								return 1;

							} else {
								errorString = "data must string";
	
							}
						} catch (IOException ex) {
							errorString = ex.getMessage();
						}
					} else {
						errorString = "proxy not bluetooth socket";
					}
				} else {
					errorString = "object not instance of bluetooth client class";
				}
				L.pop(1);

			}
			L.pushNil();
			L.pushString(errorString);

			return 2;
		}
	}

	private class CreateClient
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "createClient";
		}

		/**
		 * createClient(address, uuid) asks the helper for an unconnected socket and wraps it as a
		 * client table; connect must be called before send or receive.
		 */
		@Override
		public int invoke(LuaState L) {
			BluetoothSocket newSocket = null;
			if (L.isString(1)) {
				L.newTable(); // create client table
				String macAddress = L.toString(1);
				String serviceUUID = L.toString(2);
				newSocket = RCBluetoothDiscoveryHelper.getInstance()
						.createClient(macAddress, serviceUUID);
				if (newSocket != null) {
					L.pushJavaObjectRaw(newSocket);
					L.setField(-2, "_proxy");
					L.getField(LuaState.REGISTRYINDEX,
							CLIENT_SOCKET_METATABLE_NAME);
					L.setMetatable(-2);
				}
			} else {
				L.pushNil();
			}
			return 1;
		}

	}

	private class GCClientMetamethodWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "__gc";
		}

		/**
		 * Drops the _proxy and _connection references by setting both fields to nil.
		 */
		@Override
		public int invoke(LuaState L) {
			if (L.isTable(1)) {
				L.pushNil();
				L.setField(1, "_proxy");
				L.pushNil();
				L.setField(1, "_connection");
			}
			return 0;
		}

	}

	private class ToStringClientMetamethodWrapper
			implements
				NamedJavaFunction {

		@Override
		public String getName() {
			return "__tostring";
		}

		@Override
		public int invoke(LuaState L) {
			return 0;
		}

	}

	private class ListenWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "listen";
		}

		/**
		 * listen(sdpName, uuid) returns a server table whose accept yields clients, or nil when
		 * the helper returns no server socket or the name is not a string.
		 */
		@Override
		public int invoke(LuaState L) {

			if (L.isString(1)) {
				String sdpName = L.toString(1);
				String serviceUUID = L.toString(2);
				BluetoothServerSocket serverSocket = RCBluetoothDiscoveryHelper
						.getInstance().listen(sdpName, serviceUUID);

				if (serverSocket != null) {
					L.newTable(); // create server table
					L.pushJavaObjectRaw(serverSocket);
					L.setField(-2, "_proxy");
					L.getField(LuaState.REGISTRYINDEX,
							SERVER_SOCKET_METATABLE_NAME);
					L.setMetatable(-2);

				} else {
					L.pushNil();
				}
			} else
				L.pushNil();
			return 1;
		}

	}

	private class InitWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		/**
		 * init([listener]) stores a function argument as the event listener and initialises the
		 * helper whether or not one is given; a call without a function keeps any earlier
		 * listener.
		 */
		@Override
		public int invoke(LuaState L) {
			if (L.isFunction(1)) {
				mListener = RCLuaStateUtils.newRef(L, 1);
			}
			RCBluetoothDiscoveryHelper.getInstance().init();
			return 0;
		}
	}

	private class RequestEnableWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "requestEnable";
		}

		/**
		 * requestEnable([options]) copies the numeric requestDiscoverable and boolean
		 * discoveringDevices fields into a Bundle; without a table the helper receives null, and
		 * fields of the wrong type are left out.
		 */
		@Override
		public int invoke(LuaState L) {
			Bundle requestEnableOptions = null;
			int index = 1;
			if (L.isTable(index)) {
				requestEnableOptions = new Bundle();
				
				L.getField(index, "requestDiscoverable");
				if (L.isNumber(-1))
					requestEnableOptions.putInt("requestDiscoverable", L.toInteger(-1));
				// Each getField is paired with a pop so the stack stays balanced for the next
				// field.
				L.pop(1);
				
				L.getField(index, "discoveringDevices");
				if (L.isBoolean(-1))
					requestEnableOptions.putBoolean("discoveringDevices", L.toBoolean(-1));
				L.pop(1);
			}

			RCBluetoothDiscoveryHelper.getInstance().requestEnable(requestEnableOptions);
			return 0;
		}
	}

	private class RequestDiscoverableWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "requestDiscoverable";
		}

		/**
		 * A leading number is the timeout and shifts the options table to argument 2:
		 * requestDiscoverable(120, {discoveringDevices = true}) gives timeout 120, while
		 * requestDiscoverable({discoveringDevices = true}) keeps timeout -1 and reads the table at
		 * argument 1.
		 */
		@Override
		public int invoke(LuaState L) {
			int timeout = -1;
			int index = 1;
			if (L.isNumber(index)) {
				timeout = L.toInteger(index);
				index++;
			}
			
			Bundle requestEnableOptions = null;
			if (L.isTable(index)) {
				requestEnableOptions = new Bundle();

				L.getField(index, "discoveringDevices");
				if (L.isBoolean(-1))
					requestEnableOptions.putBoolean("discoveringDevices", L.toBoolean(-1));
				L.pop(1);
			}

			RCBluetoothDiscoveryHelper.getInstance().requestDiscoverable(timeout, requestEnableOptions);
			return 0;
		}
	}

	private class StartDiscoveryWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "startDiscovery";
		}

		@Override
		public int invoke(LuaState L) {
			RCBluetoothDiscoveryHelper.getInstance().startDiscovery();
			return 0;
		}
	}

	private class StopDiscoveringDevicesWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "stopDiscoveringDevices";
		}

		@Override
		public int invoke(LuaState L) {
			RCBluetoothDiscoveryHelper.getInstance().stopDiscoveringDevices();
			return 0;
		}
	}

	private class GetStateWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "getState";
		}

		/**
		 * Returns the helper's state as an integer, comparable with the STATE_* constants that
		 * invoke places in the module table.
		 */
		@Override
		public int invoke(LuaState L) {
			L.pushInteger(RCBluetoothDiscoveryHelper.getInstance().getState());
			return 1;
		}
	}

	private class CancelDiscoveryWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "cancelDiscovery";
		}

		/**
		 * Returns the helper's boolean result of cancelling discovery.
		 */
		@Override
		public int invoke(LuaState L) {
			L.pushBoolean(RCBluetoothDiscoveryHelper.getInstance()
					.cancelDiscovery());
			return 1;
		}
	}
	
	private class IsSupportWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "isSupport";
		}

		@Override
		public int invoke(LuaState L) {
			L.pushBoolean(RCBluetoothDiscoveryHelper.getInstance()
					.isSupport());
			return 1;
		}
	}
	
	private class IsDiscoveringWrapper
			implements
				NamedJavaFunction {
		@Override
		public String getName() {
			return "isDiscovering";
		}

		@Override
		public int invoke(LuaState L) {
			L.pushBoolean(RCBluetoothDiscoveryHelper.getInstance()
					.isDiscovering());
			return 1;
		}
	}

}
