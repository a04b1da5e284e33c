/*
 * Hosts the game in a GLSurfaceView. init sets the GLES client version from NativeGameLib, creates
 * a touch handler and an IntelligentConfigChooser, then installs a Renderer whose GL-thread
 * callbacks show a splash until GameManager.SystemInit reports success, run GameInit once, and
 * then render the game each frame. The chooser keeps only configs with the asked depth and
 * stencil, then ranks them by caveat priority and by how far their colour sizes are from 8/8/8.
 * Key and touch events go to the renderer and touch handler only while the static input flag is
 * set, and display cutout insets are posted to native code on the GL thread.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowInsets;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class MortarGameView extends GLSurfaceView implements IMortarGameView
{

	private static final String TAG = "MortarGameView";

	private static final boolean DEBUG = false; 
	private static final boolean DisplayAvailableGLContextFormats = false;

	/**
	 * Set once in init; key events and screen size updates from the view's public methods are
	 * forwarded to it.
	 */
	private Renderer m_renderer = null;
	/**
	 * Static, so SetInputEnabled on any instance affects every view; it gates forwarding of keys
	 * and touches, but not key consumption or the sound manager's touch notification.
	 */
	private static boolean m_isInputEnabled = true;

	// When set, every frame is followed by glFlush/glFinish
	private static boolean USE_GFX_FIX = false;

	/**
	 * Receives the GL-thread callbacks and moves through three phases: splash while SystemInit
	 * returns false, one frame that runs GameInit and releases the splash, then a game render on
	 * each later frame.
	 */
	private static class Renderer implements GLSurfaceView.Renderer
	{
		private MortarGameActivity mActivity = null;
		private GameManager mGame = null;
		/**
		 * mIsInitializing stays true until SystemInit first returns true; mGameInited is set on
		 * the frame that runs GameInit; mSplash becomes null once its resources are released.
		 */
		private boolean mIsInitializing = true;
		private boolean mSkipNextDraw = false;
		private boolean mGameInited = false;
		private SplashScreen mSplash = null;

		/**
		 * Static, so they are shared by every renderer, and written from both onSurfaceChanged and
		 * UpdateScreenSize.
		 */
		private static int m_height;
		private static int m_width;

		public Renderer( Context context, MortarGameActivity activity )
		{
			Log.i( "MortarGameView", "Rendererer constructor" );
			mActivity = activity;
			mGame = new GameManager( context, mActivity );
			mSplash = new SplashScreen( context, R.raw.splash );
		}

		public void RegisterKeyEvent( KeyEvent event )
		{
			mGame.RegisterKeyEvent( event );
		}

		/**
		 * Trace: while SystemInit returns false, each frame renders only the splash. On the frame
		 * it returns true the splash is still drawn, and the second block runs GameInit in that
		 * same frame, drawing no game content. Each later frame renders the game unless a skip is
		 * pending.
		 */
		public void onDrawFrame( GL10 glUnused )
		{
			mActivity.waitForPendingEvents();

			if( mIsInitializing )
			{
				// The splash shows while the game initialises.
				mSplash.Render( glUnused );
				// SystemInit is called again on every frame until it returns true, so it must
				// tolerate repeated calls.
				mIsInitializing = !( mGame.SystemInit( glUnused ) );
				Log.d( "MortarGameView", "game.SystemInit complete from Java" );
			}
			// Runs exactly once, because mGameInited is never cleared after this.
			if( !mGameInited && !mIsInitializing )
			{
				mGameInited = true;
				Log.d( "MortarGameView", "Splash finished.  GameInit" );
				// Custom game initialization code goes here
				preGameInit();
				mGame.GameInit();
				postGameInit();
				
				// preGameInit reads the splash, so the startup texture is cleared and the splash
				// released only after GameInit. Once mSplash is null, onSurfaceChanged skips the
				// splash.
				NativeGameLib.SetStartupTexture( null, 0, 0, false );
				mSplash.ReleaseResources( glUnused );
				mSplash = null;

			}
			else if( !mIsInitializing && !mSkipNextDraw )
			{
				// Custom game render code goes here
				mGame.Render( glUnused );
			}

			// Cleared on every frame, so a skip requested by onResume drops at most one game
			// render, and one requested during the splash phase has no effect.
			mSkipNextDraw = false;

			if ( USE_GFX_FIX )
			{
				glUnused.glFlush();
				glUnused.glFinish();
			}
		}

		/**
		 * Needs mSplash non-null; it is called only before the splash is released.
		 */
		private void preGameInit()
		{
			// The engine shows the splash until it has initialised.
			mSplash.SetStartupTexture();
		}

		private void postGameInit()
		{
			// Custom code goes here e.g. resource initialization
		}

		public void onSurfaceChanged( GL10 glUnused, int width, int height )
		{
			m_width = width;
			m_height = height;
			glUnused.glViewport( 0, 0, width, height );
			if( mSplash != null )
				mSplash.SetScreenSize( width, height );

			mGame.onSurfaceChanged( glUnused, width, height );
		}

		public void onSurfaceCreated( GL10 glUnused, EGLConfig config )
		{
			mGame.onSurfaceCreated( glUnused, config );
		}

		/**
		 * Runs on the caller's thread rather than the GL thread and passes null in place of GL10,
		 * so only stored sizes change here.
		 */
		public void UpdateScreenSize( int width, int height )
		{
			m_width = width;
			m_height = height;
			mGame.onSurfaceChanged( null, width, height );
			// glViewport will occur in onSurfaceChanged
		}

		public void skipNextDraw()
		{
			mSkipNextDraw = true;
		}
	}

	/**
	 * chooseConfig asks EGL for every config matching mConfigSpec, then picks one from them with
	 * the ranking chooseConfig( egl, display, configs ).
	 */
	public class IntelligentConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		protected int mEGLContextClientVersion;
		// What the view asked for: alpha when translucent, and at least this depth (never below 16) and stencil.
		private final boolean mTranslucent;
		private final int mDepth;
		private final int mStencil;
		
		/**
		 * Defaults to client version 0, opaque, depth 16 and stencil 0.
		 */
		public IntelligentConfigChooser()
		{
			this( 0 );
		}

		public IntelligentConfigChooser( int eglContextClientVersion )
		{
			this( eglContextClientVersion, false, 16, 0 );
		}

		public IntelligentConfigChooser( int eglContextClientVersion, boolean translucent, int depth, int stencil )
		{
			mEGLContextClientVersion = eglContextClientVersion;
			mTranslucent = translucent;
			// For example, depth 0 or 8 becomes 16, while 24 stays 24.
			mDepth = Math.max( 16, depth );
			mStencil = stencil;
			// Scratch array shared by every attribute query and used as the count output of
			// eglChooseConfig, so each call overwrites element 0.
			mValue = new int[ 1 ];

			// EGL treats these sizes as minimums, so 1 accepts any non-zero colour size and an
			// alpha of 0 accepts any alpha; the ranking below then chooses among them.
			int[] configSpec = new int[]{
			EGL10.EGL_RED_SIZE, 1,
			EGL10.EGL_GREEN_SIZE, 1,
			EGL10.EGL_BLUE_SIZE, 1,
			EGL10.EGL_ALPHA_SIZE, translucent ? 8 : 0,
			EGL10.EGL_DEPTH_SIZE, mDepth,
			EGL10.EGL_STENCIL_SIZE, stencil,
			EGL10.EGL_NONE
			};
			mConfigSpec = filterConfigSpec( configSpec );
		}

		/**
		 * Only when the client version is exactly 2 is EGL_RENDERABLE_TYPE added. Example: the
		 * 13-entry spec (six pairs plus EGL_NONE) becomes 15 entries; the first 12 are copied,
		 * then RENDERABLE_TYPE, 4 and EGL_NONE fill indexes 12 to 14.
		 */
		private int[] filterConfigSpec( int[] configSpec )
		{
			if( mEGLContextClientVersion != 2 )
			{
				return configSpec;
			}
			int len = configSpec.length;
			int[] newConfigSpec = new int[ len + 2 ];
			System.arraycopy( configSpec, 0, newConfigSpec, 0, len-1 );
			newConfigSpec[ len-1 ] = EGL10.EGL_RENDERABLE_TYPE;
			newConfigSpec[ len ] = 4;  /* EGL_OPENGL_ES2_BIT */
			newConfigSpec[ len+1 ] = EGL10.EGL_NONE;
			return newConfigSpec;
		}

		/**
		 * Uses the two-call EGL pattern: the first call with a null array returns only the count,
		 * and the second fills an array of that size. Every failure, and a null pick, becomes an
		 * IllegalArgumentException.
		 */
		@Override
		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
		{
			int[] num_config = mValue;
			if( !egl.eglChooseConfig( display, mConfigSpec, null, 0, num_config ) )
			{
				throw new IllegalArgumentException( "eglChooseConfig failed" );
			}

			int numConfigs = num_config[ 0 ];

			if( numConfigs <= 0 )
			{
				throw new IllegalArgumentException( "No configs match configSpec" );
			}
			EGLConfig[] configs = new EGLConfig[ numConfigs ];
			if( !egl.eglChooseConfig( display, mConfigSpec, configs, numConfigs, num_config ) )
			{
				throw new IllegalArgumentException( "eglChooseConfig#2 failed" );
			}

			EGLConfig config = chooseConfig( egl, display, configs );
			if( config == null )
			{
				throw new IllegalArgumentException( "No config chosen" );
			}

			return config;
		}

		protected int[] mValue;
		// Subclasses can adjust these values:
		protected int[] mConfigSpec;

		/**
		 * Returns defaultValue when the query fails, which lets callers mark failed queries with a
		 * value such as -1 or 1337.
		 */
		private int findConfigAttrib( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue )
		{
			if( egl.eglGetConfigAttrib( display, config, attribute, mValue ) )
			{
				return mValue[ 0 ];
			}
			return defaultValue;
		}

		/**
		 * Decimal values other than the named EGL constants and 0, 1 and -1 are returned as plain
		 * numbers.
		 */
		String EGLConfigToString( int i )
		{
			switch( i )
			{
			case EGL10.EGL_NONE:
				return "NONE";
			case 1: /* EGL_TRUE */
				return "TRUE";
			case 0: /* EGL_FALSE */
				return "FALSE";
			case -1: /* EGL_DONT_CARE */
				return "DONT_CARE";
			case EGL10.EGL_SLOW_CONFIG:
				return "SLOW_CONFIG";
			case EGL10.EGL_NON_CONFORMANT_CONFIG:
				return "NON_CONFORMANT_CONFIG";
			default:
			{
				return i + "";
			}
			}
		}

		/**
		 * Builds a one-line description for logging. -1 and 1337 in the output mark attributes
		 * whose query failed.
		 */
		String GetConfigDescript( EGL10 egl, EGLDisplay display, EGLConfig config )
		{
			int red = findConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0 );
			int green = findConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0 );
			int blue = findConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0 );
			int alpha = findConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0 );
			int depth = findConfigAttrib( egl, display, config, EGL10.EGL_DEPTH_SIZE, 0 );
			int stencil = findConfigAttrib( egl, display, config, EGL10.EGL_STENCIL_SIZE, 0 );
			int samplebuffers = findConfigAttrib( egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, -1 );
			int samples = findConfigAttrib( egl, display, config, EGL10.EGL_SAMPLES, -1 );

			int caveat = findConfigAttrib( egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1 );
			int nativeRenderable = findConfigAttrib( egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, -1 );
			int renderableType = findConfigAttrib( egl, display, config, EGL10.EGL_RENDERABLE_TYPE, -1 );
			int surfaceType = findConfigAttrib( egl, display, config, EGL10.EGL_SURFACE_TYPE, -1 );
			int bindToRGB = findConfigAttrib( egl, display, config, 12345 /* EGL_BIND_TO_TEXTURE_RGB */, 1337 );
			int bindToRGBA = findConfigAttrib( egl, display, config, 12346 /* EGL_BIND_TO_TEXTURE_RGBA */, 1337 );
			int maxPBufferWidth = findConfigAttrib( egl, display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, 1337 );
			int maxPBufferHeight = findConfigAttrib( egl, display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, 1337 );
			int maxPBufferPixels = findConfigAttrib( egl, display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, 1337 );

			return "RGBA(" + red + "," + green + "," + blue + "," + alpha + ") " +
					"Depth/Stencil: " + depth + "/" + stencil + ", " +
					"SampleBuffers: " + samplebuffers + ", Samples: " + samples + ", " +
					"Caveat: " + EGLConfigToString( caveat ) + ", " +
					"Native renderable: " + EGLConfigToString( nativeRenderable ) + ", " +
					"RenderableType: " + renderableType + ", SurfaceType: " + surfaceType + ", " +
					"Bind To RGB: " + bindToRGB + ", Bind To RGBA: " + bindToRGBA + ", " +
					"Max PBuffer W: " + maxPBufferWidth + ", Max PBuffer H: " + maxPBufferHeight + ", Max PBuffer Pix: " + maxPBufferPixels;
		}

		/**
		* Priority (higher is better):
		*    Conformant -> Non-conformant -> Unspecified -> Slow -> Unknown
		*/
		protected int GetCaveatPriority( EGL10 egl, EGLDisplay display, EGLConfig config )
		{
			// A failed query yields -1 and therefore priority 2, the same as EGL_DONT_CARE.
			int caveat = findConfigAttrib( egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1 );

			switch( caveat )
			{
			case EGL10.EGL_NONE:         // Fully conformant, use this!
				return 4;
			case EGL10.EGL_SLOW_CONFIG:  // Slow, not good at all
				return 1;
			case EGL10.EGL_NON_CONFORMANT_CONFIG:  // Non-conformant
				return 3;
			case -1:                     // EGL_DONT_CARE or attribute not available
				return 2;
			default:
				return 0;                            // unknown caveat
			}
		}

		protected int GetPixelFormat( EGL10 egl, EGLDisplay display, EGLConfig config )
		{
			int red   = findConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0 );
			int green = findConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0 );
			int blue  = findConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0 );
			int alpha = findConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0 );

			return GetPixelFormat( egl, display, config, red, green, blue, alpha );
		}

		/**
		 * Returns a small code for each recognised channel layout, for example 8/8/8/8 gives 1 and
		 * 5/6/5/0 gives 4. Other layouts give 0, such as 8/8/8 with 4 alpha bits, which passes the
		 * first test but matches neither inner case.
		 */
		protected int GetPixelFormat( EGL10 egl, EGLDisplay display, EGLConfig config, int red, int green, int blue, int alpha )
		{
			// 8 bit R8G8B8 formats
			if( red == 8 && green == 8 && blue == 8 )
			{
				if( alpha == 8 )
					return 1; // RGBA(8888)
				else if( alpha == 0 )
					return 3; // RGBx(8888)

				// 16 bit R5G6B5 or R5G5B5A1 formats
			}
			else if( red == 5 && blue == 5 )
			{
				if( green == 6 && alpha == 0 )
					return 4; // RGBx(5650)
				else if( green == 5 && alpha == 1 )
					return 6; // RGBA(5551)

				// 16 bit R4G4B4A4 format
			}
			else if( red == 4 && green == 4 && blue == 4 && alpha == 4 )
			{
				return 7; // RGBA(4444)

				// 8 bit R3G3B2 format
			}
			else if( red == 3 && green == 3 && blue == 2 && alpha == 0 )
			{
				return 11; // RGBx(332)
			}

			return 0; // UNKNOWN FORMAT
		}

		/**
		* Priority:
		*    Lower diffrence from RGB888 -> Higher
		*/
		protected int GetRGBDiff( EGL10 egl, EGLDisplay display, EGLConfig config )
		{
			final int targetRed = 8;
			final int targetGreen = 8;
			final int targetBlue = 8;

			// Example for an opaque view: 5/6/5 with no alpha scores 3*2 + 2*2 + 3*2 + 0 = 16. A
			// failed query reads as 0 bits and costs 16 for that channel.
			int red   = findConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0 );
			int green = findConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0 );
			int blue  = findConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0 );

			// Each colour bit off from 8 costs 2 and any alpha costs 1 (for a translucent view, no
			// alpha costs 1), so RGB888 without alpha scores 0 and RGBA8888 scores 1, and opaque
			// configs are preferred at equal colour depth unless the view is translucent.
			return Math.abs( red-targetRed )*2 + Math.abs( green-targetGreen )*2 + Math.abs( blue-targetBlue )*2 + ((findConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0 ) != 0) != mTranslucent ? 1 : 0);
		}

		/**
		* Choose a configuration with a depth of 16+ bits
		*/
		protected EGLConfig chooseConfig( EGL10 egl, EGLDisplay display, EGLConfig[] configs )
		{
			EGLConfig bestCfg = null;
			int bestCaveat = -1;        // -1 is invalid
			int bestRGBDiff = 0x00100000; // Should be a large number of some sort. Defined in GetRGBDiff() as:
										  // Math.abs(red - targetRed)*2 + Math.abs(green - targetGreen)*2 + Math.abs(blue - targetBlue)*2 + (alpha != 0 ? 1 : 0);

			for( EGLConfig cfg : configs )
			{
				// Depth and stencil below what the view asked for filter configs out.
				int depth = findConfigAttrib( egl, display, cfg, EGL10.EGL_DEPTH_SIZE, 0 );
				int stencil = findConfigAttrib( egl, display, cfg, EGL10.EGL_STENCIL_SIZE, 0 );

				// mDepth is at least 16, so shallower depth buffers are always rejected.
				if( depth >= mDepth && stencil >= mStencil )
				{
					int curCaveat = GetCaveatPriority( egl, display, cfg );
					int curRGBDiff = GetRGBDiff( egl, display, cfg );

					// Take a better caveat priority, or a smaller RGB diff from 8 8 8 at an equal or better caveat priority
					if( (bestCaveat < curCaveat)
						|| (bestCaveat <= curCaveat && curRGBDiff < bestRGBDiff) )
					{
						bestCaveat = curCaveat;
						bestRGBDiff = curRGBDiff;
						bestCfg = cfg;
					}
				}
			}

			// Returns null when no config has the depth and stencil asked for; the caller turns that
			// into an exception.
			return bestCfg;
		}
	}

	// GLSurfaceView constructors
	private MortarGameView( Context context, MortarGameActivity activity )
	{
		// Private; instances come only from InternalConstruct, which Construct also calls. A depth
		// of 0 here becomes 16 in the chooser.
		super( context );
		init( false, 0, 0, context, activity );
	}

	private MortarGameView( Context context, MortarGameActivity activity, boolean translucent, int depth, int stencil )
	{
		super( context );
		init( translucent, depth, stencil, context, activity );
	}

	/**
	 * The Input Event Factory
	 */
	protected static TouchInputHandler CreateTouchHandler()
	{
		// Catching Throwable also covers errors raised while creating the multi-touch class, and
		// falls back to the single-touch handler.
		try
		{
			return new MultiTouchInputHandler();
		}
		catch( Throwable t )
		{
			Log.e( TAG, "Failed to create Multi-Touch handler, reason: " + t.getMessage() );
			return new TouchInputHandler(); // single touch handler
		}
	}


	// -----------------------------------------------------------------------------------------------------
	// Public Interface
	// -----------------------------------------------------------------------------------------------------

	public static IMortarGameView Construct( Context context, MortarGameActivity activity )
	{
		// Returns the interface type; InternalConstruct gives callers the concrete view.
		return MortarGameView.InternalConstruct( context, activity );
	}

	public static IMortarGameView Construct( Context context, MortarGameActivity activity, boolean translucent, int depth, int stencil )
	{
		return MortarGameView.InternalConstruct( context, activity, translucent, depth, stencil );
	}

	@Override
	public void RegisterKeyEvent( KeyEvent e )
	{
		m_renderer.RegisterKeyEvent( e );
	}

	@Override
	public void UpdateScreenSize( int width, int height )
	{
		m_renderer.UpdateScreenSize( width, height );
	}

	@Override
	public SurfaceView getSurfaceView()
	{
		return this;
	}

	@Override
	public TouchInputHandler getTouchInputHandler()
	{
		return mTouchInputHandler;
	}

	public void SetInputEnabled( boolean inputEnabled )
	{
		MortarGameView.m_isInputEnabled = inputEnabled;
	}

	@Override
	public WindowInsets onApplyWindowInsets( WindowInsets insets )
	{
		// Only on API 28 and above, and only when a cutout is present, are insets sent. The values
		// are captured as locals and queued so the native call runs on the GL thread. The insets
		// are always passed on to the superclass.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
		{
			DisplayCutout cutout = insets.getDisplayCutout();
			if( cutout != null )
			{
				int left = cutout.getSafeInsetLeft();
				int right = cutout.getSafeInsetRight();
				int top = cutout.getSafeInsetTop();
				int bottom = cutout.getSafeInsetBottom();
				queueEvent( () -> NativeGameLib.onViewInsetsUpdated( left, right, top, bottom ) );
			}
		}

		return super.onApplyWindowInsets( insets );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Returns true for every key except those HandleKey leaves to the system, even while input
		// is disabled.
		if( HandleKey( keyCode, event ) )
		{
			// While input is disabled the key is consumed but not passed to the game.
			if( m_isInputEnabled )
				this.RegisterKeyEvent( event );
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if( HandleKey( keyCode, event ) )
		{
			// While input is disabled the key is consumed but not passed to the game.
			if( m_isInputEnabled )
				this.RegisterKeyEvent( event );
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Decides by key code alone; the event is not examined.
	 */
	private boolean HandleKey( int keyCode, KeyEvent event )
	{
		boolean consumed = true;

		switch( keyCode )
		{
		// these keys are left to the system and the activity
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			consumed = false;
			break;
		}

		return consumed;
	}

	@Override
	public void onResume()
	{
		// The skip is requested before super.onResume restarts rendering, so the first game frame
		// after resume is not drawn.
		if( m_renderer != null )
			m_renderer.skipNextDraw();

		SoundStateManager.onResume();

		super.onResume();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Returns true for every event, so the view consumes all touches. Down events notify the
		// sound manager even while input is disabled.
		if( m_isInputEnabled )
			mTouchInputHandler.onTouchEvent( event );

		// Notify the sound manager of new touches
		int actionCode = event.getActionMasked();
		switch( actionCode & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				SoundStateManager.onTouch();
				break;
		}
		return true;
	}

	private static void checkEglError( String prompt, EGL10 egl )
	{
		int error;
		// Loops until EGL_SUCCESS, logging each queued error in hex, so it drains every pending
		// error rather than just the first.
		while( (error = egl.eglGetError()) != EGL10.EGL_SUCCESS )
		{
			Log.e( TAG, String.format( "%s: EGL error: 0x%x", prompt, error ) );
		}
	}

	// -----------------------------------------------------------------------------------------------------

	public static MortarGameView InternalConstruct( Context context, MortarGameActivity activity )
	{
		return new MortarGameView( context, activity );
	}

	public static MortarGameView InternalConstruct( Context context, MortarGameActivity activity, boolean translucent, int depth, int stencil )
	{
		return new MortarGameView( context, activity, translucent, depth, stencil );
	}

	private void init( boolean translucent, int depth, int stencil, Context context, MortarGameActivity activity )
	{
		// GLSurfaceView requires the client version and the config chooser to be set before
		// setRenderer, which throws if they are set after it. The same version is also passed to
		// the chooser to decide whether EGL_RENDERABLE_TYPE is added.
		setEGLContextClientVersion( NativeGameLib.GLESVersion() );

		mTouchInputHandler = CreateTouchHandler();

		if( translucent )
		{
			// A translucent view needs both a translucent holder format and the 8 alpha bits the
			// chooser then requests.
			this.getHolder().setFormat( PixelFormat.TRANSLUCENT );
		}

		// Pick an EGLConfig with at least 16-bit depth and the asked depth and stencil, preferring colour closest to RGB8
		setEGLConfigChooser( new IntelligentConfigChooser( NativeGameLib.GLESVersion(), translucent, depth, stencil ) );

		this.m_renderer = new Renderer( context, activity );
		setRenderer( this.m_renderer );

		// Keep the EGL context while the view is paused
		this.setPreserveEGLContextOnPause( true );
	}
	
	public boolean GetGfxFix()
	{
		// Static, so the flag is shared by every view. It is read by the renderer on each frame.
		return USE_GFX_FIX;
	}
	
	public void SetGfxFix( boolean gfxFixEnabled )
	{
		USE_GFX_FIX = gfxFixEnabled;
		// Logs at warning level on every call, including when the value is unchanged.
		Log.w( TAG, "Setting GFX Fix to " + gfxFixEnabled );
	}

	/**
	 * This null initializer runs right after super(context) and before init, so the handler that
	 * init assigns is kept.
	 */
	private TouchInputHandler mTouchInputHandler = null;

}
