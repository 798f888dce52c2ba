/*
 * Drives the GL surface: sets the clear colour and depth testing when the surface is created, and
 * on each frame either does nothing while the app is paused, shows a low-battery warning at most
 * every 3 seconds, or renders the native game and sleeps toward about 30 frames per second. The
 * surface size is stored for screenshots and sent on through MainActivity.CheckDimensions.
 * takeScreenShot can be called from another thread; the capture runs on the GL thread right after
 * the next rendered frame, reads the framebuffer, saves it as a PNG in the cached image directory
 * and hands the bitmap or null to PhotoManager with the caller's value.
 */
package com.obsavik.food;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavik.util.HLLog;
import com.obsavik.util.NativeMain;
import com.obsavik.util.PhotoManager;
import com.obsavik.util.UrlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//**********************************************************************
//**********************************************************************
public class OpenGLRenderer implements GLSurfaceView.Renderer {
//**********************************************************************
    private long m_lPrev    = 0;

    /**
     * Last size from onSurfaceChanged; a screenshot reads exactly this many pixels.
     */
    private int           m_nWidth = 0;
    private int           m_nHeight = 0;

    /**
     * Set by takeScreenShot on another thread and cleared on the GL thread, hence volatile.
     */
    private volatile boolean m_bTakeScreenShot = false;

    /**
     * Passed back unchanged to PhotoManager with the screenshot.
     */
    private long          m_lUserValue;


    /**
     * Starts at 0, so the first low-battery frame always shows the warning.
     */
    private long          m_lPrevLowBat = 0;


    //*******************************************************************
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    //*******************************************************************
        HLLog.d( "OpenGLRenderer.onSurfaceCreated" );

        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 0.5f );
        GLES20.glClearDepthf( 1.0f );
        // Enable depth buffer
        GLES20.glEnable( GLES20.GL_DEPTH_TEST );
        // Set type of depth buffer
        GLES20.glDepthFunc( GLES20.GL_LEQUAL );
       
        // Restarts the frame timer so the time spent creating the surface does not count as frame
        // time.
        m_lPrev = System.currentTimeMillis();
        MainActivity.CheckDimensions();
        
        // Runs on the GL thread with the new context current, and runs again whenever the context
        // is recreated.
        NativeMain.InitRenderMainNative();
        
        // A screenshot request still pending when the surface is recreated is dropped.
        m_bTakeScreenShot    = false;

    } // end of onSurfaceCreated function

    //*******************************************************************
    @Override
    public void onDrawFrame(GL10 gl) {
    //*******************************************************************
        if( MainActivity.IsAppPaused() == true ){
            return;	// multi-threaded situations
        }
        
        long lNow = System.currentTimeMillis();
        
        if( MainActivity.IsLowBattery() ) {
            long lDiffLowBatt = lNow - m_lPrevLowBat;
            // While the battery is low nothing is rendered and the frame timer is not updated, and
            // the warning repeats only once more than 3000 ms have passed since the last one.
            if( 3000 < lDiffLowBatt ) {
                final String szMsg = NativeMain.GetLowBatteryWarning();
                MainActivity.DisplayDialog( szMsg, szMsg );
                m_lPrevLowBat    = lNow;
            }

        } else {
            // rendering after initialisation
            NativeMain.RenderGameNative();
            
            
            
            // Taken right after rendering, before this frame's buffers are swapped, so
            // glReadPixels reads this frame's pixels.
            if( m_bTakeScreenShot ) {
                m_bTakeScreenShot = false;
                doTakeScreenshot( null );
            }
            
            // try to run 30 fps
            long lDiff = System.currentTimeMillis() - m_lPrev;
    
            // Targets about 30 frames per second: when 20 ms have passed since the last frame
            // ended (after its sleep), this one sleeps 13 ms.
            if( lDiff < 33 ) {
                try {
                    Thread.sleep( 33 - lDiff );
                } catch (InterruptedException e) {
                    HLLog.d( "Sleep interrupted:" + e.getMessage() );
                }
            }
            m_lPrev = System.currentTimeMillis();
        }
        
    } // end of onDrawFrame function


    //**********************************************************************
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    //**********************************************************************
        HLLog.d( "OpenGLRenderer.onSurfaceChanged w:" + width + " h:" + height );

        m_nWidth    = width;
        m_nHeight    = height;

        // The viewport covers the whole new surface.
        GLES20.glViewport(0, 0, width, height );
        
        MainActivity.CheckDimensions();
    } // end of onSurfaceChanged function
    
    //**********************************************************************
    private void doTakeScreenshot( GL10 gl )
    //**********************************************************************
    {
        // One int per pixel; the direct buffer holds 4 RGBA bytes per pixel in native byte order,
        // so asIntBuffer reads one whole pixel per int.
        int        b[]    = new int[ m_nWidth * m_nHeight ];
        final ByteBuffer byteBuffer                     =   ByteBuffer.allocateDirect(m_nWidth * m_nHeight * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, m_nWidth, m_nHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        byteBuffer.asIntBuffer().get( b );

        
        
        // RGB_565 drops alpha and keeps 5, 6 and 5 bits for the colour channels.
        Bitmap bitmap    = Bitmap.createBitmap( m_nWidth, m_nHeight, Bitmap.Config.RGB_565 );
        // OpenGL rows are bottom-up, so start at the last row and use a negative stride
        bitmap.setPixels( b, m_nWidth * m_nHeight - m_nWidth, -m_nWidth, 0, 0, m_nWidth, m_nHeight );

        short[] sA            = new short[ m_nWidth * m_nHeight ];
        ShortBuffer sB    = ShortBuffer.wrap( sA );
        // Each short holds one 565 pixel, so the array length equals the pixel count.
        bitmap.copyPixelsToBuffer( sB );
        
        //Making created bitmap (from OpenGL points) compatible with Android bitmap
        for( int i = 0; i < sA.length; ++i ) {
            short v = sA[ i ];
            // On a little-endian device the RGBA bytes read as ints look like 0xAABBGGRR, while
            // setPixels expects 0xAARRGGBB, so red and blue end up swapped; this swaps the two
            // 5-bit end fields back, turning 0xF800 into 0x001F.
            int nRed        = v & 0x001f;
            int nGreen     = v & 0x07e0;
            int nBlue    = v & 0xf800;
            sA[ i ]     =  ( short ) ( ( nRed << 11 ) | nGreen | ( nBlue >> 11 ) );
        }
        // Rewound because copyPixelsToBuffer above left the position at the end.
        sB.rewind( );
        bitmap.copyPixelsFromBuffer(sB);
        
        FileOutputStream fos = null;
        try {
            // Creates the directory when it is missing; each screenshot overwrites the same file.
            File cCacheDir = new File( UrlManager.GetCachedImageDir() );
            if( !cCacheDir.exists() ){
                cCacheDir.mkdirs();
            }
            final String szPath = UrlManager.GetCachedImageDir() + File.separator + "rest_temp.png";
            fos    =    new FileOutputStream( szPath );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );

            fos.flush();
            fos.close();
            
            // Asks the media scanner to index the saved file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(szPath));
            mediaScanIntent.setData(contentUri);
            MainActivity.GetActivity().sendBroadcast(mediaScanIntent);
            
        } catch (final Exception e) {
            HLLog.d( "Error:" + e );
            if( fos != null ) {
                try { fos.close(); } catch( IOException e2 ) {}
            }

            // When saving fails, PhotoManager still gets the user value with a null bitmap.
            PhotoManager.SetScreenshot( null, m_lUserValue);
            return;
        }

        // Passes the colour-corrected bitmap in memory, not one read back from the file.
        PhotoManager.SetScreenshot( bitmap, m_lUserValue);
    }

    //*******************************************************************
    public void takeScreenShot( long lUserValue ){
    //*******************************************************************
        // Only flags the request; the capture happens on the GL thread during the next rendered
        // frame, and a second call before then replaces the user value. The value is set before
        // the flag, so the GL thread that sees the flag sees the value too.
        m_lUserValue            = lUserValue;
        m_bTakeScreenShot    = true;
    }
}
