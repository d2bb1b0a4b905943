/*
 * Stand-in for GLSurfaceView's GL thread, which Robolectric never runs: on its own thread it hands
 * the activity's renderer (libGDX's AndroidGraphics) a surface of the given size and then draws
 * frames until finished, with a GL10 that does nothing.
 */
package com.talvitro.timer;

import android.opengl.GLSurfaceView;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLThread extends Thread {

	private final GLSurfaceView.Renderer renderer;
	private final int width;
	private final int height;
	private volatile boolean finished = false;
	private long frames = 0;

	public GLThread(AndroidApplication activity, int width, int height) {
		this.renderer = (GLSurfaceView.Renderer) activity.getGraphics();
		this.width = width;
		this.height = height;
		setDaemon(true);
	}

	@Override
	public void run() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Every call answers its type's default value: 0, false or null.
						Class<?> type = method.getReturnType();
						return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
					}
				});
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
		while (!finished) {
			renderer.onDrawFrame(gl);
			synchronized (this) {
				frames++;
				notifyAll();
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits until count more frames have been drawn. */
	public synchronized void awaitFrames(int count) throws InterruptedException {
		long target = frames + count;
		while (frames < target) {
			wait(10000);
			if (!isAlive()) throw new IllegalStateException("the GL thread has stopped");
		}
	}

	public void finish() throws InterruptedException {
		finished = true;
		join();
	}
}
