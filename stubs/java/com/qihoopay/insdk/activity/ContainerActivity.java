// Stand-in for the Qihoo 360 SDK's login container Activity (the real SDK is not available here).
// The stand-in Matrix answers the login itself, so this Activity is never started.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
