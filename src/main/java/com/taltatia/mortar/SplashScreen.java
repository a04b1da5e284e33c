/*
 * Draws an image resource as one textured quad that fills the screen, using either the OpenGL ES 1
 * fixed-function path or the ES 2 shader path, picked by NativeGameLib.GLESVersion(). Render
 * creates GL resources lazily on the frame where the texture handle is 0: shaders are built only
 * for ES 2, and the bitmap is uploaded either way. The decoded pixels are also copied into a
 * RawPixelData, which SetStartupTexture later hands to native code. RecalculateDisplayQuad
 * rebuilds the quad whenever the screen size or texture size changes. ReleaseResources zeroes the
 * handles so that the next Render creates everything again.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SplashScreen
{
    /**
     * This flag is static and each constructor overwrites it; checkGlError throws only while it is
     * true.
     */
    private static boolean isDebugBuild = false;
    private static String  TAG          = "taltatia.Mortar.SplashScreen";


    private Context        mContext    = null;
    private int            mResourceID = 0;

    private Quad           mQuad       = null;
    /**
     * A value of 2 selects shaders in CreateResources and Render, and 1 selects fixed-function
     * matrices in Render; LoadTextures tests for less than 2.
     */
    private int            mGlesVersion;

    /**
     * A handle of 0 means not created; LoadShaders builds only while both shader handles are 0.
     */
    private int            m_shaderProgram          = 0;
    private int            m_fragShader             = 0;
    private int            m_vertShader             = 0;
    /**
     * Locations are -1 when the shader has no active variable of that name; Render skips uniforms
     * with negative locations.
     */
    private int            m_shaderAttrib_pos       = 0;
    private int            m_shaderAttrib_uv        = 0;
    private int            m_shaderAttrib_vertColour = 0;
    private int            m_shaderUniform_matrixWorld = 0;
    private int            m_shaderUniform_matrixView  = 0;
    private int            m_shaderUniform_matrixProj  = 0;
    private int            m_shaderUniform_diffuseMap  = 0;
    private int            m_shaderUniform_displayColour = 0;

    /**
     * A handle of 0 means there is no texture, which makes Render call CreateResources.
     */
    private int[]          m_textures               = null; //[1]; 0 - splash texture
    /**
     * The same matrix is uploaded to the world, view and projection uniforms, so this class
     * applies no transform to the quad.
     */
    private float[]        m_identityMatrix4x4 =              {1.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 1.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 1.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 1.0f };

    /**
     * These defaults are used until SetScreenSize is called.
     */
    private int            m_screenWidth            = 480;
    private int            m_screenHeight           = 320;

    /**
     * This is the CPU copy of the decoded splash pixels; its Width and Height drive the quad's
     * aspect ratio.
     */
    private RawPixelData   m_rawTexture             = new RawPixelData();


    // **********************************************************************************************

    public SplashScreen( Context context, int resourceId )
    {
        isDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;

        // A 1x1 size keeps RecalculateDisplayQuad from dividing by zero before an image loads;
        // with the 480x320 defaults it gives v = (1 - 1/1.5)/2 ≈ 0.167.
        m_rawTexture.Width = 1;
        m_rawTexture.Height = 1;

        mContext = context;
        mResourceID = resourceId;
        mGlesVersion = NativeGameLib.GLESVersion();

        // A quad exists from construction, so Render has one to draw even if the texture later
        // fails to load.
        RecalculateDisplayQuad();
        m_textures = new int[1];
        m_textures[0] = 0;
    }

    // **********************************************************************************************

    private void LoadShaders( GL10 gl )
    {
        if ( (m_vertShader == 0) && (m_fragShader == 0) )
        {
            String vertShaderSource = readRawResource( R.raw.splash_screen_shader_vert );
            String fragShaderSource = readRawResource( R.raw.splash_screen_shader_frag );

            m_vertShader = loadShader(GLES20.GL_VERTEX_SHADER, vertShaderSource);
            m_fragShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragShaderSource);

            // If either compile failed, m_shaderProgram stays 0 and the check below throws.
            if ( (m_vertShader != 0) && (m_fragShader != 0) )
            {
                m_shaderProgram = createShaderProgram( m_vertShader, m_fragShader );

                // These names must match the variables in the raw shader sources or the lookups
                // return -1.
                m_shaderAttrib_pos = getShaderAttrib( "IN_position" );
                m_shaderAttrib_uv = getShaderAttrib( "IN_uv" );
                m_shaderAttrib_vertColour = getShaderAttrib( "IN_vertexcolour" );

                m_shaderUniform_matrixWorld = getShaderUniform( "worldmatrix" );
                m_shaderUniform_matrixView = getShaderUniform( "viewmatrix" );
                m_shaderUniform_matrixProj = getShaderUniform( "projectionmatrix" );
                m_shaderUniform_diffuseMap = getShaderUniform( "DiffuseMap" );
                m_shaderUniform_displayColour = getShaderUniform( "displaycolour" );

                Log.i( TAG, "Created shader program successfully" );
                Log.i( TAG, "Uniform matrixWorld: "+m_shaderUniform_matrixWorld );
                Log.i( TAG, "Uniform matrixView:  "+m_shaderUniform_matrixView );
                Log.i( TAG, "Uniform matrixProj:  "+m_shaderUniform_matrixProj );
                Log.i( TAG, "Uniform diffuseMap:  "+m_shaderUniform_diffuseMap );
                Log.i( TAG, "Attribute pos:        "+m_shaderAttrib_pos );
                Log.i( TAG, "Attribute uv:         "+m_shaderAttrib_uv );
                Log.i( TAG, "Attribute vertColour: "+m_shaderAttrib_vertColour );
            }
        }

        // This also throws on a repeat call after a failed link, because the shader handles are
        // then non-zero and the build is skipped.
        if ( m_shaderProgram == 0 )
        {
            throw new Error( "Failed to create the shader for rendering the splash screen. V: " + m_vertShader + ", F: " + m_fragShader + ", P: " + m_shaderProgram );
        }
    }

    private void LoadTextures( GL10 gl )
    {
        // An existing handle is reused, so only the first call, or the first after
        // ReleaseResources, generates a name.
        if ( m_textures[0] == 0 )
        {
            gl.glGenTextures( m_textures.length, m_textures, 0 );
            checkGlError( "glGenTextures()" );
        }

        gl.glBindTexture( GL10.GL_TEXTURE_2D, m_textures[0] );
        checkGlError( "glBindTexture()" );

        InputStream is = mContext.getResources().openRawResource( mResourceID );
		Bitmap bitmap = null;

		try
		{
 			bitmap = BitmapFactory.decodeStream( is );
            // The pixels are copied out and uploaded before the finally block recycles the bitmap,
            // which frees its pixel memory.
            m_rawTexture.Load(bitmap);
            GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );
            checkGlError( "texImage2D()" );
            // The texture's real dimensions are now known, so the quad's range is derived again
            // from them.
            RecalculateDisplayQuad();
		}
		catch(Exception e)
		{
			// Failures are only logged; the filter and blend setup below still runs on the bound
			// handle.
			Log.e(TAG, "Failed to load splash texture: "+e.getMessage());
		}
        finally
        {
            if ( bitmap != null )
            {
                bitmap.recycle();
            }
            try
            {
                is.close();
            }
            catch(IOException e)
            {}
        }

        // No mipmaps are uploaded, so the minifying filter must not use them or the texture would
        // be incomplete.
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
        checkGlError( "glTexParameterf(GL_TEXTURE_MIN_FILTER)" );
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
        checkGlError( "glTexParameterf(GL_TEXTURE_MAG_FILTER)" );

        gl.glEnable( GL10.GL_BLEND );
        checkGlError( "glEnable(GL_BLEND)" );

        if ( mGlesVersion < 2 )
        {
            // In fixed-function mode, MODULATE multiplies the texel by the current vertex colour.
            gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );
            checkGlError( "glTexEnvf()" );
        }
    }

    /**
     * Recalculates the UV coordinates of the display quad so the texture aspect ratio is maintained.
     */
    private void RecalculateDisplayQuad()
    {
        // The quad's range follows from the product of the screen ratio W/H and the texture ratio
        // H/W. A product below 1 means the texture is wider than the screen, so u trims both
        // sides; otherwise v trims top and bottom. Example: a 512x256 texture on a 480x320 screen
        // gives 1.5 * 0.5 = 0.75, so u = 0.125 and the range is 0.125 to 0.875.
        float screenAspectRatio  = ( m_screenWidth / (float) m_screenHeight);
        float textureAspectRatio = ( m_rawTexture.Height/ (float) m_rawTexture.Width);
        float aspectRatioProduct = screenAspectRatio * textureAspectRatio;

        float u = 0.0f;
        float v = 0.0f;

        if ( aspectRatioProduct < 1.0f )
        {
            u = (1.0f - aspectRatioProduct) / 2.0f;
        }
        else
        {
            // Example: a square texture on a 480x320 screen gives a product of 1.5, so this is
            // 0.667 and v = 0.167.
            float aspectRelationshipBetweenTextureAndScreen = 1.0f / aspectRatioProduct;
            v = (1.0f - aspectRelationshipBetweenTextureAndScreen) / 2.0f;
        }

        // A new Quad replaces the old one on each recalculation.
        mQuad = new Quad( mGlesVersion, u, 1.0f - u, v, 1.0f - v );
    }


    // **********************************************************************************************

    private static void checkGlError( String func )
    {
        int error;
        // GL can hold several error flags, so the loop drains them all; in debug builds the first
        // error throws instead.
        while ( (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR )
        {
            Log.e(TAG, func + ": glError " + error);

            if ( isDebugBuild )
            {
                throw new RuntimeException(func + ": glError " + error);
            }
        }
    }

    /**
     * This returns 0 after logging and deleting a program that fails to link. The shaders are not
     * deleted here; ReleaseResources deletes them.
     */
    private static int createShaderProgram( int vertexShader, int fragmentShader )
    {
        int program = GLES20.glCreateProgram();

        if (program != 0)
        {
            GLES20.glAttachShader(program, vertexShader );
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader );
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE)
            {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram( program );
                program = 0;
            }
        }

        return program;
    }


    private int getShaderAttrib( String attrib )
    {
        int value = GLES20.glGetAttribLocation( m_shaderProgram, attrib );
        checkGlError( "glGetAttribLocation: " + attrib );

        return value;
    }

    private int getShaderUniform( String uniform )
    {
        int uniformValue = GLES20.glGetUniformLocation( m_shaderProgram, uniform );
        checkGlError( "glGetUniformLocation: " + uniform );

        return uniformValue;
    }

    /**
     * This returns 0 after logging the info log and deleting a shader that fails to compile.
     */
    private static int loadShader( int shaderType, String source )
    {
        int shader = GLES20.glCreateShader(shaderType);
        if ( shader != 0 )
        {
            GLES20.glShaderSource( shader, source );
            GLES20.glCompileShader( shader );

            int[] compiled = new int[1];
            GLES20.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, compiled, 0 );
            if ( compiled[0] == 0 )
            {
                Log.e( TAG, "Could not compile shader " + shaderType + ":" );
                Log.e( TAG, GLES20.glGetShaderInfoLog(shader) );
                GLES20.glDeleteShader( shader );
                shader = 0;
            }
        }

        return shader;
    }

    private String readRawResource( int resourceId )
    {
        InputStream resourceStream = mContext.getResources().openRawResource( resourceId );
        String sourceCode = null;

        try
        {
            // The \A (start of input) delimiter makes next() return the whole stream as one token;
            // an empty resource leaves the result null.
            Scanner scanner = new Scanner( resourceStream ).useDelimiter( "\\A" );
            if ( scanner.hasNext() )
            {
                sourceCode = scanner.next();
            }
        }
        catch ( Exception e )
        {
            Log.e(TAG, "Failed to load raw resource " +  resourceId + ", reason: " + e.getMessage() );
            sourceCode = null;
        }
        finally
        {
            try
            {
                resourceStream.close( );
            }
            catch( IOException e )
            {}
        }

        return sourceCode;
    }


    // **********************************************************************************************

    public void CreateResources( GL10 gl )
    {
        // Shaders are needed only on ES 2, while the texture is loaded on every version.
        if ( mGlesVersion == 2 )
        {
            LoadShaders( gl );
            checkGlError( "LoadShaders()" );
        }


        LoadTextures( gl );
    }

    // *********************************************************************************************

    public boolean HasFinished()
    {
        return true;
    }

    public void Render( GL10 gl )
    {
        // calculate delta time

        long currentTime = System.nanoTime();
        // The first frame gets a delta of 0.
        if ( previousTime == 0 )
        {
            previousTime = currentTime;
        }

        long elapsedTimeInNano = currentTime - previousTime;
        // Nanoseconds are scaled to seconds, so a frame of 16,666,667 ns passes about 0.0167 to
        // Update.
        Update( elapsedTimeInNano * .000000001f );
        previousTime = currentTime;

        int error;

        // Errors left by earlier GL calls are drained here, so the checks below report only this
        // class's calls and do not throw for them in debug builds.
        while ( (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR )
        {
            Log.e(TAG, "GL Error from outside the SplashScreen class: " + error );
        }

        // Creation is lazy, and it runs again after ReleaseResources has zeroed the handle.
        if ( m_textures[0] == 0 )
        {
            CreateResources(gl);
            checkGlError("CreateResources()");
        }

        gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
        checkGlError("glClear");

        if ( mGlesVersion == 2 )
        {
            GLES20.glUseProgram( m_shaderProgram );
            checkGlError( "glUseProgram" );
        }

        gl.glBindTexture( GL10.GL_TEXTURE_2D, m_textures[0] );
        checkGlError( "glBindTexture: GL10.GL_TEXTURE_2D" );

        // The clockwise front-face setting is not restored after drawing.
        gl.glFrontFace( GL11.GL_CW );
        checkGlError( "glFrontFace: gl.GL_CW" );

        if ( mGlesVersion == 1 )
        {
            // On ES 1, identity projection and modelview matrices pass the quad's coordinates
            // through unchanged.
            gl.glEnable( GL10.GL_TEXTURE_2D );
            gl.glMatrixMode( GL10.GL_PROJECTION );
            gl.glLoadIdentity();
            gl.glMatrixMode( GL10.GL_MODELVIEW );
            gl.glLoadIdentity();
        }
        else
        {
            // The sampler is set to unit 0 below, so the texture must be bound while unit 0 is
            // active.
            GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

            if ( m_shaderUniform_diffuseMap >= 0 )
            {
                GLES20.glUniform1i( m_shaderUniform_diffuseMap, 0 );
                checkGlError( "glUniform1i" );
            }

            if ( m_shaderUniform_displayColour >= 0 )
            {
                GLES20.glUniform4f( m_shaderUniform_displayColour, 1.0f, 1.0f, 1.0f, 1.0f );
                checkGlError( "glUniform1i" );
            }

            if ( m_shaderUniform_matrixWorld >= 0 )
            {
                GLES20.glUniformMatrix4fv( m_shaderUniform_matrixWorld,
                                           1,
                                           false,
                                           m_identityMatrix4x4,
                                           0 );
                checkGlError( "glUniformMatrix4fv: world" );
            }

            if ( m_shaderUniform_matrixView >= 0 )
            {
                GLES20.glUniformMatrix4fv( m_shaderUniform_matrixView,
                                           1,
                                           false,
                                           m_identityMatrix4x4,
                                           0 );
                checkGlError( "glUniformMatrix4fv: view" );
            }

            if ( m_shaderUniform_matrixProj >= 0 )
            {
                GLES20.glUniformMatrix4fv( m_shaderUniform_matrixProj,
                                           1,
                                           false,
                                           m_identityMatrix4x4,
                                           0 );
                checkGlError( "glUniformMatrix4fv: proj" );
            }
        }

        // On ES 1 these locations stay 0 because LoadShaders never ran.
        mQuad.draw( gl, m_shaderAttrib_pos, m_shaderAttrib_uv, m_shaderAttrib_vertColour );
        checkGlError( "mQuad.draw" );

        if ( mGlesVersion == 2 )
        {
            // Unbinding the program keeps it from carrying over into rendering done after this
            // call.
            GLES20.glUseProgram( 0 );
            checkGlError( "glUseProgram: 0" );
        }
    }


    public void Update( float dt )
    {
    }



    public void ReleaseResources( GL10 gl )
    {
        // Zeroing the handle makes the next Render recreate all resources.
        gl.glDeleteTextures( m_textures.length, m_textures, 0 );
        m_textures[0] = 0;

        // Shaders are deleted only when a program exists; shader handles left by a failed link are
        // not cleared here.
        if ( m_shaderProgram != 0 )
        {
            GLES20.glDeleteProgram( m_shaderProgram );
            GLES20.glDeleteShader( m_fragShader );
            GLES20.glDeleteShader( m_vertShader );

            m_shaderProgram = 0;
            m_fragShader = 0;
            m_vertShader = 0;
        }
    }


    public void SetScreenSize(int screenWidth, int screenHeight)
    {
        m_screenWidth= screenWidth;
        m_screenHeight = screenHeight;
        RecalculateDisplayQuad();
    }


    public void SetStartupTexture()
    {
        if ( m_rawTexture.Pixels != null )
        {
            // Pixels stays null until a texture has loaded successfully, so a call before the
            // first Render does nothing.
            NativeGameLib.SetStartupTexture(m_rawTexture.Pixels, m_rawTexture.Width, m_rawTexture.Height, m_rawTexture.HasAlpha);
        }
    }

    // **********************************************************************************************

    public static class RawPixelData
    {
        public int   Width    = 0;
        public int   Height   = 0;
        /**
         * These are packed ARGB ints in rows of Width entries, as Bitmap.getPixels returns them.
         */
        public int[] Pixels   = null;
        public boolean HasAlpha = false;

        public boolean Load( Context context, int rawId )
        {
            // The stream is closed in the finally block after decoding, whether decoding succeeds
            // or not.
            InputStream is = context.getResources().openRawResource( rawId );
            try
            {
                return Load(is);
            }
            finally
            {
                try { is.close(); } catch (java.io.IOException e) { }
            }
        }

        public boolean Load( Bitmap bitmap )
        {
            try
            {
                // A null bitmap throws here before any field changes, so only Pixels is cleared
                // and false is returned.
                Width = bitmap.getWidth();
                Height = bitmap.getHeight();
                HasAlpha = bitmap.hasAlpha();
                Pixels = new int[Width * Height];
                bitmap.getPixels( Pixels, 0, Width, 0, 0, Width, Height );
            }
            catch(Exception e)
            {
                Log.e(TAG, "Failed to load raw texture: " + e.getMessage());
                Pixels = null;
                return false;
            }
            return true;

        }

        public boolean Load( InputStream is )
        {
            try
            {
                // decodeStream returns null for undecodable data, which Load(Bitmap) turns into a
                // false return.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return Load(bitmap);
            }
            catch(Exception e)
            {
                Log.e(TAG, "Failed to load raw texture: "+e.getMessage());
                Pixels = null;
                return false;
            }
        }


    }

    /**
     * A value of 0 means no frame has been rendered yet.
     */
    private long previousTime = 0;
}
