package com.garrifen.isoland2;

import android.app.Activity;

/** Stand-in for Unity's player activity: the engine is not rebuilt, so it is a plain Activity. */
public class UnityPlayerActivity extends Activity {
}
