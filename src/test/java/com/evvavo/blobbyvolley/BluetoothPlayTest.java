package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Two-player Bluetooth play through the menu's "bluetooth" entry. The test plays the other phone
 * through Robolectric's Bluetooth shadows, reading what this phone sends and answering in the
 * project's message format: a 6-byte header (total length in 4 bytes, slot in 2), then the payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BluetoothPlayTest {
	private static final BluetoothController BT = BluetoothController.INSTANCE;

	private Game game;
	private GameScene scene;
	private BluetoothDevice peer;
	private PipedOutputStream feed;
	private PipedInputStream sink;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/** Whole messages this phone sent, in order. */
	private final List<byte[]> outbox = new ArrayList<>();

	@Before
	public void setUp() {
		BT.stop();
		BT.hostPending = false;
		BT.deviceList = null;
		BT.discovering = false;
		peer = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
		shadowOf(peer).setName("Peer");
	}

	@After
	public void tearDown() {
		BT.stop();
		BT.setState(0);
	}

	// ------------ the jobs ------------

	@Test
	public void thePromptTurnsBluetoothOnAndOpensTheLobby() {
		openBluetooth(BluetoothAdapter.STATE_OFF);
		assertTrue(game.shows("Turn Bluetooth on?"));
		game.tap(295, 385);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		game.ticks(3);
		assertFalse(game.shows("Turn Bluetooth on?"));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void aPhoneWithoutBluetoothSeesNotHere() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		openBluetooth(0);
		assertTrue(game.shows("Bluetooth is not available"));
		game.go(400, 385);
		assertSame(game.view.menuScreen, game.view.currentScreen());
	}

	@Test
	public void hostingStartsTheMatchAsServerWithTheSlot0Handshake() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		Settings2.INSTANCE.nickname = "Zo\u00eb";
		host();
		byte[] name = Settings2.INSTANCE.nickname.getBytes();
		play(2);
		assertEquals(1, sent(0).size());
		int serve = number(sent(0).get(0), 6, 2);
		assertArrayEquals(message(0, 2, new int[] { serve, 1, name.length }, name), sent(0).get(0));
		assertSame(serve == 0 ? scene.player1 : scene.player2, scene.currentMatch.servingPlayer);
		assertFalse(scene.currentMatch.active);

		send(message(1, 2, new int[] { 1, 1, 4 }, "Peer".getBytes()));
		play(1);
		assertTrue(scene.currentMatch.active);
		assertTrue(game.shows("Peer"));
	}

	/** The engine ticks while listening starts: the lobby keeps waiting, and the peer starts the match. */
	@Test
	@Config(shadows = TickingAdapter.class)
	public void theLobbyWaitsWhileListeningStarts() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		TickingAdapter.tick = () -> game.view.currentScreen().onTick(20);
		host();
	}

	/** Robolectric's adapter, with an engine tick just before the server socket opens. */
	@Implements(BluetoothAdapter.class)
	public static class TickingAdapter extends ShadowBluetoothAdapter {
		static Runnable tick;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			tick.run();
			return super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	@Test
	public void joiningListsFoundDevicesConnectsAndAnswersOnSlot1() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		found(peer);
		assertEquals(1, BT.deviceList.count);
		assertTrue(game.shows("Peer"));
		assertFalse(BT.discovering);
		join();
		play(2);
		assertFalse(scene.currentMatch.active);
		assertTrue(sent(1).isEmpty());

		send(message(0, 2, new int[] { 0, 1, 4 }, "Host".getBytes()));
		play(1);
		byte[] name = Settings2.INSTANCE.nickname.getBytes();
		assertEquals(1, sent(1).size());
		assertArrayEquals(message(1, 2, new int[] { 1, 1, name.length }, name), sent(1).get(0));
		assertTrue(scene.currentMatch.active);
		assertSame(scene.player2, scene.currentMatch.servingPlayer);
		assertTrue(game.shows("Host"));
	}

	/** Six rows fit; a seventh device that sorts first takes the top row. */
	@Test
	public void theListKeepsNameOrderOnceItScrolls() {
		openBluetooth(BluetoothAdapter.STATE_ON);
		found("B", "C", "D", "E", "F", "G", "A");
		for (int i = 0; i < 7; i++) {
			assertEquals(90 + 70 * i, BT.deviceList.getDevice(i).getY(), 0);
		}
	}

	/** Scrolled to the bottom of ten devices, refresh, and seven are found: the list shows its top. */
	@Test
	public void aRefreshedListStartsAtTheTop() {
		openBluetooth(BluetoothAdapter.STATE_ON);
		found("A", "B", "C", "D", "E", "F", "G", "H", "I", "J");
		game.tap(768, 505);
		assertEquals(90 - 280, BT.deviceList.getDevice(0).getY(), 0);
		game.tap(600, 550);
		found("A", "B", "C", "D", "E", "F", "G");
		assertEquals(90, BT.deviceList.getDevice(0).getY(), 0);
	}

	@Test
	public void playSendsTheLocalBlobFollowsTheRemoteOneAndCountsPoints() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		join();
		send(message(0, 2, new int[] { 1, 1, 4 }, "Host".getBytes()));
		play(1);
		assertSame(scene.player1, scene.currentMatch.servingPlayer);

		// This phone serves: its blob jumps and hits; the hit goes out on slot 3, the ball's
		// flight on slot 8, and the blob's state on slot 2.
		outbox.clear();
		game.phone.key("DPAD_UP", true);
		for (int i = 0; i < 20 && sent(3).isEmpty(); i++) {
			play(1);
		}
		game.phone.key("DPAD_UP", false);
		assertEquals(1, sent(3).size());
		byte[] hit = sent(3).get(0);
		assertEquals(54, hit.length);
		assertEquals((int) (scene.ball.position.vx * 10000), number(hit, 6, 4));
		assertEquals((int) ((scene.ball.velocity.vx + 100) * 10000), number(hit, 14, 4));
		assertEquals(1725000, number(hit, 42, 4));
		play(6);
		assertEquals(6, sent(8).size());
		byte[] blob = sent(2).get(0);
		assertEquals(172, number(blob, 6, 2));
		assertEquals(172, number(blob, 8, 2));

		// The remote blob follows slot 2, mirrored to the right side.
		send(message(2, 2, new int[] { 300, 250, 455, 100 }, new byte[0]));
		play(1);
		assertEquals(500, scene.player2.targetX, 0);
		assertEquals(550 - 4.5f, scene.player2.position.vx, 0.01f);

		// The remote hits the ball into this phone's court: the point goes out on slot 4.
		outbox.clear();
		send(remoteHit(100, 300, 0, 5));
		for (int i = 0; i < 60 && sent(4).isEmpty(); i++) {
			play(1);
		}
		assertEquals(1, sent(4).size());
		assertEquals(1, scene.player2.score);
		assertTrue(game.shows("0 : 1"));

		// The remote reports a point for this phone on slot 4.
		send(message(4, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertEquals(1, scene.player1.score);
		assertTrue(game.shows("1 : 1"));
	}

	@Test
	public void pauseReadyResumeAndQuitGoBothWays() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		host();
		handshake();

		// This phone pauses, gets ready, and resumes when the other phone is ready too.
		game.back();
		assertTrue(scene.finished);
		assertEquals(1, sent(9).size());
		game.tap(600, 207);
		game.tap(200, 290);
		assertEquals(1, sent(11).size());
		send(message(11, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertEquals(1, sent(10).size());
		assertFalse(scene.finished);

		// The other phone pauses, and resumes once this phone is ready.
		send(message(9, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertTrue(scene.finished);
		assertEquals(1, sent(9).size());
		game.tap(600, 207);
		send(message(10, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertFalse(scene.finished);

		// Back twice: pause, then quit to the lobby.
		game.back();
		game.back();
		play(1);
		assertEquals(1, sent(12).size());
		assertSame(game.view.bluetoothScreen, game.loaded());
		assertEquals(BluetoothController.STATE_NONE, BT.getState());
	}

	@Test
	public void matchEndsAt15WithALeadOfTwoAndTheServersRestartStartsTheRematch() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		host();
		handshake();
		scene.player1.score = 14;
		scene.player2.score = 14;
		pointForThisPhone();
		assertEquals(15, scene.player1.score);
		assertFalse(scene.currentMatch.matchOver);
		pointForThisPhone();
		assertTrue(scene.currentMatch.matchOver);
		assertTrue(scene.currentMatch.userWon);

		play(2);
		outbox.clear();
		game.tap(640, 552);
		assertEquals(1, sent(0).size());
		assertTrue(scene.currentMatch.matchOver);
		send(message(1, 2, new int[] { 1, 1, 4 }, "Peer".getBytes()));
		play(1);
		assertFalse(scene.currentMatch.matchOver);
		assertEquals(0, scene.player1.score);
		assertTrue(game.shows("0 : 0"));
		assertFalse(scene.overlay.shown); // the steering panels take touches again
	}

	@Test
	public void theClientStartsTheRematchWhenTheServerRestarts() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		join();
		send(message(0, 2, new int[] { 0, 1, 4 }, "Host".getBytes()));
		play(1);
		scene.player1.score = 14;
		pointForThisPhone();
		assertTrue(scene.currentMatch.matchOver);

		outbox.clear();
		play(3);
		assertTrue(sent(1).isEmpty());
		send(message(0, 2, new int[] { 1, 1, 4 }, "Host".getBytes()));
		play(1);
		assertEquals(1, sent(1).size());
		assertFalse(scene.currentMatch.matchOver);
		assertSame(scene.player1, scene.currentMatch.servingPlayer);
		assertFalse(scene.overlay.shown);
	}

	@Test
	public void aLostLinkReturnsToTheLobbyShowingConnectionLost() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		host();
		handshake();
		feed.close();
		for (int i = 0; i < 2000 && BT.getState() != BluetoothController.STATE_LOST; i++) {
			Thread.sleep(1);
		}
		assertEquals(BluetoothController.STATE_LOST, BT.getState());
		play(1);
		assertBackInTheLobbyShowingConnectionLost();
	}

	@Test
	public void theOpponentQuittingReturnsToTheLobbyShowingConnectionLost() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		join();
		send(message(0, 2, new int[] { 0, 1, 4 }, "Host".getBytes()));
		play(1);
		send(message(9, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertTrue(scene.finished);
		send(message(12, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertBackInTheLobbyShowingConnectionLost();
	}

	@Test
	public void theOpponentsPauseAndQuitInOneReadAlsoShowConnectionLost() throws Exception {
		openBluetooth(BluetoothAdapter.STATE_ON);
		host();
		handshake();
		send(message(9, 2, new int[] { 1 }, new byte[0]), message(12, 2, new int[] { 1 }, new byte[0]));
		play(1);
		assertBackInTheLobbyShowingConnectionLost();
	}

	private void assertBackInTheLobbyShowingConnectionLost() {
		assertSame(game.view.bluetoothScreen, game.loaded());
		game.ticks(3);
		assertTrue(game.shows("Connection lost"));
		assertEquals(BluetoothController.STATE_NONE, BT.getState());
	}

	// ------------ framing ------------

	@Test
	public void aMessageSplitOverTwoReadsCountsOnceWhole() {
		int before = BT.ackCounters[2];
		byte[] m = message(2, 2, new int[] { 300, 250, 455, 100 }, new byte[0]);
		BT.parseInput(Arrays.copyOf(m, 4), 4);
		assertEquals(before, BT.ackCounters[2]);
		byte[] rest = Arrays.copyOf(Arrays.copyOfRange(m, 4, m.length), 64);
		BT.parseInput(rest, m.length - 4);
		assertEquals(before + 1, BT.ackCounters[2]);
		assertArrayEquals(m, BT.readArray((short) 0, (short) m.length, 2));
	}

	@Test
	public void twoMessagesInOneReadAreBothCounted() {
		int points = BT.ackCounters[4];
		int hellos = BT.ackCounters[0];
		byte[] point = message(4, 2, new int[] { 1 }, new byte[0]);
		byte[] hello = message(0, 2, new int[] { 1, 1, 4 }, "Host".getBytes());
		byte[] both = ByteBuffer.allocate(point.length + hello.length).put(point).put(hello).array();
		BT.parseInput(both, both.length);
		assertEquals(points + 1, BT.ackCounters[4]);
		assertEquals(hellos + 1, BT.ackCounters[0]);
		assertArrayEquals(point, BT.readArray((short) 0, (short) point.length, 4));
		assertArrayEquals(hello, BT.readArray((short) 0, (short) hello.length, 0));
	}

	@Test
	public void countersStartAt1ForEachNewLink() throws Exception {
		game = new Game().start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		int[] ones = new int[BluetoothController.SLOTS];
		Arrays.fill(ones, 1);
		for (int link = 0; link < 2; link++) {
			BT.host();
			BT.notifyState(Activity.RESULT_OK);
			BluetoothServerSocket server = ReflectionHelpers.getField(BT, "serverSocket");
			ends(shadowOf(server).deviceConnected(peer));
			connected();
			assertArrayEquals(ones, BT.ackCounters);
			send(message(9, 2, new int[] { 1 }, new byte[0]), message(9, 2, new int[] { 1 }, new byte[0]));
			assertEquals(3, BT.ackCounters[9]);
			assertEquals(1, BT.readNumber((short) 6, (short) 2, 9));
			BT.stop();
		}
	}

	// ------------ the other phone ------------

	/** Starts the program, sets the adapter state and opens the menu's "bluetooth" entry. */
	private void openBluetooth(int adapterState) {
		game = new Game().start();
		scene = game.view.gameScreen;
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(adapterState);
		}
		assertSame(game.view.bluetoothScreen, game.go(520, 280));
		game.ticks(3);
	}

	/** Hosts from the lobby: discoverable request, listening, and the peer connects. */
	private void host() throws Exception {
		game.tap(200, 45);
		ShadowActivity.IntentForResult request = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
		assertEquals(1, request.requestCode);
		shadowOf(game.activity).receiveResult(request.intent, 90, null);
		BluetoothServerSocket server = ReflectionHelpers.getField(BT, "serverSocket");
		assertEquals(BluetoothController.STATE_LISTEN, BT.getState());
		assertTrue(game.shows("Waiting for the other phone..."));
		BluetoothSocket socket = shadowOf(server).deviceConnected(peer);
		connected();
		ends(socket);
		assertTrue(BT.isServer);
		enterMatch();
	}

	/** Joins from the lobby: the peer is found, listed, tapped and connected to. */
	private void join() throws Exception {
		found(peer);
		game.tap(300, 125);
		connected();
		ends(ReflectionHelpers.getField(BT, "socket"));
		assertFalse(BT.isServer);
		enterMatch();
	}

	/** Discovery finds a device, then ends. */
	private void found(BluetoothDevice device) {
		game.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		game.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		game.ticks(1);
	}

	/** Discovery finds devices with these names, one after another. */
	private void found(String... names) {
		for (String name : names) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", (int) name.charAt(0)));
			shadowOf(device).setName(name);
			found(device);
		}
	}

	/** Waits for the link to come up on this phone's accept or connect thread. */
	private void connected() throws Exception {
		for (int i = 0; i < 2000 && BT.getState() != BluetoothController.STATE_CONNECTED; i++) {
			Thread.sleep(1);
		}
		assertEquals(BluetoothController.STATE_CONNECTED, BT.getState());
	}

	/** Keeps the two ends of this phone's socket that the other phone uses. */
	private void ends(BluetoothSocket socket) {
		feed = shadowOf(socket).getInputStreamFeeder();
		sink = shadowOf(socket).getOutputStreamSink();
	}

	/** The lobby sees the link and the Bluetooth match loads. */
	private void enterMatch() throws IOException {
		play(2);
		assertSame(scene, game.loaded());
		assertSame(scene.btAdapter, scene.currentMatch);
	}

	/** Ticks, collecting what this phone sends (its pipe holds only 1024 bytes). */
	private void play(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			game.tick();
			drain();
		}
	}

	private void drain() throws IOException {
		if (sink == null) return;
		byte[] buffer = new byte[1024];
		int count;
		while ((count = sink.available()) > 0) {
			received.write(buffer, 0, sink.read(buffer, 0, Math.min(count, buffer.length)));
		}
		byte[] bytes = received.toByteArray();
		int start = 0;
		while (bytes.length - start >= 6 && bytes.length - start >= number(bytes, start, 4)) {
			int total = number(bytes, start, 4);
			outbox.add(Arrays.copyOfRange(bytes, start, start + total));
			start += total;
		}
		received.reset();
		received.write(bytes, start, bytes.length - start);
	}

	/** The messages of one slot sent so far. */
	private List<byte[]> sent(int slot) throws IOException {
		drain();
		List<byte[]> list = new ArrayList<>();
		for (byte[] m : outbox) {
			if (number(m, 4, 2) == slot) list.add(m);
		}
		return list;
	}

	private static int number(byte[] m, int offset, int size) {
		int value = 0;
		for (int i = 0; i < size; i++) value = (value << 8) | (m[offset + i] & 0xff);
		return value;
	}

	/** A message: header, then numbers of one size (2 or 4 bytes), then raw bytes. */
	private static byte[] message(int slot, int size, int[] numbers, byte[] tail) {
		ByteBuffer b = ByteBuffer.allocate(6 + numbers.length * size + tail.length);
		b.putInt(b.capacity()).putShort((short) slot);
		for (int n : numbers) {
			if (size == 2) b.putShort((short) n);
			else b.putInt(n);
		}
		return b.put(tail).array();
	}

	/** The server's side of the handshake: slot 0 goes out and the peer answers on slot 1. */
	private void handshake() throws Exception {
		play(1);
		assertEquals(1, sent(0).size());
		send(message(1, 2, new int[] { 1, 1, 4 }, "Peer".getBytes()));
		play(1);
		assertTrue(scene.currentMatch.active);
	}

	/**
	 * The ball falls in the remote court and the remote reports the point (slot 4); play goes on
	 * until the next serve.
	 */
	private void pointForThisPhone() throws Exception {
		int before = scene.player1.score;
		send(remoteHit(600, 460, 0, 0), message(4, 2, new int[] { 1 }, new byte[0]));
		play(1);
		for (int i = 0; i < 200 && !scene.gameLogic.ballInPlay; i++) {
			play(1);
		}
		assertEquals(before + 1, scene.player1.score);
	}

	/** A hit of the remote blob (slot 3), with the ball given in this phone's frame. */
	private byte[] remoteHit(float x, float y, float vx, float vy) {
		return message(3, 4, new int[] { wire(800 - x), wire(y), wire(100 - vx), wire(vy + 100),
				wire(scene.player1.targetX), wire(scene.player1.position.vx), wire(scene.player1.position.vy),
				wire(scene.player1.velocity.vy + 100), wire(800 - scene.player2.targetX),
				wire(800 - scene.player2.position.vx), wire(scene.player2.position.vy),
				wire(scene.player2.velocity.vy + 100) }, new byte[0]);
	}

	private static int wire(float value) {
		return (int) (value * 10000);
	}

	/** Writes messages into this phone's socket and waits until its reader has passed them on. */
	private void send(byte[]... messages) throws Exception {
		int before = Arrays.stream(BT.ackCounters).sum();
		for (byte[] m : messages) feed.write(m);
		feed.flush();
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Arrays.stream(BT.ackCounters).sum() >= before + messages.length) return;
			Thread.sleep(1);
		}
		fail("this phone never read the messages");
	}
}
