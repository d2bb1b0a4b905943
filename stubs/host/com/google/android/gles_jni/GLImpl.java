/*
 * Stand-in for Android's native GL binding, which Robolectric does not provide: EGL10's constants
 * build contexts that create one. It holds nothing and must stand ahead of android-all on the
 * class path.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
