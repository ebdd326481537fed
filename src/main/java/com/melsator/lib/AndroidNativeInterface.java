/*
 * Bridges the Java side of the app to the native game library. It loads the openal and Olympus
 * shared libraries, declares the native entry points, and wraps most of them in public static
 * methods that catch UnsatisfiedLinkError and log it, so a call made before the libraries are
 * linked is dropped instead of crashing the app. The libraries must be loaded before any wrapper
 * can reach native code. getLanguage is the only method whose result is computed in Java: it turns
 * the device locale into a numeric language ID.
 */
package com.melsator.lib;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

public class AndroidNativeInterface
{
  private static final String lanTag = "LANGUAGE";

  private static native void nativeDummy();

  /**
   * Calls nativeDummy as a probe. If it links, the libraries are already loaded and nothing more
   * happens. If it throws, openal is loaded before Olympus, and a failure in either load is
   * logged; when openal fails, Olympus is never attempted.
   */
  public static void NativeLoadLibrarys()
  {
    String AL = "openal";
    String GAME = "Olympus";
    try {
      // Libraries are only loaded if the native side is not already linked
      nativeDummy(); } catch (UnsatisfiedLinkError e) {
      try {
        System.loadLibrary(AL);
        System.loadLibrary(GAME);
      }
      catch (UnsatisfiedLinkError m) {
        Log.e("UnsatisfiedLinkError", m.getLocalizedMessage()); }
    }
  }

  /**
   * Unlike NativeLoadLibrarys, this has no probe and no catch, so an UnsatisfiedLinkError from
   * either load reaches the caller.
   */
  public static void loadLibrarys()
  {
    String AL = "openal";
    String GAME = "Olympus";
    System.loadLibrary(AL);
    System.loadLibrary(GAME);
  }

  private static native void nativeInit(String apkPath, String userPath, int width, int height);

  /**
   * Arguments pass through in order to nativeInit: the APK's path, the user files folder, and the
   * surface's width and height.
   */
  public static void NativeInitApplication(String apkPath, String userPath, int width, int height)
  {
    try {
      Log.e("LANGUAGE", "nativeInit()");
      nativeInit(apkPath, userPath, width, height);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  public static native void HandleKTRewords(String key, int value);

  public static native void HandleKTReword(int key, int value);

  /**
   * The two reward wrappers both log the key and value before forwarding. They differ only in the
   * key type, int or String, and each calls its own native method.
   */
  public static void handleKTReword(int key, int value) {
    try {
      Log.e("LANGUAGE", "handleKTReword() key=" + key + " value=" + value);
      HandleKTReword(key, value);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  public static void handleKTRewords(String key, int value) {
    try {
      Log.e("LANGUAGE", "handleKTRewords() key=" + key + " value=" + value);
      HandleKTRewords(key, value);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage()); }
  }

  public static native void AndroidBackPressed();

  public static native long nativeVungleCallback();

  public static native String getEncodeUserdata();

  public static native int nativeUiCallbackUI();

  public static native int nativeIpid();

  public static native void unlockHack();

  public static native void OnGetTimeSeccess(String time);

  /**
   * The time string is logged and then handed to native code unchanged.
   */
  public static void onGetTimeSeccess(String time) {
    try {
      Log.e("LANGUAGE", "onGetTimeSeccess() time=" + time);
      OnGetTimeSeccess(time);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage()); }
  }

  public static native void nativeRestorePurchase(int value1, int value2);

  public static native void nativePaymentResult();

  /**
   * Each check asks whether the device language code is a prefix of the literal, not the other way
   * round. So fr gives 4, ja gives 7, and both es and sp give 10. English, Chinese and any
   * unmatched code such as pt all give 1, and an empty code is a prefix of en, so it also gives 1.
   */
  public static int getLanguage()
  {
    int languageID = 1;
    String sLan = Locale.getDefault().getLanguage();
    Log.e("LANGUAGE", "current language is " + sLan);
    if ("en".startsWith(sLan))
    {
      languageID = 1;
    } else if ("zh".startsWith(sLan))
    {
      languageID = 1;
    } else if ("fr".startsWith(sLan))
    {
      languageID = 4;
    } else if ("de".startsWith(sLan))
    {
      languageID = 5;
    } else if ("it".startsWith(sLan))
    {
      languageID = 6;
    } else if ("ja".startsWith(sLan))
    {
      languageID = 7;
    } else if ("ko".startsWith(sLan))
    {
      languageID = 8;
    } else if ("ru".startsWith(sLan))
    {
      languageID = 9;
    } else if (("sp".startsWith(sLan)) || ("es".startsWith(sLan)))
    {
      languageID = 10;
    }
    // This runs last and overrides the branch above by testing the full locale string. zh_TW and
    // plain zh are both prefixes of zh_TW and give 3, while zh_CN is not a prefix and keeps 1.
    if ("zh_TW".startsWith(Locale.getDefault().toString()))
    {
      languageID = 3;
      Log.e("LANGUAGE", "current language is zh_TW");
    }
    Log.e("LANGUAGE", "current languageID is " + languageID);
    return languageID;
  }

  private static native void nativeGameUpdate();

  private static native void nativeGameRender();

  /**
   * Each loop step updates game state before rendering it. If the update throws, rendering is
   * skipped for that call.
   */
  public static void NativeLoop()
  {
    try {
      nativeGameUpdate();
      nativeGameRender();
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeGamePause(boolean isSet);

  public static void NativeGamePause(boolean paused) {
    try {
      nativeGamePause(paused);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeSessionEnd();

  public static void NativeSessionEnd() {
    try {
      nativeSessionEnd();
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeSurfaceChange();

  public static void NativeSurfaceChanged() {
    try {
      nativeSurfaceChange();
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeMouseEvnet(int index, int phase, float x, float y);

  /**
   * Pointer index, phase and coordinates go straight to nativeMouseEvnet, with no conversion done
   * here.
   */
  public static void NativeTouchEvent(int iIndex, int iPhase, float fX, float fY) {
    try {
      nativeMouseEvnet(iIndex, iPhase, fX, fY);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeDestroy();

  public static void NativeDestroy() {
    try {
      nativeDestroy();
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeSetMediaManager(MediaPlayerManager mediaManager);

  /**
   * Hands the manager object to native code. MediaPlayerManager has only static members, so the
   * object itself carries no state.
   */
  public static void NativeSetMediaManager(MediaPlayerManager mediaManager) {
    try {
      nativeSetMediaManager(mediaManager);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeSetMainActivity(Activity activity);

  public static void NativeSetMainActivity(Activity mainActivity) {
    try {
      nativeSetMainActivity(mainActivity);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeYodo1Common();

  public static void NativeYodo1Common() {
    try {
      nativeYodo1Common();
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeYodo1CommonActivity(Activity activity);

  public static void NativeYodo1CommonActivity(Activity mainActivity) {
    try {
      nativeYodo1CommonActivity(mainActivity);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeSetAssetPath(String path);

  public static void NativeSetAssetPath(String pathString) {
    try {
      nativeSetAssetPath(pathString);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  private static native void nativeScaleCamera(float scale);

  public static void NativeScaleCamera(float scaleSize) {
    try {
      nativeScaleCamera(scaleSize);
    } catch (UnsatisfiedLinkError m) {
      Log.e("UnsatisfiedLinkError", m.getLocalizedMessage());
    }
  }

  public static native boolean AndroidGamePause();
}
