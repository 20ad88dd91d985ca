// Stand-in for Unity's player: only the member that the plug-ins use. The host (Unity, here the
// example and the tests) sets currentActivity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
