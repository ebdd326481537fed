/*
 * Extends the engine Activity with platform services the native engine cannot reach itself. Static
 * fields and public methods give the engine a fixed entry point, and a main-looper Handler turns
 * message numbers into UI work. Dialogs, toasts, billing and ad calls need the UI thread, while
 * engine calls come from elsewhere. Results flow back as static flags, and the purchase result is
 * posted to the GL thread. Lifecycle overrides run MainGame's handling first.
 */
package com.redrocketgames.olympus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.marketbilling.InAppPay;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.drateno.util.Yodo1Logger;
import com.google.android.gms.games.GamesClient;
import com.google.example.games.basegameutils.GameHelper;
import com.melsator.lib.AndroidNativeInterface;
import com.melsator.lib.Yodo1Common;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.welrivel.olympus.omggoogleplay.R;

/**
 * The game Activity (the launcher). MainGame runs the engine and starts the community SDK; this
 * class sets up billing, the interstitial service and game services, forwards back to the engine
 * and pauses and resumes the resource download with itself. The engine reaches it through
 * Yodo1Common: the static fields below, the methods that post to the main thread, and these
 * handler messages:
 * 1 no video to show (toast), 2 show an interstitial, 3 show more apps, 4 set up billing and load
 * the inventory, 5 buy the product the engine asks for (nativeIpid), 6 sign in to game services,
 * 7 show the achievements (signing in first when needed).
 */
public class OpenGLView extends MainGame {

    private static final String TAG = "OpenGLView";
    private static final int REQUEST_ACHIEVEMENTS = 5001;

    /**
     * Hides MainGame.instance; once onCreate has run, both hold this same Activity, since
     * super.onCreate sets the other.
     */
    public static OpenGLView instance;
    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread, whichever thread
     * sends.
     */
    public static Handler handler;
    public static Chartboost cb;
    public static InAppPay inpay;
    /** A purchase is in progress. */
    public static boolean googleplayClick = false;
    /** Billing still has to be set up (its inventory is not known yet). */
    public static boolean supportGoogleplay = true;
    public static int densityDpi;
    public static boolean isKeyBackPressed = false;

    private GameHelper gameHelper;
    /**
     * Mirrors the last sign-in callback and is false until one arrives, whereas
     * GamesClientConnecte asks the helper directly.
     */
    private boolean isConnectGoogleCenter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleGameMessage(msg.what);
            }
        };

        cb = Chartboost.sharedChartboost();
        cb.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCloseInterstitial(String location) {
                // Closing an ad only raises the flag that showing one cleared, so between a show
                // request and the close callback the flag reads false.
                Yodo1Common.isCharboostClose = true;
            }

            @Override
            public void didCloseMoreApps() {
                Yodo1Common.isCharboostClose = true;
            }
        });

        inpay = new InAppPay(this);
        // Billing setup starts at once; message 4 can run the same setup again, and only a
        // successful finish clears supportGoogleplay.
        setupBilling();

        gameHelper = new GameHelper(this);
        // Sign-in results only update the flag and, on failure, show a toast; they are not
        // forwarded to the engine here.
        gameHelper.setup(new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() {
                Yodo1Logger.info(TAG, "game services signed in");
                isConnectGoogleCenter = true;
            }

            @Override
            public void onSignInFailed() {
                Yodo1Logger.info(TAG, "game services sign-in failed");
                isConnectGoogleCenter = false;
                Toast.makeText(OpenGLView.this, R.string.failed_sign_in, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleGameMessage(int what) {
        Yodo1Logger.debug(TAG, "message " + what);
        // Numbers other than 1 to 7 are logged and otherwise ignored.
        switch (what) {
            case 1:
                Toast.makeText(this, R.string.vunglewait, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Yodo1Common.isCharboostClose = false;
                cb.showInterstitial();
                break;
            case 3:
                Yodo1Common.isCharboostClose = false;
                cb.showMoreApps();
                break;
            case 4:
                setupBilling();
                break;
            case 5:
                // The engine's product id is read on the UI thread and mapped by Yodo1Common to
                // the store product name before buying.
                purchase(Yodo1Common.getProductName(AndroidNativeInterface.nativeIpid()));
                break;
            case 6:
                gameHelper.beginUserInitiatedSignIn();
                break;
            case 7:
                // With no signed-in client, the message starts sign-in instead, and achievements
                // are not shown afterwards unless asked for again.
                if (GamesClientConnecte()) {
                    startActivityForResult(getGamesClientConnected().getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
                } else {
                    gameHelper.beginUserInitiatedSignIn();
                }
                break;
        }
    }

    private void setupBilling() {
        inpay.startSetup(new InAppPay.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(boolean success) {
                Yodo1Logger.info(TAG, "billing set up: " + success);
                if (success) {
                    // A failed setup leaves the flag true, so billing still counts as not set up.
                    supportGoogleplay = false;
                }
            }
        });
    }

    private void purchase(String sku) {
        Yodo1Logger.info(TAG, "purchase " + sku);
        // Raised before the store flow starts and lowered in the callback whatever the result, so
        // it spans the time until the store reports back.
        googleplayClick = true;
        inpay.purchase(this, sku, new InAppPay.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(String sku, int result) {
                googleplayClick = false;
                if (result != InAppPay.RESULT_SUCCESS) {
                    Toast.makeText(OpenGLView.this, R.string.purchase_try_again, Toast.LENGTH_SHORT).show();
                }
                // Every outcome, success or not, is reported by a call with no arguments on the GL
                // thread; the failure toast is the only difference on the Java side.
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        AndroidNativeInterface.nativePaymentResult();
                    }
                });
            }
        });
    }

    public void showNativeXAD() {
        // Each of these public methods posts its work to the UI thread, since ad SDK calls and
        // dialogs must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MonetizationManager.showAd(OpenGLView.this, NativeXAdPlacement.Main_Menu_Screen);
            }
        });
    }

    public void showTrialPayAD() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MonetizationManager.showAd(OpenGLView.this, NativeXAdPlacement.Store_Open);
            }
        });
    }

    /** Asks the player; yes finishes the Activity, which ends the game loop and the engine. */
    public void exitGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(OpenGLView.this)
                        .setMessage(R.string.sure_to_exit)
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // finish leads to onPause and onDestroy, where MainGame stops the
                                // GL thread and destroys the engine.
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No only closes the dialog, and the game goes on.
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public void startDownloadFullRecource() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResourceDownloader.startDownload(OpenGLView.this);
            }
        });
    }

    /** The weekly name box (layout weekly_commit): OK stores the text for Yodo1Common.getTextFieldText. */
    public void openWeeklyEdit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(OpenGLView.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.weekly_commit);
                final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
                dialog.findViewById(R.id.weeklyOK).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The text is stored only on OK; closing the dialog any other way leaves
                        // weeklyEditText as it was.
                        Yodo1Common.weeklyEditText = editText.getText().toString();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    public boolean getIsConnectGoogleCenter() {
        return isConnectGoogleCenter;
    }

    public boolean GamesClientConnecte() {
        return gameHelper.isSignedIn();
    }

    public GamesClient getGamesClientConnected() {
        return gameHelper.getGamesClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume runs first, so the engine is unpaused and the GL thread restarted before
        // the download resumes.
        ResourceDownloader.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine pause and the GL stop in MainGame come first, then the download pauses.
        ResourceDownloader.pause();
    }

    /** Back is the engine's to handle: it sees isKeyBackPressed and may call exitGame. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the Activity by itself; the flag
        // is raised on the UI thread, and AndroidBackPressed then runs on the GL thread.
        isKeyBackPressed = true;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                AndroidNativeInterface.AndroidBackPressed();
            }
        });
    }
}
