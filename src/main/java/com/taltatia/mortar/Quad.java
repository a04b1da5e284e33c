package com.taltatia.mortar;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A full-screen textured quad, wound clockwise, drawn with the fixed-function pipeline on GLES 1 and
 * through the given shader attributes on GLES 2.
 */
public class Quad
{
    private int         mGlesVersion;
    private FloatBuffer mPositions;
    private FloatBuffer mUVs;

    public Quad( int glesVersion, float uMin, float uMax, float vMin, float vMax )
    {
        mGlesVersion = glesVersion;
        // Triangle strip: top left, top right, bottom left, bottom right.
        mPositions = toBuffer( new float[] { -1.0f, 1.0f,  1.0f, 1.0f,  -1.0f, -1.0f,  1.0f, -1.0f } );
        // The UVs follow the same vertex order, so vMin lands on the top edge: 0, 1, 0, 1 maps the
        // whole texture with its v = 0 row at the top.
        mUVs = toBuffer( new float[] { uMin, vMin,  uMax, vMin,  uMin, vMax,  uMax, vMax } );
    }

    private static FloatBuffer toBuffer( float[] values )
    {
        // Eight floats at 4 bytes each make 32 bytes. The buffer is direct and in native order
        // because GL reads it straight from memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect( values.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        // put leaves the position at the end; it is reset to 0 so GL reads from the first float.
        buffer.put( values ).position( 0 );
        return buffer;
    }

    /**
     * The attribute locations are used on GLES 2 only; a colour location of -1 draws without vertex
     * colour.
     */
    public void draw( GL10 gl, int posAttrib, int uvAttrib, int colourAttrib )
    {
        if ( mGlesVersion < 2 )
        {
            gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
            gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
            gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
            gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, mPositions );
            gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, mUVs );
            gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );
            gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
            // Client states are switched off again, so later draws do not read these arrays.
            gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
            return;
        }

        GLES20.glEnableVertexAttribArray( posAttrib );
        GLES20.glVertexAttribPointer( posAttrib, 2, GLES20.GL_FLOAT, false, 0, mPositions );
        GLES20.glEnableVertexAttribArray( uvAttrib );
        GLES20.glVertexAttribPointer( uvAttrib, 2, GLES20.GL_FLOAT, false, 0, mUVs );
        if ( colourAttrib >= 0 )
        {
            // With no array enabled for it, the colour attribute takes this constant value, opaque
            // white.
            GLES20.glVertexAttrib4f( colourAttrib, 1.0f, 1.0f, 1.0f, 1.0f );
        }
        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
        GLES20.glDisableVertexAttribArray( uvAttrib );
        GLES20.glDisableVertexAttribArray( posAttrib );
    }
}
