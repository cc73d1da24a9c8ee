/*
 * Drives the RCBluetooth Lua module. It covers reading the adapter state, listener events for
 * scans and enable requests, and discovery that starts once the user turns the adapter on. It also
 * covers a server socket that accepts a client, which then sends and receives raw bytes.
 * Robolectric shadows play the adapter, the remote device and the socket streams.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

public class RCBluetoothLuaTest extends AppHarness {
	private static final String UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private static final String MAC = "00:11:22:33:44:55";

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Test
	public void luaReadsTheAdapterAndHearsScansAndRequestsThroughItsListener() {
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// STATE_OFF must equal 10, the platform's BluetoothAdapter.STATE_OFF value.
		assertEquals("true", lua("return tostring(RCBluetooth.getState() == RCBluetooth.STATE_ON and RCBluetooth.STATE_OFF == 10"
				+ " and RCBluetooth.isSupport() and not RCBluetooth.isDiscovering())"));

		// The listener records each event as name:phase, plus the device address and the result
		// when they are present, so the full order can be compared at the end.
		lua("events = {} RCBluetooth.init(function(e) events[#events + 1] = e.name .. ':' .. e.phase"
				+ " .. (e.device and ':' .. e.device.address or '') .. (e.result and ':' .. e.result or '') end)");
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC)));
		frames(1);

		// With the adapter off, requestEnable starts the system enable request for a result, and
		// answering RESULT_OK produces the requestEnable:ok event.
		shadowOf(adapter).setEnabled(false);
		lua("RCBluetooth.requestEnable()");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

		// The events must arrive in this order: scan start, then the found device, then the enable
		// result.
		assertEquals("bluetooth:scanStart,bluetooth:addDevice:" + MAC + ",bluetooth:requestEnable:ok", lua("return table.concat(events, ',')"));
	}

	@Test
	public void discoveryWithTheAdapterOffStartsOnceTheUserTurnsItOn() {
		lua("RCBluetooth.init()");
		shadowOf(adapter).setEnabled(false);
		// The admin permission is denied, and startDiscovery on an adapter that is off first asks
		// the user to enable it; discovery must run after RESULT_OK comes back.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_ADMIN);
		lua("RCBluetooth.startDiscovery()");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void aServerAcceptsAClientThatSendsAndReceives() throws Exception {
		lua("server = RCBluetooth.listen('game', '" + UUID + "')");
		lua.getGlobal("server");
		lua.getField(-1, "_proxy");
		// The listen result keeps the platform server socket in its _proxy field, read straight
		// off the Lua table so the shadow can be given a connection.
		BluetoothServerSocket serverSocket = (BluetoothServerSocket) lua.toJavaObjectRaw(-1);
		lua.pop(2);
		// deviceConnected queues a connection, so server:accept(100) has one to return.
		BluetoothSocket socket = shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice(MAC));

		// send answers 1 for the five-byte message, and the sink must hold exactly "hello".
		assertEquals("1", lua("client = server:accept(100) return client:send('hello')"));
		byte[] sent = new byte[5];
		shadowOf(socket).getOutputStreamSink().read(sent);
		assertEquals("hello", new String(sent, StandardCharsets.UTF_8));

		shadowOf(socket).getInputStreamFeeder().write("world".getBytes(StandardCharsets.UTF_8));
		assertEquals("world", lua("return client:receive()"));
		// With nothing left in the stream, receive gives nil.
		assertEquals("nil", lua("return tostring(client:receive())"));
		// The bytes 0xC3 0xFF are not valid UTF-8, yet receive must hand them to Lua unchanged as
		// 195 and 255, and sending "\195\255" must write the same two raw bytes.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] { (byte) 0xC3, (byte) 0xFF });
		assertEquals("195 255", lua("return table.concat({string.byte(client:receive(), 1, -1)}, ' ')"));
		lua("client:send('\\195\\255')");
		assertEquals(0xC3, shadowOf(socket).getOutputStreamSink().read());
		assertEquals(0xFF, shadowOf(socket).getOutputStreamSink().read());
		// The accepted client has no accept method and carries a _connection, so it is a client
		// table, not a server one.
		assertEquals("true", lua("return tostring(client.accept == nil and client._connection ~= nil)"));
	}

	@Test
	public void socketCallsOnTheWrongObjectAnswerNilAndAnErrorAndStoppingTwiceIsSafe() {
		lua("server = RCBluetooth.listen('game', '" + UUID + "')");
		// A plain table passed as self gets the class error, while the server, whose proxy is a
		// server socket, gets the error that its proxy is not a socket.
		assertEquals("object not instance of bluetooth client class", lua("return select(2, server.send({}, 'x'))"));
		assertEquals("proxy not bluetooth socket", lua("return select(2, server:send('x'))"));
		assertEquals("object not instance of bluetooth class", lua("return server.close({})"));
		// listen without a name and createClient without arguments both return nil.
		assertEquals("nilnil", lua("return tostring(RCBluetooth.listen(nil)) .. tostring(RCBluetooth.createClient())"));

		// Stopping discovery twice and calling init a second time must not raise a Lua error.
		lua("RCBluetooth.init() RCBluetooth.stopDiscoveringDevices() RCBluetooth.stopDiscoveringDevices() RCBluetooth.init()");
	}
}
