/*
 * Reads timestamped three-value rows from a text file named after the result type. The reader
 * opens lazily and stays open, so each Read continues after the last line consumed. Close drops
 * it, so the next Read starts the file again.
 */
package com.NorteTix;

import com.RaldaTo.CAutoApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CResultRead {

	
	String ResultType = null;
	BufferedReader FileReader = null;
	
	public CResultRead( String rt )
	{
		this.ResultType = rt;
	}
	
	int CheckOpen()
	{
		if( null != this.FileReader )
		{
			return 0;
		}
		
		return OpenFile( this.ResultType + ".txt" );
	}
	
	int OpenFile( CharSequence fn )
	{
		File base = CAutoApp.GetBaseStorageDir("UQCheTest/1/");
		
		if( ! base.exists() )
		{
			return -1;
		}
		
		File f = new File( base.getPath(), (String)fn );
		
		
		try {
			this.FileReader = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	/* String
	 * .split(" ")
	 * Long.parseLong
	 * Float.parseFloat
	 */
	public int Read( long[] t, float x[] )
	{
		// An unopenable file reads as zero rows.
		if( 0 != CheckOpen() )
		{
			return 0;
		}
		
		int i = 0;
		
		for( ; i < t.length ; ++i )
		{
			String l = null;
			
			try {
				l = FileReader.readLine();
			} catch (IOException e) {
				break;
			}
			
			if( null == l )
			{
				break;
			}
			
			String[] parts = l.split(" ");
			
			// A line without exactly five fields ends the read, and it is already consumed, so the
			// next call starts past it.
			if( 5 != parts.length )
			{
				break;
			}
			
			// Field 0 is ignored; for row i, e.g. i=1, the three values land in x[3..5], so x
			// needs 3 × t.length slots.
			t[i] = Long.parseLong( parts[1] );
			
			for( int j = 0 ; j < 3 ; ++j )
			{
				x[ i * 3 + j ] = Float.parseFloat( parts[  j + 2 ] );
			}
		}
		
		
		return i;
	}
	
	void Close()
	{
		if( null == FileReader )
		{
			return;
		}
		
		try {
			FileReader.close();
		} catch (IOException e) {
		}
		
		FileReader = null;
	}

}
