/*
 * Runs a two-participant real-time room match. When the room connects, the side whose opponent has
 * the larger participant id becomes the initiator and draws a coin flip. tick sends one
 * PositionPacket carrying the sequence and the flip. An acknowledgement on the initiator, or
 * receipt on the other side, moves the state to READY. Five seconds later finishMatch configures
 * Simulation with the agreed values and a shared start time, and tick then advances it each call.
 * Local inputs are applied to Simulation and sent as ControlPackets tagged with sequence and
 * frame. Matching opponent packets are mirrored and applied to the opponent side.
 */
package com.evvavo.blobbyvolley.conadapters;

import android.os.SystemClock;

import com.evvavo.blobbyvolley.conadapters.multi.ClientConnection;
import com.evvavo.blobbyvolley.conadapters.multi.ConnectionListener;
import com.evvavo.blobbyvolley.conadapters.multi.InputController;
import com.evvavo.blobbyvolley.conadapters.multi.Packet;
import com.evvavo.blobbyvolley.conadapters.multi.PacketConnection;
import com.evvavo.blobbyvolley.conadapters.multi.PacketSink;
import com.evvavo.blobbyvolley.conadapters.multi.data.Constants;
import com.evvavo.blobbyvolley.conadapters.multi.data.Simulation;
import com.evvavo.blobbyvolley.conadapters.multi.data.Side;
import com.evvavo.blobbyvolley.conadapters.multi.packets.ControlPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.JoinPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.PositionPacket;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;
import java.util.Random;

/**
 * Starts a two-participant room match with a handshake (a PositionPacket carrying the sequence and
 * coin flip), then exchanges per-frame inputs through Simulation.
 */
public class MultiplayerMatchController implements PacketSink, Simulation.Listener, ConnectionListener, InputController.InputCallback {

    public boolean isReady = false;

    private enum SyncState {

        WAITING, SENT, READY, FINISHED
    }

    /**
     * readyTime is read only while the state is READY, where it is always set just before.
     */
    private long readyTime = -5000;
    private PacketConnection transport;
    private Random random;
    /**
     * coinFlip stays false on the non-initiator until the handshake delivers the initiator's
     * value.
     */
    private boolean isInitiator = false;
    private boolean coinFlip = false;
    private Room room = null;
    private Participant opponent;
    private Participant localParticipant;
    private MultiplayerScene gameContext;
    private Simulation syncStore;
    private long lastSyncTime;
    private SyncState state = SyncState.WAITING;
    /**
     * Incremented by the initiator's handshake and copied by the receiver, so both sides tag
     * ControlPackets with the same value. Packets carrying any other sequence are dropped.
     */
    private int sequence = 0;
    private long lastPingTime = 0;

    public MultiplayerMatchController(MultiplayerScene gameScene) {
        gameContext = gameScene;
        transport = new ClientConnection(this);
        transport.setListener(this);
        random = new Random();
        syncStore = new Simulation(gameScene.player, gameScene.opponent,
                gameScene.ball, 900);
        syncStore.setListener(this);
    }

    /**
     * Variant 9 is the one MainActivity.startQuickMatch gives a ranked room.
     */
    public boolean isRankedMatch() {
        return room != null && room.getVariant() == 9;
    }

    public void onRoomConnected(Room newRoom, MultiplayerScene gameScene) {
        transport.clear();
        gameContext.player.score = 0;
        gameContext.opponent.score = 0;
        room = newRoom;
        List<Participant> list = newRoom.getParticipants();
        String local = newRoom.getParticipantId(Games.Players.getCurrentPlayerId(gameScene.app.activity.getApiClient()));
        for (Participant participant : list) {
            if (!participant.getParticipantId().equals(local)) {
                // the participant with the smaller id draws the coin flip
                isInitiator = participant.getParticipantId().compareTo(local) > 0;
                opponent = participant;
                gameContext.opponent.name = opponent.getDisplayName();
            } else {
                localParticipant = participant;
                gameContext.player.name = localParticipant.getDisplayName();
            }
        }
        // Only the initiator draws. Both sides configure Simulation now with their current values
        // and configure it again in finishMatch.
        if (isInitiator) {
            coinFlip = random.nextBoolean();
        }

        syncStore.setServing(isInitiator);
        syncStore.setHosting(coinFlip);
        sequence = 0;
        syncStore.resetFrames();
        syncStore.startFrame(sequence);
        state = SyncState.WAITING;
    }

    public void tick() {
        transport.checkTimeouts();
        long now = SystemClock.uptimeMillis();
        // A JoinPacket goes out at most once every 2000 ms; its expiry reports a connection error.
        if (now - lastPingTime > 2000) {
            lastPingTime = now;
            sendPing();
        }
        if (state != SyncState.FINISHED) {
            // sendHandshake moves the state to SENT, so the handshake is queued once. Resending is
            // left to the packet connection, up to a retry limit of 7.
            if (state == SyncState.WAITING && isInitiator) {
                sendHandshake();
            }
            // Both sides wait 5000 ms after reaching READY before finishMatch, so the simulation
            // does not advance before then.
            if (state == SyncState.READY && now - readyTime > 5000) {
                finishMatch();
            }
            return;
        }
        // advance runs only after FINISHED, under this object's lock.
        synchronized (this) {
            syncStore.advance();
        }
    }

    private void sendHandshake() {
        sequence++;
        PositionPacket handshake = new PositionPacket(sequence, coinFlip);
        handshake.setRetryLimit(7);
        state = SyncState.SENT;
        transport.send(handshake);
    }

    private void onHandshakeReceived(PositionPacket handshake) {
        if (state != SyncState.FINISHED) {
            lastSyncTime = SystemClock.uptimeMillis();
            // The receiver takes the time of receipt as its start time.
            sequence = handshake.getSequence();
            coinFlip = handshake.getCoinFlip();
            state = SyncState.READY;
            readyTime = SystemClock.uptimeMillis();
        }
    }

    private void sendPing() {
        JoinPacket join = new JoinPacket();
        transport.send(join);
    }

    public boolean isSyncing() {
        // Syncing lasts until FINISHED and then for the first 180 simulation frames.
        if (state != SyncState.FINISHED || syncStore.elapsedFrames() < 180) {
            return true;
        }
        return false;
    }

    public void onMessage(RealTimeMessage message) {
        transport.receive(message.getMessageData());
    }

    private void finishMatch() {
        syncStore.setServing(isInitiator);
        syncStore.setHosting(coinFlip);
        syncStore.setStartTime(lastSyncTime);
        syncStore.startFrame(sequence);
        state = SyncState.FINISHED;
    }

    @Override
    public void onPacket(byte[] bytes) {
        Games.RealTimeMultiplayer.sendUnreliableMessage(gameContext.app.activity.getApiClient(), bytes,
                room.getRoomId(), opponent.getParticipantId());
    }

    @Override
    public void onPacketReceived(Packet packet) {
        if (packet.getType() == Packet.POSITION) {
            onHandshakeReceived((PositionPacket) packet);
        } else if (packet.getType() == Packet.CONTROL) {
            onOpponentInput((ControlPacket) packet);
        }
    }

    private void onOpponentInput(ControlPacket ctrl) {
        // Inputs from any other handshake sequence are ignored.
        if (ctrl.getSequence() == sequence) {
            syncStore.applyInput(ctrl.getFrame(), Side.OPPONENT, Constants.mirrorX(ctrl.getX(),
                    0, gameContext.opponent.playerIndex), ctrl.isSliding(), ctrl.isJumping());
        }
    }

    @Override
    public void onPacketAcknowledged(Packet packet) {
        if (packet.getType() == Packet.POSITION && state != SyncState.FINISHED) {
            state = SyncState.READY;
            readyTime = SystemClock.uptimeMillis();
            // The initiator backdates its start time by the measured latency, so it lines up with
            // the receiver's receipt time.
            lastSyncTime = SystemClock.uptimeMillis() - transport.getLatency();
        }
    }

    @Override
    public void onPacketExpired(Packet packet) {
        // Expiry of a position, control or join packet reports the same error code 2.
        if (packet.getType() == Packet.POSITION) {
            gameContext.onConnectionError(2);
        } else if (packet.getType() == Packet.CONTROL || packet.getType() == Packet.JOIN) {
            gameContext.onConnectionError(2);
        }
    }

    public long getLatency() {
        return transport.getLatency();
    }

    @Override
    public void onInput(float x, boolean sliding, boolean jumping) {
        int frame = syncStore.elapsedFrames();
        // Input is dropped until Simulation has counted at least one frame.
        if (frame == 0) {
            return;
        }
        long localX = Constants.offsetForSide(Constants.toFixed(x), gameContext.player.playerIndex);
        syncStore.applyInput(frame, Side.PLAYER, localX, sliding,
                jumping);
        // The local copy is offset for this player's index, while the sent copy is mirrored so
        // that the receiver's Constants.mirrorX can map it onto its own opponent side.
        long sentX = Constants.mirrorHalfX(Constants.toFixed(x), gameContext.player.playerIndex, 0);
        ControlPacket packet = new ControlPacket(sequence, frame, sentX, sliding, jumping);
        transport.send(packet);
    }

    @Override
    public void onBallTouch() {
        gameContext.app.soundManager.playSound(1);
    }

    @Override
    public void onRoundEnd() {
        gameContext.app.soundManager.playSound(0);
    }

    @Override
    public float getPosition() {
        return gameContext.player.position.vx;
    }
}
