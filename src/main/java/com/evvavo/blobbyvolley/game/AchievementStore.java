/*
 * Holds the game's achievement progress as public fields of an enum singleton and moves it to and
 * from one private SharedPreferences file named BlobbyVolleyballAchievements. Callers change the
 * fields directly, call load with a Context to fill them, and call save to write them back;
 * nothing is persisted between those calls. Each field maps to one preference key, and load and
 * save must use the identical key string for it, because a key spelled differently in either
 * method reads back only as its default.
 */
package com.evvavo.blobbyvolley.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists achievement counters and flags into SharedPreferences.
 * Enum singleton - accessed globally via AchievementStore.INSTANCE.
 */
public enum AchievementStore {
    /**
     * The only constant, so every caller in the process reads and changes the same set of fields.
     */
    INSTANCE;

    public int wins;
    public int faults;

    public int jumpOverBall;

    public boolean jumperUnlocked=false;

    public int botEasyWins;
    public int botPerfectEasy;
    public boolean botEasyWon;
    public boolean botEasyPerfectWon;
    public int botMediumWins;
    public int botPerfectMedium;
    public boolean botMediumWon;
    public boolean botMediumPerfectWon;
    public int botHardWins;
    public int botPerfectHard;
    public boolean botHardWon;
    public boolean botHardPerfectWon;
    /**
     * Derived rather than stored: load sets it to the sum of the three bot win counters, and save
     * writes no key for it, so it is only as current as the last load unless callers update it
     * themselves.
     */
    public int botWinsTotal;
    public int multiplayerWins;
    public int multiplayerGames;
    public int multiplayerPerfect;
    public boolean mirrorOnFire;
    public boolean mirrorJuggler;

    public int mirrorTouches;
    public int angryTouches;

    public int mirrorGames;
    public boolean masterMirrorMode;
    public boolean mirrorAddict;

    public int angryGames;
    public boolean masterAngryMode;
    public boolean angryAddict;

    /** Local unlocks of the six achievements, replayed by MainActivity on the next sign-in. */
    public boolean firstAchievementUnlocked;
    public boolean secondAchievementUnlocked;
    public boolean thirdAchievementUnlocked;
    public boolean fourthAchievementUnlocked;
    public boolean fifthAchievementUnlocked;
    /**
     * Kept as a number rather than a flag, under its own key, and read as 0 when the key is
     * absent.
     */
    public int sixthAchievementState;

    /** Load all counters from shared preferences. */
    public void load(Context context) {
        // Missing keys fall back to the defaults given here, so on a first launch every counter is
        // 0 and every flag false.
        SharedPreferences prefs = context.getSharedPreferences("BlobbyVolleyballAchievements", Context.MODE_PRIVATE);
        wins = prefs.getInt("Wins", 0);
        // The key is spelled "Fauls"; save uses the same spelling, and values already stored are
        // found only under it.
        faults = prefs.getInt("Fauls", 0);
        jumpOverBall = prefs.getInt("JumpOverBall",0);

        mirrorGames = prefs.getInt("MirrorGames",0);
        angryGames = prefs.getInt("AngryGames",0);
        mirrorTouches = prefs.getInt("MirrorTouches",0);
        angryTouches = prefs.getInt("AngryTouches",0);
        masterMirrorMode = prefs.getBoolean("MasterMirrorMode",false);
        mirrorAddict = prefs.getBoolean("MirrorAddict",false);
        masterAngryMode = prefs.getBoolean("MasterAngryMode",false);
        angryAddict = prefs.getBoolean("AngryAddict",false);
        mirrorOnFire = prefs.getBoolean("MirrorOnFire",false);
        mirrorJuggler = prefs.getBoolean("MirrorJuggler",false);

        jumperUnlocked = prefs.getBoolean("JumperBoolean",false);

        // Each difficulty has a win count, a perfect-game count and two flags, stored under
        // parallel key names for easy, medium and hard.
        botEasyWins = prefs.getInt("BotEasyWins",0);
        botPerfectEasy = prefs.getInt("BotPerfectEasy",0);
        botEasyWon = prefs.getBoolean("BotEasyWinsBoolean",false);
        botEasyPerfectWon = prefs.getBoolean("BotEasyPerfectWinsBoolean",false);

        botMediumWins = prefs.getInt("BotMediumWins",0);
        botPerfectMedium = prefs.getInt("BotPerfectMedium",0);
        botMediumWon = prefs.getBoolean("BotMediumWinsBoolean",false);
        botMediumPerfectWon = prefs.getBoolean("BotMediumPerfectWinsBoolean",false);

        botHardWins = prefs.getInt("BotHardWins",0);
        botPerfectHard = prefs.getInt("BotPerfectHard",0);
        botHardWon = prefs.getBoolean("BotHardWinsBoolean",false);
        botHardPerfectWon = prefs.getBoolean("BotHardPerfectWinsBoolean",false);
        // Example: 4 easy, 2 medium and 1 hard win load as botWinsTotal 7.
        botWinsTotal=botEasyWins+botMediumWins+botHardWins;

        multiplayerGames = prefs.getInt("MultiplayerGames",0);
        multiplayerWins = prefs.getInt("MultiplayerWins",0);
        multiplayerPerfect = prefs.getInt("MultiplayerPerfect",0);

        firstAchievementUnlocked = prefs.getBoolean("FirstAchievementUnlocked",false);
        secondAchievementUnlocked = prefs.getBoolean("SecondAchievementUnlocked",false);
        thirdAchievementUnlocked = prefs.getBoolean("ThirdAchievementUnlocked",false);
        fourthAchievementUnlocked = prefs.getBoolean("FourthAchievementUnlocked",false);
        fifthAchievementUnlocked = prefs.getBoolean("FifthAchievementUnlocked",false);
        sixthAchievementState = prefs.getInt("SixthAchievementState",0);
    }

    /** Persist all counters immediately. */
    public void save(Context context) {
        // All fields but botWinsTotal are staged on this single editor, so the whole set goes out
        // in one commit.
        SharedPreferences.Editor editor = context.getSharedPreferences("BlobbyVolleyballAchievements", Context.MODE_PRIVATE).edit();

        editor.putInt("Wins", wins);
        editor.putInt("Fauls", faults);
        editor.putInt("JumpOverBall",jumpOverBall);

        editor.putInt("MirrorGames",mirrorGames);
        editor.putInt("AngryGames",angryGames);
        editor.putInt("MirrorTouches",mirrorTouches);
        editor.putInt("AngryTouches",angryTouches);
        editor.putBoolean("MasterMirrorMode",masterMirrorMode);
        editor.putBoolean("MirrorAddict",mirrorAddict);
        editor.putBoolean("MasterAngryMode",masterAngryMode);
        editor.putBoolean("AngryAddict",angryAddict);
        editor.putBoolean("MirrorOnFire",mirrorOnFire);
        editor.putBoolean("MirrorJuggler",mirrorJuggler);

        editor.putBoolean("JumperBoolean",jumperUnlocked);

        editor.putInt("BotEasyWins",botEasyWins);
        editor.putInt("BotPerfectEasy",botPerfectEasy);
        editor.putBoolean("BotEasyWinsBoolean",botEasyWon);
        editor.putBoolean("BotEasyPerfectWinsBoolean",botEasyPerfectWon);

        editor.putInt("BotMediumWins",botMediumWins);
        editor.putInt("BotPerfectMedium",botPerfectMedium);
        editor.putBoolean("BotMediumWinsBoolean",botMediumWon);
        editor.putBoolean("BotMediumPerfectWinsBoolean",botMediumPerfectWon);

        editor.putInt("BotHardWins",botHardWins);
        editor.putInt("BotPerfectHard",botPerfectHard);
        editor.putBoolean("BotHardWinsBoolean",botHardWon);
        editor.putBoolean("BotHardPerfectWinsBoolean",botHardPerfectWon);

        editor.putInt("MultiplayerGames",multiplayerGames);
        editor.putInt("MultiplayerWins",multiplayerWins);
        editor.putInt("MultiplayerPerfect",multiplayerPerfect);

        editor.putBoolean("FirstAchievementUnlocked",firstAchievementUnlocked);
        editor.putBoolean("SecondAchievementUnlocked",secondAchievementUnlocked);
        editor.putBoolean("ThirdAchievementUnlocked",thirdAchievementUnlocked);
        editor.putBoolean("FourthAchievementUnlocked",fourthAchievementUnlocked);
        editor.putBoolean("FifthAchievementUnlocked",fifthAchievementUnlocked);
        editor.putInt("SixthAchievementState",sixthAchievementState);
        // commit writes synchronously on the calling thread and blocks until the file is written;
        // its boolean result is discarded.
        editor.commit();
    }
}
