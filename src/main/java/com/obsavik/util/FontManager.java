package com.obsavik.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontManager
{
    private static Paint m_cPaint = new Paint();
    /**
     * The bitmap, canvas and buffer are shared, so each call overwrites the previous result and
     * calls must not overlap.
     */
    private static Bitmap m_cBitmap = Bitmap.createBitmap( 128, 128, Bitmap.Config.ARGB_8888 );
    private static Canvas m_Canvas = new Canvas( m_cBitmap );    
    /**
     * Holds 128*128 pixels plus two leading slots for width and height.
     */
    private static int[] m_cColorArray = new int[128*128+2];

    private static Typeface m_cBPreplayBold = null;

    // font size according to FontType
    private static final float[] m_fFontSizes =
    { 
    	40.0f,
    	30.0f,
    	64.0f,
    	50.0f,
    	40.0f,
    	38.0f,
    	36.0f,
    	34.0f,
    	32.0f,
    	30.0f,
    	28.0f,
    	26.0f,
    	24.0f,
    	22.0f,
    	20.0f,
    	18.0f,
    	16.0f,
    	14.0f,
    	12.0f,
    	32.0f,
    	24.0f,
    	30.0f,
    };

    /**
     * Sets up the text paint with the game font.
     * 
     * @param cContext activity used to load the font asset
     * @return always true
     */
    public static boolean Initialize( Activity cContext )
    {       
    	m_cPaint.setAntiAlias( true );
    	m_cPaint.setTextAlign( Paint.Align.LEFT );

    	m_cPaint.setARGB( 255, 255, 255, 255 );
        
        // load all font
        m_cBPreplayBold = Typeface.createFromAsset( cContext.getAssets(), "fonts/BPreplayBold.otf" );
        m_cPaint.setTypeface( m_cBPreplayBold );

        return true;
    }        
    
    /**
     * 
     * Generate Char texture on the fly
     * 
     */
    public static int[] GetTextureInfo( String szChar, int nFontID )
    {
        int[] result = null;

        try
        {
            // nFontID indexes m_fFontSizes (0..21). A bad index is caught below and returns null.
            m_cPaint.setTextSize( m_fFontSizes[nFontID]);

			// erase before draw
			m_cBitmap.eraseColor( Color.TRANSPARENT );

            // Adding 0.9 then truncating rounds most fractions up. For example, 20.3 becomes 21,
            // while 20.0 stays 20.
            int nTexW = (int) (m_cPaint.measureText(szChar) + 0.9f);
            int nTexH = (int) (m_cPaint.getFontSpacing() + 0.9f);

            // Glyphs wider or taller than 128 pixels return null.
            if ((128 >= nTexW) && (128 >= nTexH))
            {   
                // first two entries hold the texture width and height,
                // the pixels follow from index 2
                m_cColorArray[0] = nTexW;
                m_cColorArray[1] = nTexH;
                
                // ascent is negative, so the baseline lands at 2 plus its size, leaving a 2-pixel
                // top margin.
                m_Canvas.drawText( szChar, 0, 2 + -(int) m_cPaint.ascent(), m_cPaint );

                // Rows are packed with stride nTexW, so row r starts at 2 + r*nTexW.
                m_cBitmap.getPixels( m_cColorArray, 2, nTexW, 0, 0, nTexW, nTexH );
                
                // The shared buffer is returned, not a copy; callers must read it before the next
                // call.
                result = m_cColorArray;                
            }
            else
            {
                HLLog.d( "Error: size too big for :" + szChar + " " + nTexW + "x" + nTexH  );
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

}
