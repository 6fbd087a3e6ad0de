/*
 * Checks the sound manager through GaJNI: ids bound with the music subtype play through
 * MediaPlayer and follow the activity's pause, resume and destroy, while other subtypes play
 * through SoundPool. The manager is a singleton, so each test cleans it up first, and MediaPlayer
 * instances are collected as Robolectric creates them.
 */
package com.syranor.EngineV4s.utils;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's sounds: music through MediaPlayer, effects through SoundPool. */
@RunWith(RobolectricTestRunner.class)
public class GaSoundManagerTest {
    private ActivityController<CrimsonHeart2> controller;
    private final List<MediaPlayer> players = new ArrayList<>();
    private String music;
    private String effect;

    @Before
    public void launch() {
        controller = Engine.launch();
        GaSoundManager.getInstance().cleanup();
        File files = controller.get().getFilesDir();
        music = new File(files, "bgm.ogg").getPath();
        effect = new File(files, "hit.ogg").getPath();
        // Registers a 60-second duration for the music path, because Robolectric's player needs
        // media info for a data source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void release() {
        // Unhooks the listener so that later tests do not add to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /**
     * Reads the private mSoundPool field by reflection and wraps it in its shadow.
     */
    private static ShadowSoundPool pool() throws Exception {
        Field field = GaSoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(GaSoundManager.getInstance()));
    }

    @Test
    public void musicPlaysStopsAndFollowsTheActivity() {
        assertEquals(1, GaJNI.bindSound("bgm.ogg", 1, GaSoundManager.SUBTYPE_MUSIC, false));
        // Binding the same file and id again returns the id without creating a second player.
        assertEquals("borrowed", 1, GaJNI.bindSound("bgm.ogg", 1, GaSoundManager.SUBTYPE_MUSIC, true));
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertEquals("unknown file", -1, GaJNI.bindSound("missing.ogg", 3, GaSoundManager.SUBTYPE_MUSIC, false));

        GaJNI.playSound(1, 0.5f, true);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        GaJNI.setVolume(1, 0.25f);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);

        // Pausing the activity pauses the music, and resuming restarts it.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        GaJNI.stopSound(1);
        assertFalse(player.isPlaying());
        GaJNI.playSound(1, 1f, false);
        assertTrue(player.isPlaying());
        assertFalse(player.isLooping());

        // Destroying the activity releases the player, which leaves it in the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void effectsPlayOnceOrLoopUntilReleased() throws Exception {
        assertEquals(2, GaJNI.bindSound("hit.ogg", 2, 1, false));
        GaJNI.playSound(2, 0.8f, false);
        GaJNI.playSound(2, 0.8f, true);
        List<ShadowSoundPool.Playback> plays = pool().getPathPlaybacks(effect);
        assertEquals(2, plays.size());
        // A SoundPool loop of 0 plays once, and -1 repeats until stopped.
        assertEquals(0, plays.get(0).loop);
        assertEquals(-1, plays.get(1).loop);
        assertEquals(0.8f, plays.get(0).leftVolume, 0f);

        GaJNI.bindSound("bgm.ogg", 1, GaSoundManager.SUBTYPE_MUSIC, false);
        // releaseFx unloads only the effects: id 2 no longer plays, while the music bound to id 1
        // still does.
        GaJNI.releaseFx();
        pool().clearPlayed();
        GaJNI.playSound(2, 1f, false);
        assertFalse(pool().wasPathPlayed(effect));
        GaJNI.playSound(1, 1f, false);
        assertTrue("music stays bound", players.get(0).isPlaying());
    }
}
