/*
 * Wraps one Android MediaPlayer for a sound read from the app's assets. SetAbsPath loads the
 * source and registers this object as prepared and completion listener; Play only prepares the
 * player, and onPrepared rewinds and starts it. Sound off is handled by muting to volume zero,
 * checked in both Play and onPrepared, instead of skipping playback. Release frees the player and
 * marks the wrapper with index -1.
 */
package com.melsator.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.redrocketgames.olympus.AndroidApplication;

import java.io.IOException;

/** 
 * 高级Media接口封装 
 */  
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Shared by every instance: each constructor increments it and keeps the new value, so the
	 * first wrapper gets index 1 and the second index 2.
	 */
	private static int msUniIndexBase = 0;
	private MediaPlayer mMediaPlayer;
	private String mMediaPath;
	private int mUniIndex;
	
	/**
     * 构造
     */
	public MediaPlayerWrapper() 
	{
		mUniIndex = 0;
		mMediaPlayer = new MediaPlayer();
		msUniIndexBase++;
		mUniIndex = msUniIndexBase;
		
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() 
		{			
			@Override
			public void onSeekComplete(MediaPlayer mp) 
			{				
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		try 
		{
			// After stop the player needs prepare again before it can start, which Play does
			// because isPlaying is then false.
			mp.stop();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		if (mp == mMediaPlayer)
		{
			if (! MediaPlayerManager.bSoundOn){
				pause();
			}else{
				resume();
			}
			
			try 
			{
				mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
			} catch (IllegalStateException e) {
			}
		}
	}
	
	public final int GetUniIndex()
	{
		return mUniIndex;
	}
	
	public final String GetMediaPath()
	{
		return mMediaPath;
	}
	
	public void SetAbsPath(String absPath)
	{
		Context context = AndroidApplication.GetContext();
		AssetManager am = context.getAssets();
		try 
		{
			// openFd takes paths relative to the assets root, so "assets/sfx/hit.ogg" becomes
			// "sfx/hit.ogg"; every occurrence of the prefix is removed, and the stripped form is
			// what mMediaPath keeps.
			absPath = absPath.replace("assets/", "");
			
			AssetFileDescriptor afd =  am.openFd(absPath);
			// The asset descriptor points into the packaged file, so the start offset and declared
			// length select just this asset.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getDeclaredLength());
			
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);	
			mMediaPlayer.setLooping(false);
			afd.close();
		} catch (IOException e) {
		}
		
		mMediaPath = absPath;
	}
	
    public void Play()
    {
		if (! MediaPlayerManager.bSoundOn){
			pause();
		}else{
			resume();
		}
	
		try 
		{
			if (! mMediaPlayer.isPlaying())
			{
				mMediaPlayer.prepare();
			}
		} catch (IOException | IllegalStateException e){
		}
    }
	
    public void Stop()
    {
    	try 
    	{
	    	if (mMediaPlayer.isPlaying())
	    	{
	    		mMediaPlayer.stop();	    		
	    	}
    	} catch (IllegalStateException e){
		}
    }
    
    public void pause()
    {
    	// Mutes rather than pausing, so playback keeps running silently; resume restores full
    	// volume.
    	mMediaPlayer.setVolume(0.0f, 0.0f);
    }
    
    public void resume()
    {
    	mMediaPlayer.setVolume(1.0f, 1.0f);
    }
    
    public void SetVolume(float fVolume)
    {
    	mMediaPlayer.setVolume(fVolume, fVolume);
    }

    public void SetLooping(boolean bIsLoop)
    {
    	mMediaPlayer.setLooping(bIsLoop);
    }
    
    public void Release()
    {
        mMediaPlayer.release();
		mUniIndex = -1;
    }
}
