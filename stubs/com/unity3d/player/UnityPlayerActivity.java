// Stand-in for the game engine's UnityPlayerActivity, which the game's app brings; the engine is
// not rebuilt here. It only gives MainActivity an activity to start, and is left out of the jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * The body is empty, unlike Unity's class, whose onCreate builds the game's player view.
 */
public class UnityPlayerActivity extends Activity {
}
