package com.syranor.EngineV4s.utils;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import com.syranor.EngineV4s.GaApp;

import java.io.File;
import java.io.IOException;

/**
 * The engine's sounds. The engine binds a sound file to a numbered type, then plays, stops and
 * sets the volume by type. Music (subType SUBTYPE_MUSIC) streams through a MediaPlayer of its
 * own; every other subType is an effect loaded into the shared SoundPool.
 */
public class GaSoundManager
{
	private static final String TAG = "GaSoundManager";

	public static final int SUBTYPE_MUSIC = 0;

	private static GaSoundManager sInstance = null;

	private static class Sound
	{
		String path;
		MediaPlayer player;	// music
		int soundId;		// effect
		int streamId;
		boolean paused;
	}

	private final SparseArray<Sound> mSounds = new SparseArray<Sound>();
	private SoundPool mSoundPool = null;

	public static synchronized GaSoundManager getInstance()
	{
		if (sInstance == null)
			sInstance = new GaSoundManager();
		return sInstance;
	}

	/**
	 * A path that does not start with "/" is taken under the app's files folder, where the engine
	 * keeps its data. With borrow, a type already bound to the same file keeps its sound.
	 * Returns the type, or -1 when the file cannot be loaded.
	 */
	public synchronized int bindSound(String path, int type, int subType, boolean borrow)
	{
		String fullPath = path.startsWith("/") ? path : GaApp._myActivity.getFilesDir() + File.separator + path;

		Sound old = mSounds.get(type);
		if (old != null)
		{
			if (borrow && old.path.equals(fullPath))
				return type;
			release(type, old);
		}

		Sound sound = new Sound();
		sound.path = fullPath;
		if (subType == SUBTYPE_MUSIC)
		{
			sound.player = new MediaPlayer();
			try
			{
				sound.player.setDataSource(fullPath);
				sound.player.prepare();
			}
			catch (IOException | RuntimeException e)
			{
				Log.e(TAG, "bindSound failed: " + fullPath + " " + e);
				sound.player.release();
				return -1;
			}
		}
		else
		{
			if (mSoundPool == null)
				mSoundPool = new SoundPool.Builder().setMaxStreams(8).build();
			sound.soundId = mSoundPool.load(fullPath, 1);
			if (sound.soundId == 0)
				return -1;
		}

		mSounds.put(type, sound);
		return type;
	}

	public synchronized void play(int type, float volume, boolean loop)
	{
		Sound sound = mSounds.get(type);
		if (sound == null)
			return;

		sound.paused = false;
		if (sound.player != null)
		{
			sound.player.setLooping(loop);
			sound.player.setVolume(volume, volume);
			sound.player.seekTo(0);
			sound.player.start();
		}
		else
		{
			sound.streamId = mSoundPool.play(sound.soundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
		}
	}

	/**
	 * Music is rewound rather than stopped, so it can be played again without preparing.
	 */
	public synchronized void stop(int type)
	{
		Sound sound = mSounds.get(type);
		if (sound == null)
			return;

		sound.paused = false;
		if (sound.player != null)
		{
			if (sound.player.isPlaying())
				sound.player.pause();
			sound.player.seekTo(0);
		}
		else if (sound.streamId != 0)
		{
			mSoundPool.stop(sound.streamId);
			sound.streamId = 0;
		}
	}

	public synchronized void setVolume(int type, float volume)
	{
		Sound sound = mSounds.get(type);
		if (sound == null)
			return;

		if (sound.player != null)
			sound.player.setVolume(volume, volume);
		else if (sound.streamId != 0)
			mSoundPool.setVolume(sound.streamId, volume, volume);
	}

	/**
	 * Pauses what is playing; resume starts again only what pause stopped.
	 */
	public synchronized void pause()
	{
		for (int i = 0; i < mSounds.size(); i++)
		{
			Sound sound = mSounds.valueAt(i);
			if (sound.player != null && sound.player.isPlaying())
			{
				sound.player.pause();
				sound.paused = true;
			}
		}
		if (mSoundPool != null)
			mSoundPool.autoPause();
	}

	public synchronized void resume()
	{
		for (int i = 0; i < mSounds.size(); i++)
		{
			Sound sound = mSounds.valueAt(i);
			if (sound.paused)
			{
				sound.player.start();
				sound.paused = false;
			}
		}
		if (mSoundPool != null)
			mSoundPool.autoResume();
	}

	/**
	 * Frees every effect; music stays bound.
	 */
	public synchronized void releaseFx()
	{
		for (int i = mSounds.size() - 1; i >= 0; i--)
		{
			Sound sound = mSounds.valueAt(i);
			if (sound.player == null)
				release(mSounds.keyAt(i), sound);
		}
	}

	public synchronized void cleanup()
	{
		for (int i = mSounds.size() - 1; i >= 0; i--)
			release(mSounds.keyAt(i), mSounds.valueAt(i));
		if (mSoundPool != null)
		{
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	private void release(int type, Sound sound)
	{
		if (sound.player != null)
		{
			sound.player.release();
		}
		else
		{
			if (sound.streamId != 0)
				mSoundPool.stop(sound.streamId);
			mSoundPool.unload(sound.soundId);
		}
		mSounds.remove(type);
	}
}
