/*
 * Stand-in for libGDX 0.9.x's Android backend (not served in this API). There is no GL: the
 * view draws each frame onto an Android Canvas (kept in a Bitmap that the view shows), and the
 * frames run on the main looper about 30 times a second.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public class AndroidApplication extends Activity implements Application {
	private static final long FRAME_MILLIS = 33;

	private final List<Runnable> runnables = new ArrayList<Runnable>();
	private final List<int[]> events = new ArrayList<int[]>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ApplicationListener listener;
	private GameView view;
	private InputProcessor processor;
	private boolean catchBack;
	private boolean created, running, firstResume = true;
	private long lastFrameTime;
	private float deltaTime;

	private static final int DOWN = 0, UP = 1, DRAGGED = 2, KEY_DOWN = 3, KEY_UP = 4;

	private final Graphics graphics = new Graphics() {
		public int getWidth() {
			return view.getWidth();
		}

		public int getHeight() {
			return view.getHeight();
		}

		public float getDeltaTime() {
			return deltaTime;
		}
	};

	private final Input input = new Input() {
		public void setInputProcessor(InputProcessor p) {
			processor = p;
		}

		public void setCatchBackKey(boolean catchBackKey) {
			catchBack = catchBackKey;
		}
	};

	private final Files files = new Files() {
		public FileHandle internal(String path) {
			return new FileHandle(getAssets(), path);
		}
	};

	/**
	 * glClear does nothing in this stub, unlike GL, where it clears the buffers named by the mask;
	 * each frame is blanked to black by beginFrame instead.
	 */
	private final GL10 gl = new GL10() {
		public void glClear(int mask) {
		}
	};

	private final Runnable frame = new Runnable() {
		public void run() {
			if (!running) return;
			renderFrame();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	/** The view of the game; the listener is created once the view has a size. */
	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// The configuration is ignored here, unlike libGDX, which reads it to pick the GL version
		// and to turn the accelerometer and compass on or off.
		this.listener = listener;
		view = new GameView(this);
		setGlobals();
		return view;
	}

	private void setGlobals() {
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.gl = gl;
	}

	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	private void startLoop() {
		if (running || !created) return;
		running = true;
		lastFrameTime = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	private void renderFrame() {
		long now = SystemClock.uptimeMillis();
		deltaTime = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		List<Runnable> queued;
		synchronized (runnables) {
			queued = new ArrayList<Runnable>(runnables);
			runnables.clear();
		}
		for (Runnable r : queued)
			r.run();
		processEvents();
		Canvas canvas = view.beginFrame();
		SpriteBatch.setTarget(canvas, view.getWidth(), view.getHeight());
		try {
			listener.render();
		} finally {
			SpriteBatch.setTarget(null, 0, 0);
			view.invalidate();
		}
	}

	private void processEvents() {
		List<int[]> queued;
		synchronized (events) {
			queued = new ArrayList<int[]>(events);
			events.clear();
		}
		for (int[] e : queued) {
			InputProcessor p = processor;
			if (p == null) continue;
			switch (e[0]) {
			case DOWN:
				p.touchDown(e[1], e[2], e[3], 0);
				break;
			case UP:
				p.touchUp(e[1], e[2], e[3], 0);
				break;
			case DRAGGED:
				p.touchDragged(e[1], e[2], e[3]);
				break;
			case KEY_DOWN:
				p.keyDown(e[1]);
				break;
			case KEY_UP:
				p.keyUp(e[1]);
				break;
			}
		}
	}

	private void queue(int... event) {
		synchronized (events) {
			events.add(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setGlobals();
		if (!firstResume && created) listener.resume();
		firstResume = false;
		startLoop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		handler.removeCallbacks(frame);
		if (!created) return;
		listener.pause();
		if (isFinishing()) {
			listener.dispose();
			created = false;
		}
	}

	/** Shows the last frame; touches and the Back key go to the input processor. */
	private class GameView extends GLSurfaceView {
		private Bitmap bitmap;
		private Canvas canvas;

		GameView(Context context) {
			super(context);
			setWillNotDraw(false);
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
		}

		Canvas beginFrame() {
			int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			}
			canvas.drawColor(Color.BLACK);
			return canvas;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w == 0 || h == 0) return;
			if (!created) {
				created = true;
				listener.create();
			}
			listener.resize(w, h);
			if (isResumed()) startLoop();
		}

		@Override
		public void draw(Canvas target) {
			if (bitmap != null) target.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the primary pointer is reported, always as pointer 0 with button 0, and
			// secondary-pointer actions are dropped, unlike libGDX, which reports each touch
			// pointer by its own index.
			int x = (int) event.getX(), y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				queue(DOWN, x, y, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				queue(UP, x, y, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				queue(DRAGGED, x, y, 0);
				break;
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && !catchBack) return super.onKeyDown(keyCode, event);
			// No keyTyped event is ever queued here, unlike libGDX, which also sends the typed
			// character of a key press.
			queue(KEY_DOWN, keyCode);
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && !catchBack) return super.onKeyUp(keyCode, event);
			queue(KEY_UP, keyCode);
			return true;
		}
	}
}
