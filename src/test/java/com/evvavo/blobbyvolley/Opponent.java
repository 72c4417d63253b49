package com.evvavo.blobbyvolley;

import android.os.SystemClock;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;
import com.evvavo.blobbyvolley.conadapters.multi.PingPacket;
import com.evvavo.blobbyvolley.conadapters.multi.data.Constants;
import com.evvavo.blobbyvolley.conadapters.multi.packets.ControlPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.PositionPacket;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the other participant of an online room through the Play Games stand-in: it acks each
 * packet the app sends with a PingPacket, as the app's PacketConnection expects, and sends its own.
 */
class Opponent {
	final Game game;
	final GoogleApiClient client;
	final Room room;
	/** Types of the packets the app sent, pings left out. */
	final List<Integer> sent = new ArrayList<>();
	/** Tokens the app acked. */
	final List<Integer> acked = new ArrayList<>();
	/** The app's handshake, when the app is the initiator. */
	PositionPacket position;
	private int sequence;
	private long syncAt;
	private int token;

	Opponent(Game game, Room room) {
		this.game = game;
		this.client = game.activity.getApiClient();
		this.room = room;
	}

	/** Delivers a packet to the app; returns its token. */
	int send(Packet packet) {
		Games.RealTimeMultiplayer.deliver(client, room.getRoomId(), packet.encode(++token));
		return token;
	}

	/** The handshake from this side, as the initiator. */
	void agree(int sequence, boolean coin) {
		this.sequence = sequence;
		syncAt = SystemClock.uptimeMillis();
		send(new PositionPacket(sequence, coin));
	}

	/** Moves this side's blob to x as the app draws it, jumping or not, on the frame now played. */
	int input(float x, boolean jump) {
		int frame = (int) ((SystemClock.uptimeMillis() - syncAt) / 16.666666f);
		return send(new ControlPacket(sequence, frame, Constants.toFixed(800f - x), true, jump));
	}

	/** Clock time passes in engine ticks, this side answering after each. */
	void play(long ms) {
		for (long t = 0; t < ms; t += 20) {
			game.time(20);
			List<RealTimeMessage> messages;
			synchronized (room.outbox()) {
				messages = new ArrayList<>(room.outbox());
				room.outbox().clear();
			}
			for (RealTimeMessage message : messages) {
				byte[] data = message.getMessageData();
				int type = Packet.readIntAt(data, 4);
				if (type == Packet.PING) {
					acked.add(new PingPacket(data).getPing());
					continue;
				}
				sent.add(type);
				if (type == Packet.POSITION) {
					position = new PositionPacket(data);
					sequence = position.getSequence();
					syncAt = SystemClock.uptimeMillis();
				}
				Games.RealTimeMultiplayer.deliver(client, room.getRoomId(), new PingPacket(Packet.readIntAt(data, 8)).encode(0));
			}
		}
	}
}
