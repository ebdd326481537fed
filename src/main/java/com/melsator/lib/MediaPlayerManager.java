/*
 * Keeps a static registry of MediaPlayerWrapper objects and forwards play, stop, volume, looping,
 * pause and release requests to them by the unique index each wrapper reports. AddStreamMusic is
 * the entry point: it returns the existing index for a known path or registers a new wrapper. The
 * shared bSoundOn flag, set by onMute, decides whether onoffMusic may resume playback.
 */
package com.melsator.lib;

import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPlayerManager
{
  /**
   * Every lookup below is a linear scan of this list that compares GetUniIndex.
   */
  private static List<MediaPlayerWrapper> mMediaPlayerWrapperArray = new ArrayList<>();
  public static boolean bSoundOn = true;

  /**
   * The argument is compared with each stored path after assets/ is removed, so assets/music/a.ogg
   * reuses a wrapper whose GetMediaPath is music/a.ogg. A new wrapper still receives the
   * unstripped path.
   */
  public static int AddStreamMusic(String path) {
    Log.e("MediaPlayerManager", "AddStreamMusic:" + path);
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (path.replace("assets/", "").compareTo(mpw.GetMediaPath()) == 0) {
        return mpw.GetUniIndex();
      }
    }
    MediaPlayerWrapper mediaPlayerWrapper = new MediaPlayerWrapper();
    mediaPlayerWrapper.SetAbsPath(path);
    mMediaPlayerWrapperArray.add(mediaPlayerWrapper);
    return mediaPlayerWrapper.GetUniIndex();
  }

  /**
   * Play stops at the first match, while Stop, SetVolume and SetLooping act on every wrapper with
   * that index.
   */
  public static void Play(int uniIndex) {
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (mpw.GetUniIndex() == uniIndex) {
        mpw.Play();
        break;
      }
    }
  }

  public static void Stop(int uniIndex) {
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (mpw.GetUniIndex() == uniIndex) {
        mpw.Stop();
      }
    }
  }

  public static void StopAllStream() {
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      mpw.Stop();
    }
  }

  /**
   * Any exception is swallowed, so a failed volume change leaves no trace.
   */
  public static void SetVolume(int uniIndex, float fVolume) {
    try {
      for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
        MediaPlayerWrapper mpw = itrator.next();
        if (mpw.GetUniIndex() == uniIndex)
          mpw.SetVolume(fVolume);
      }
    }
    catch (Exception e)
    {
    }
  }

  public static void SetLooping(int uniIndex, boolean bLooping) {
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (mpw.GetUniIndex() == uniIndex)
        mpw.SetLooping(bLooping);
    }
  }

  /**
   * The loop breaks right after removing from the list it is iterating. This keeps the iterator
   * from being advanced over the changed list, which would throw ConcurrentModificationException.
   */
  public static void RemoveMedia(int uniIndex) {
    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (mpw.GetUniIndex() == uniIndex) {
        mpw.Release();
        mMediaPlayerWrapperArray.remove(mpw);
        break;
      }
    }
  }

  public static void ReleaseAllMedia() {
    try {
      for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
        MediaPlayerWrapper mpw = itrator.next();
        mpw.Release();
      }
      // Released wrappers leave the list, so a path registered again gets a new player.
      mMediaPlayerWrapperArray.clear();
    }
    catch (Exception e) {
    }
  }

  /**
   * Passing true pauses every wrapper. Passing false resumes them only while bSoundOn holds, so
   * players muted through onMute stay paused.
   */
  public static void onoffMusic(boolean onoff) {
    try {
      if (onoff) {
        for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
          MediaPlayerWrapper mpw = itrator.next();
          mpw.pause();
        }
      }
      else if (bSoundOn) {
        for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
          MediaPlayerWrapper mpw = itrator.next();
          mpw.resume();
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * uniIndex is only logged. Every wrapper is paused when onMute is nonzero and resumed when it is
   * 0, and bSoundOn records the result for onoffMusic.
   */
  public static void onMute(int uniIndex, int onMute)
  {
    String mute;
    Log.e("MediaPlayerManager", "MediaPlayerManager.onMute()");

    if (onMute == 0)
      mute = "false";
    else {
      mute = "true";
    }
    bSoundOn = onMute == 0;

    Log.e("MediaPlayerManager", "MediaPlayerManager.onMute(" + uniIndex + ", " + mute + ")");

    for (Iterator<MediaPlayerWrapper> itrator = mMediaPlayerWrapperArray.iterator(); itrator.hasNext(); ) {
      MediaPlayerWrapper mpw = itrator.next();
      if (onMute == 0)
        mpw.resume();
      else
        mpw.pause();
    }
  }
}
