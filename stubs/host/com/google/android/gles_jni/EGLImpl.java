/*
 * Stand-in for Android's native EGL binding, which Robolectric does not provide: EGLContext.getEGL()
 * creates this class, and every call answers null, false or 0, as no display exists here. It must
 * stand ahead of android-all on the class path.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    /**
     * The real binding writes the chosen configs into a2 and their count into a4[0]; this stub
     * leaves both arrays untouched.
     */
    public boolean eglChooseConfig(EGLDisplay a0, int[] a1, EGLConfig[] a2, int a3, int[] a4) {
        return false;
    }

    public boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, Object a2) {
        return false;
    }

    public EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3) {
        return null;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2) {
        return null;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) {
        return null;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) {
        return null;
    }

    public boolean eglDestroyContext(EGLDisplay a0, EGLContext a1) {
        return false;
    }

    public boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1) {
        return false;
    }

    public boolean eglGetConfigAttrib(EGLDisplay a0, EGLConfig a1, int a2, int[] a3) {
        return false;
    }

    public boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3) {
        return false;
    }

    public EGLContext eglGetCurrentContext() {
        return null;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return null;
    }

    public EGLSurface eglGetCurrentSurface(int a0) {
        return null;
    }

    public EGLDisplay eglGetDisplay(Object a0) {
        return null;
    }

    /**
     * The real binding reports EGL_SUCCESS (0x3000) when no error is pending, and every EGL error
     * code lies near it; the 0 here matches none of them.
     */
    public int eglGetError() {
        return 0;
    }

    public boolean eglInitialize(EGLDisplay a0, int[] a1) {
        return false;
    }

    public boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3) {
        return false;
    }

    public String eglQueryString(EGLDisplay a0, int a1) {
        return null;
    }

    public boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3) {
        return false;
    }

    public boolean eglReleaseThread() {
        return false;
    }

    public boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1) {
        return false;
    }

    public boolean eglTerminate(EGLDisplay a0) {
        return false;
    }

    public boolean eglWaitGL() {
        return false;
    }

    public boolean eglWaitNative(int a0, Object a1) {
        return false;
    }
}
