/*
 * Hosts the native engine on an OpenGL ES 2.0 surface: the constructor installs a context factory,
 * a config chooser and the inner renderer, whose callbacks pass paths and size to GaJNI.nativeInit
 * once per process, report resizes and call GaJNI.nativeRender(false) each frame. Touches are
 * mapped to the local TOUCH_* codes and sent per pointer to GaJNI.nativeTouch. Pausing starts a
 * BackgroundThread, if GaJNI.isBackgroundRun() allows it, that keeps calling nativeRender(true)
 * and ends the process after a timeout; resuming stops and joins it. The static mBackgroundThread
 * and isFirstInit are shared by all instances.
 */
package com.syranor.EngineV4s.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * 엔진 핵심. 그리고 Native Rendering 역할.
 * onResume(), onPause() 에서 백그라운드 작업을 control
 * onResume() 에서는 중지하고 onPause() 에서는 시작
 */
public class GaGLSurfaceView extends GLSurfaceView {
	private GaRenderer _renderer = null;
	private static String TAG = "GaGLSurfaceView";

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DOWN = 1;
	private static final int TOUCH_MOVE = 2;
	private static final int TOUCH_UP = 3;
	private static final int TOUCH_CANCEL = 4;

	/**
	 * Minimum frame time in milliseconds for onDrawFrame; a frame that finishes early sleeps the
	 * rest, so 33 caps drawing near 30 frames per second, and zero or less disables the sleep.
	 */
	public static int mSleepTime = 33; // 33

	/**
	 * Static, so nativeInit runs only on the first onSurfaceCreated in the process and not when a
	 * later surface is created.
	 */
	private static boolean isFirstInit=true;
	
	/**
	 * startBackground checks this for null so only one thread runs, and stopBackground clears it
	 * after joining.
	 */
	public static BackgroundThread mBackgroundThread = null; // 백그라운드 작업 쓰레드.

	public GaGLSurfaceView(Context context) {
		super(context);
					
		setEGLContextClientVersion(2);
		setEGLContextFactory(new ContextFactory());

		// Asks for exactly RGB 565 with no alpha, at least 16 depth bits and any stencil size; see
		// ConfigChooser.
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));

		_renderer = new GaRenderer(context);
		setRenderer(_renderer);
		setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);

		mBackgroundThread = null;
	}
	
    @Override
    public void onPause() {
        super.onPause();

        // The timeout from GaJNI is in seconds; startBackground converts it to milliseconds.
        startBackground(GaJNI.getBackgroundRunTimeout());
    }

    @Override
    public void onResume() {
        super.onResume();

    	// Blocks until the background loop finishes its current render and sleep, up to about one
    	// update interval.
    	stopBackground();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touch = TOUCH_NONE;
		int idx = -1;

		int action = event.getAction();
		// ACTION_MASK strips the pointer index bits so a POINTER_DOWN or POINTER_UP of any finger
		// matches the cases below.
		int maskedAction = action & MotionEvent.ACTION_MASK;

		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN:
			// 첫번째 터치했을때.
			touch = TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			// 마지막 터치를 뗐을때.
			touch = TOUCH_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			// 종이를 긁으면 계속해서 호출됨.
			touch = TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_CANCEL:
			// 시스템 어떠한 이유던 인터셉트하면 오는 상태.
			touch = TOUCH_CANCEL;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 두번째 터치를 했을때.
			touch = TOUCH_DOWN;
			// The bits above the shift hold the index of the finger that changed, e.g. a second
			// finger going down gives index 1, so only that pointer is reported.
			idx = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 두번째 터치가 뗏을때.
			touch = TOUCH_UP;
			idx = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			break;
		}

		// idx stays -1 for single-pointer actions and unlisted ones, so every pointer is sent with
		// the same code: a MOVE reports all fingers, and an unlisted action is sent as TOUCH_NONE.
		if(idx >= 0){
			GaJNI.nativeTouch(touch, event.getPointerId(idx), event.getX(idx), event.getY(idx));
		}else{
			for (int i = 0, n = event.getPointerCount(); i < n; i++) {
					// 멀티 터치 사용.
					GaJNI.nativeTouch(touch, event.getPointerId(i), event.getX(i), event.getY(i));
			}
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 와치독.
	 */
	public void startBackground(long timeOut) {	    	
		if (GaApp.debug) { 	Log.i("Thread", "startBackground"); }
    	
		// A repeated onPause while a thread exists keeps that thread and its original timeout.
		if (mBackgroundThread == null) {
			if (GaJNI.isBackgroundRun()) {			
				if (GaApp.debug) { Log.i("Thread", "startBackground GaUtil.isBackgroundRun()"); }

				mBackgroundThread = new BackgroundThread();
				// Overrides the field default; e.g. 60 seconds becomes 60000 ms, and 0 or less
				// never ends the process.
				mBackgroundThread.mTimeOut = timeOut * 1000;
				mBackgroundThread.start();

				mBackgroundThread.setPriority(BackgroundThread.MAX_PRIORITY);				
			}
		}
	}

	/**
	 * 와치독 중지.
	 */
	public void stopBackground() {		
		if(GaApp.debug){ Log.i("Thread", "stopBackground"); }
		
		if (mBackgroundThread != null) {
			if(GaApp.debug){ Log.i("Thread", "stopBackground mBackgroundThread != null");	}
			
			// mRun is volatile so the loop sees the change at its next check, after the current
			// render and sleep.
			mBackgroundThread.mRun = false;
			try {
				mBackgroundThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mBackgroundThread = null;
		}		
	}

	public class BackgroundThread extends Thread {
		// 쓰레드 루프의 종료 여부.
		private volatile boolean mRun = true;
		private long mTimeOut = GaJNI.getBackgroundRunTimeout() * 1000;
		/**
		 * Milliseconds per update, e.g. 10 frames per second gives 100; the frame rate must be
		 * nonzero or this integer division throws when the thread is built.
		 */
		private int mUpdateTime = 1000 / GaJNI.getBackgroundRunFrameRate();

		BackgroundThread() {
		}

		@Override
		public void run() {
			long beforeTime;
			long timeDiff;
			long start = System.currentTimeMillis();

			while (mRun) {
				beforeTime = System.currentTimeMillis();

				// Native render 시작.
				GaJNI.nativeRender(true);

				timeDiff = System.currentTimeMillis() - beforeTime;
				// Only the remainder of the interval is slept; a render that ran longer, or a
				// negative difference from a clock jump, skips the sleep.
				if (timeDiff < mUpdateTime && timeDiff >= 0) {
					try {
						Thread.sleep(mUpdateTime - timeDiff);
					} catch (Exception e) {
					}
				}
								
				if (GaApp.debug) { 	Log.i("BackgroundThread", "starting tid=" + Thread.currentThread().getId() + "  mUpdateTime : " + mUpdateTime + " timeout : " + (beforeTime - start)); }

				// Elapsed time is taken at the start of each iteration; with mTimeOut 60000 the
				// process exits in the first iteration that begins more than 60 s after the thread
				// started.
				if (mTimeOut > 0 && beforeTime - start > mTimeOut) {
					// 타임아웃이 넘어가면 종료해 버린다.
					System.exit(0);
				}
			}
		}
	}

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Attribute key for the requested client version, which EGL10 does not define as a
         * constant.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            // Requests a version 2 context, matching setEGLContextClientVersion(2) and the ES2 bit
            // in ConfigChooser.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
    
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    	
        private static int EGL_OPENGL_ES2_BIT = 4;
        /**
         * Loose filter of at least 4 bits per color channel and ES2 renderability; exact sizes are
         * checked later in chooseConfig(egl, display, configs).
         */
        private static int[] s_configAttribs2 =
            {
            		EGL10.EGL_RED_SIZE, 4,
            		EGL10.EGL_GREEN_SIZE, 4,
            		EGL10.EGL_BLUE_SIZE, 4,

                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };


        
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            /* Get the number of minimally matching EGL configurations
             */
            int[] num_config = new int[1];
            // With a null array this call only writes the match count, so the array below can be
            // sized.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            /* Allocate then read the array of minimally matching EGL configs
             */
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            /* Now return the "best" one
             */
            return chooseConfig(egl, display, configs);
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
                EGLConfig[] configs) {
            // Returns the first config in EGL's order with enough depth and stencil bits and
            // exactly the requested color sizes; with 5,6,5,0,16,0 an RGB 565 config with 24 depth
            // bits passes but RGBA 8888 does not, and if none passes null is returned to
            // GLSurfaceView.
            for(EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);

                // We need at least mDepthSize and mStencilSize bits
                if (d < mDepthSize || s < mStencilSize)
                    continue;

                // We want an *exact* match for red/green/blue/alpha
                int r = findConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);

                if (r == mRedSize && g == mGreenSize
                    && b == mBlueSize && a == mAlphaSize)
                {
                    return config;
                }
            }

            return null;
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {

            // Reads into the reused one-element mValue; if the query fails the default 0 is
            // returned, which fails any nonzero requirement.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
        private int[] mValue = new int[1];
    }


    class GaRenderer implements GLSurfaceView.Renderer {
    	private Context context;
		/**
		 * Holds nativeRender's return value from the most recent frame.
		 */
		public int mRenderFlag;

		public GaRenderer(Context appCtx) {
			this.context = appCtx;
		}
		
		public boolean checkTopActivity() {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> list_top = am.getRunningTasks(1);

			// An empty task list would make get(0) throw.
			RunningTaskInfo top = list_top.get(0);
			ComponentName cn = top.topActivity;

			return cn.getPackageName().equals(context.getPackageName());
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			long beforeTime = System.currentTimeMillis();

			// Native render 시작.
			mRenderFlag = GaJNI.nativeRender(false);

			// The screenshot is taken on the GL thread right after the native draw, before any
			// frame sleep.
			if (GaUtil._screenShotName != null) {
				// 화면 캡쳐의 경우.
				GaUtil.saveFrameBuffer(gl);
			}

			if (mSleepTime <= 0) return;
			
			long timeDiff = System.currentTimeMillis() - beforeTime;
			// e.g. a 10 ms frame with mSleepTime 33 sleeps 23 ms, holding the GL thread.
			if (timeDiff < mSleepTime && timeDiff >= 0) {
				try {Thread.sleep(mSleepTime - timeDiff);} catch (Exception e) {}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Rotation is read from the activity's display and sent with the new size on every
			// surface change.
			int orientation = GaApp._myActivity.getWindowManager().getDefaultDisplay().getRotation();

			if (GaApp.debug) {
				Log.i("GaDev", "onSurfaceChanged width:" + width
						+ ", height:" + height
						+ ", orientation:" + orientation);
			}

			GaJNI.nativeResize(width, height, orientation);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    	// Display metrics give the screen size, not the surface size; the following
	    	// onSurfaceChanged reports the actual surface size.
	    	int width = context.getResources().getDisplayMetrics().widthPixels;
	    	int height = context.getResources().getDisplayMetrics().heightPixels;
			int orientation = GaApp._myActivity.getWindowManager().getDefaultDisplay().getRotation();
			
	    	ApplicationInfo ai = context.getApplicationInfo();
	    	
			String apkFilePath = ai.sourceDir;
			String homeDir = ai.dataDir;
			String dataFilePath = context.getFilesDir().getAbsolutePath();
			// Empty strings are passed when external storage is absent, and exceptions while
			// querying it are swallowed keeping that empty value.
			String dataFilePathMounted = "";
			try	
			{ 
			    dataFilePathMounted = (Environment.getExternalStorageDirectory() != null) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
			}catch(Exception e) {}
		    
			String xmlFilePath = context.getCacheDir().getAbsolutePath();
			String xmlFilePathMounted = "";
			
			try
			{
					xmlFilePathMounted = (context.getExternalCacheDir() != null) ? context.getExternalCacheDir().getAbsolutePath() : "";
			}catch(Exception e) {}		    
			
			if (GaApp.debug) {
				Log.i("GaDev", "onSurfaceCreated width:" + width
						+ ", height:" + height
						+ ", orientation:" + orientation
						+ ", isFirstInit:" + isFirstInit);
			}

			// Later surface creations skip nativeInit; only nativeResize from onSurfaceChanged
			// reaches native code.
			if(isFirstInit){
				isFirstInit = false;
				GaJNI.nativeInit(apkFilePath, homeDir, dataFilePath,
								dataFilePathMounted, xmlFilePath,
								xmlFilePathMounted, width, height, orientation);
			}
			
		}
	}}
