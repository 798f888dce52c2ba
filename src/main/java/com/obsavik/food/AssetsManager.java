package com.obsavik.food;

import android.app.Activity;

import com.obsavik.util.HLLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//**********************************************************************
//**********************************************************************
public class AssetsManager {
    //**********************************************************************
    static private Activity g_cMainActivity = null;
    //**********************************************************************
    public static void InitAssets( Activity cActivity )
    //**********************************************************************
    {
        // Must run before any load; both loaders return null until the activity is set.
        g_cMainActivity = cActivity; 
    }// end of InitAssets function
    
    //**********************************************************************
    public static byte[] LoadFile( String szFilename )
    //**********************************************************************
    {
    	// Returns the whole asset, or null when uninitialised, on any read error (an asset that
    	// ends early included), or when available() reports zero, so an empty asset also gives
    	// null rather than an empty array.
    	byte[] bBuffer = null;
    	
    	if( g_cMainActivity == null ) {
    		HLLog.d( "main activity is not initialised" );
    		return null;
    	}
    	
		InputStream cInputStream = null;
		// open and read the file
		try {
			cInputStream = g_cMainActivity.getAssets().open( szFilename );
			int nSize = cInputStream.available();
			if( nSize > 0 ) {
				bBuffer = new byte[ nSize ];
				// A single read may stop short of nSize, so the buffer is read in full.
				new DataInputStream( cInputStream ).readFully( bBuffer );
			}
			cInputStream.close();
			// Nulling after close keeps the finally block from closing the stream a second time.
			cInputStream = null;
		} catch (IOException e) {
			HLLog.d( "IOException:" + e.getMessage() );
			bBuffer = null;
		} finally {
			if( cInputStream != null ) {
				try {
					cInputStream.close();
					cInputStream = null;
				} catch( IOException e2 ) {
					HLLog.d( "IOException2:" + e2.getMessage() );
					bBuffer = null;
				}
			}
		}
    
    	return bBuffer;
    }// end of LoadFile function
    
    //**********************************************************************
    public static byte[] LoadFileSegment( String szFilename, int nOffset, int nSizeToRead )
    //**********************************************************************
    {
    	// Returns nSizeToRead bytes starting at nOffset, or null when that range passes the end of
    	// the asset.
    	byte[] bBuffer = null;
    	
    	if( g_cMainActivity == null ) {
    		HLLog.d( "main activity is not initialised" );
    		return null;
    	}
    	
		InputStream cInputStream = null;
		// open and read the file
		try {
			cInputStream = g_cMainActivity.getAssets().open( szFilename );
			int nSize = cInputStream.available();
			
			// Example: a 100-byte asset with offset 90 and size 20 needs 110 bytes, so this gives
			// null.
			if( nSize >= ( nOffset + nSizeToRead ) ) {
				// skip and read may each stop short, so both go on until the count is met.
				DataInputStream cDataStream = new DataInputStream( cInputStream );
				cDataStream.skipBytes( nOffset );
				bBuffer = new byte[ nSizeToRead ];
				cDataStream.readFully( bBuffer );
				cInputStream.close();
				cInputStream = null;
			} else {
				HLLog.d( "buffer overrun: " + nSize + ", " + nOffset + " + " + nSizeToRead + " = " + ( nOffset + nSizeToRead ) );
				cInputStream.close();
				cInputStream = null;
				return null;
			}
		} catch (IOException e) {
			HLLog.d( "IOException:" + e );
			// The finally block still runs after this return and closes an open stream.
			return null;
		} finally {
			if( cInputStream != null ) {
				try {
					cInputStream.close();
					cInputStream = null;
				} catch( IOException e2 ) {
					HLLog.d( "IOException2:" + e2 );
					return null;
				}
			}
		}
    
    	return bBuffer;
    }// end of LoadFileSegment function    

}// end of AssetsManager
