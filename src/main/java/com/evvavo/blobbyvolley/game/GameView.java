/*
 * Hosts the game on an OpenGL surface and manages a fixed-size stack of scenes, with the menu at
 * the bottom and the top scene receiving pause, resume and back events. Scene changes are
 * requested by storing a pending scene and a pending action code on the game loop, 1 for a push
 * and -1 for a pop, so the change itself is left to the loop. Popping the last scene stops the
 * loop and finishes the activity. Touch and key input go to their controllers. Real-time room
 * callbacks go to the multiplayer scene or the activity, and the multiplayer scene is left when
 * the opponent drops during an unfinished game.
 */
package com.evvavo.blobbyvolley.game;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evvavo.blobbyvolley.BannerAdManager;
import com.evvavo.blobbyvolley.GameMode;
import com.evvavo.blobbyvolley.MainActivity;
import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.AltFont;
import com.evvavo.blobbyvolley.font.BaseFont;
import com.evvavo.blobbyvolley.font.StandardFont;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.render.MatchScreen;
import com.evvavo.blobbyvolley.render.MenuScene;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.render.OptionsScene;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.render.SinglePlayerScene;
import com.evvavo.blobbyvolley.render.SinglePlayerScene2;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

/**
 * GameView implements the GLSurfaceView interface for the given application
 */
public class GameView extends GLSurfaceView implements SurfaceHolder.Callback,
        RealTimeMessageReceivedListener, RoomStatusUpdateListener,
        RoomUpdateListener {

    /**
     * Scene that pushScreen puts on top; it is set by setPendingScreen.
     */
    public Scene pendingScreen;
    /**
     * Value passed to onPush of each scene that pushScreen stacks.
     */
    int screenIndex;
    
    /** Context of activity */
    public Context context;
    
    /** Main activity */
    public MainActivity activity;
       
    /** Handle to bluetooth adapter */
    public BluetoothAdapter bluetoothAdapter;   
    
    /** Index of current screen on the stack */
    private int screenDepth;
    
    /** Stack with scenes */
    private Scene[] screenStack;
    
    /** Touch controller */
    public TouchController touchHandler;
    
    public KeyStates keyHandler;
    public GameLoop gameThread;
    /**
     * Two fonts, each wrapped by its own TextManager below.
     */
    public BaseFont leftSprite;
    public BaseFont rightSprite;
    public TextManager leftDrawer;
    public TextManager rightDrawer;
    public SoundManager soundManager = null;
    public DensityRenderer renderer = null;
    public MenuScene menuScreen;
    public GameScene gameScreen;
    public SinglePlayerScene2 singlePlayerScreen;
    public OptionsScene optionsScreen;
    public MatchScreen bluetoothScreen;
    public SinglePlayerScene onlineScreen;
    public MultiplayerScene multiplayerScreen;

    /**
     * Builds controllers, fonts and scenes, puts the menu at depth 0, installs the renderer, and
     * starts the game loop last, once everything it is built from exists.
     */
    public GameView(Context context, BluetoothAdapter bluetoothAdapter) {
        super(context);
        this.context = context;
        this.activity = (MainActivity) context;
        this.bluetoothAdapter = bluetoothAdapter;
        screenDepth = 0;
        // Room for five scenes, so the depth runs from 0 to 4. pushScreen does no bound check, so
        // stacking a sixth scene throws ArrayIndexOutOfBoundsException.
        screenStack = new Scene[5];

        // Scale from the 800 by 600 game space to the view's size as it reads at construction
        // time.
        Settings2.INSTANCE.scaleX = (float) getWidth() / 800f;
        Settings2.INSTANCE.scaleY = (float) getHeight() / 600f;

        // create controllers
        touchHandler = new TouchController(this);
        keyHandler = new KeyStates(this);
        soundManager = new SoundManager(this, context);
        gameThread = new GameLoop(this);
        this.leftSprite = new StandardFont(this, (short) 2, 48);
        this.rightSprite = new AltFont(this, (short) 2, 48);
        this.leftDrawer = new TextManager(this, leftSprite);
        this.rightDrawer = new TextManager(this, rightSprite);

        Runtime.getRuntime().gc();

        // create screens
        menuScreen = new MenuScene(this);
        gameScreen = new GameScene(this);
        singlePlayerScreen = new SinglePlayerScene2(this);
        optionsScreen = new OptionsScene(this);
        bluetoothScreen = new MatchScreen(this);
        onlineScreen = new SinglePlayerScene(this);
        multiplayerScreen = new MultiplayerScene(this);

        
        // The menu is the bottom scene. Popping it makes the depth -1, which popScreen treats as
        // the exit.
        screenStack[screenDepth] = menuScreen;
        screenStack[screenDepth].onPush(0);
                
        renderer = new DensityRenderer(this, context);
        this.setRenderer(renderer); 

        // setRenderMode may only be called after setRenderer. In RENDERMODE_WHEN_DIRTY a frame is
        // drawn only when a render is requested, not continuously.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);

        gameThread.start();
        requestFocus();
        setFocusableInTouchMode(true);

    }

    /**
     * onPause of GLSurfaceView does not take surfaceReferences into account
     */
    @Override
    public void onPause() {
        // notify of stop event
        if (screenDepth >= 0) {
            // The top scene is told first, before the loop is paused and before super.onPause
            // pauses the GL surface.
            screenStack[screenDepth].onPause();
        }

        // pause thread
        gameThread.paused = true;
        TexManager.INSTANCE.beginLoading();

        super.onPause();
    }

    /** Surface back */
    @Override
    public void onResume() {
        // The left text manager is cleared and the loop unpaused before the surface resumes. The
        // top scene is notified through onHide, not onEnter.
        leftDrawer.clearAll();
        gameThread.paused = false;
        if (screenDepth >= 0) {
            screenStack[screenDepth].onHide();
        }
        super.onResume();
    }

    /** Release all resources */
    public void release() {
        // Both flags are cleared, so the loop is neither running nor held paused.
        gameThread.running = false;
        gameThread.paused = false;

        menuScreen.onStop();
        gameScreen.onStop();
        optionsScreen.onStop();
        singlePlayerScreen.onStop();

        onlineScreen.onStop();
        multiplayerScreen.onStop();
        soundManager.release();
        leftDrawer.release();

        // After this, activity, context and gameThread are null. handleBack, setPendingScreen,
        // popScreen and the room callbacks must not run on this view again.
        this.activity = null;
        this.context = null;
        this.gameThread = null;
    }

    /** Translate android touch event to our own */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchHandler.onTouchEvent(event);

        // Every touch event is consumed, whatever the controller did with it.
        return true;
    }

    /** Pop back stack or exit */
    public boolean handleBack() {
        // The top scene decides whether Back is its to handle. If it is, the pop is left to the
        // game loop instead of being done on the calling thread. The method returns false in every
        // case.
        boolean handled = screenStack[screenDepth].onBackPressed();
        if (handled) {
            // let the game loop pop the current screen
            gameThread.pendingAction = -1;
        }
        return false;
    }

    /** Set screen to use in next swap */
    public void setPendingScreen(Scene state) {
        pendingScreen = state;
        // A second call before the loop acts replaces the pending scene, and only the last one is
        // pushed.
        gameThread.pendingAction = 1;
    }

    /** Make pending screen current */
    public void pushScreen() {
        // The outgoing scene gets onLeave but stays on the stack below the new one, so popScreen
        // can return to it with onEnter.
        screenStack[screenDepth].onLeave();
        screenDepth += 1;
        screenStack[screenDepth] = pendingScreen;
        pendingScreen.onPush(screenIndex);
        touchHandler.reset();
        touchHandler.nextSlot();

    }

    /** Remove current screen from top of stack and go to previous */
    public void popScreen() {
        // On an empty stack (depth -1) nothing happens.
        if (screenDepth >= 0) {
            // if scene setup admob
            if (screenStack[screenDepth] == gameScreen || screenStack[screenDepth] == multiplayerScreen) {
                // Leaving the game or multiplayer scene asks the activity to show its banner ad
                // once it has loaded.
                activity.bannerAds.showWhenLoaded();
            }
            
            screenStack[screenDepth].onLeave();
            screenStack[screenDepth].onDestroy();
            // The slot is nulled so the stack keeps no reference to the destroyed scene.
            screenStack[screenDepth] = null;
            screenDepth -= 1;

            // let scene know we are on the move again and no longer paused
            if (screenDepth < 0) {
                // Popping the bottom scene ends the app: the loop is stopped and the activity
                // finishes.
                this.gameThread.setRunning(false);
                activity.finish();
            } else {
                screenStack[screenDepth].onEnter();
            }
        }
    }

    /** Get current screen */
    public Scene currentScreen() {
        // Null once the stack is empty.
        return screenDepth >= 0 ? screenStack[screenDepth] : null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass result is ignored, and the key handler's answer is returned instead.
        super.onKeyDown(keyCode, event);

        // Key handling locks this view, so it cannot interleave with other code that synchronizes
        // on the view.
        synchronized (this) {
            return keyHandler.onKeyDown(keyCode);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);

        synchronized (this) {
            return (keyHandler.onKeyUp(keyCode));
        }
    }
    
    public BannerAdManager getAdmobControl() {
        return activity.bannerAds;
    }
    
    public boolean isSignedIn() {
        return activity.isSignedIn();
    }
    
    /** Call when sign in clicked */
    public void signIn() {
        activity.startSignIn();
    }
    
    /** Call when sign out clicked */
    public void signOut() {
        activity.signOut();
    }
    
    /** Offer achievement */
    public void showMessage(String message) {
        // The string is handed to the activity as an achievement to unlock.
        activity.unlockAchievement(message);
    }

    @Override
    public void onConnectedToRoom(Room room) {
        // The scene receives the room before its push is requested, and the room id is stored on
        // the activity.
        multiplayerScreen.onRoomJoined(room);
        activity.setRoomId(room.getRoomId());
        setPendingScreen(multiplayerScreen);
        GameMode.MULTIPLAYER.logChoice();
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // Losing the room connection pops the multiplayer scene only when it is on top and its
        // game is still running.
        checkOpponentLeft();
    }

    /**
     * Leave the multiplayer screen while its game is not over
     */
    private void checkOpponentLeft() {

        // The scene is popped only when the multiplayer scene is on top and its game is
        // unfinished. A finished game stays on screen. The game loop pops it, as for Back.
        if (currentScreen() == multiplayerScreen && multiplayerScreen != null) {
            if (!multiplayerScreen.isGameOver()) {
                gameThread.pendingAction = -1;
            }
        }

    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
        checkOpponentLeft();
    }

    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        // A declined invitation hides the progress indicator and tells the user with a toast.
        activity.hideProgress();
        activity.showToast("Player declined invitation");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {
    }

    @Override
    public void onPeerJoined(Room room, List<String> list) {
    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {
        logEvent("onPeerLeft " + room + ", " + list);
        checkOpponentLeft();
        // Here the room is left after the scene check. onPeersDisconnected does the same in the other order and also
        // shows a toast.
        activity.leaveRoom();
    }

    @Override
    public void onPeersConnected(Room room, List<String> list) {
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {
        // Leaves the room first, then checks the scene, then shows the localized opponent-left
        // toast.
        activity.leaveRoom();
        checkOpponentLeft();
        activity.showToast(activity.getString(R.string.opponent_left));
    }

    @Override
    public void onRoomConnecting(Room room) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // Every real-time message goes to the multiplayer scene, whichever scene is on top.
        multiplayerScreen.onMessage(message);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // Leaving the room ends an unfinished multiplayer game in the same way as a disconnect.
        checkOpponentLeft();
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
      activity.hideProgress();
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
      // The activity decides what to show from the creation status code.
      activity.showWaitingRoom(statusCode, room);
    }

    private void logEvent(String text) {
        // Debug log under the tag Surface, with each line prefixed by [GAME].
        Log.d("Surface", "[GAME] " + text);
    }

}
