/*
 * Passes tag and message to android.util.Log only while isOpen is set; the no-argument constructor
 * starts it open, and setOpen changes it later.
 */
package zff.util.log;

import android.util.Log;

public class LogOutput
{
	private boolean isOpen = false;
	
	public LogOutput(boolean isOpen)
	{
		this.isOpen = isOpen;
	}
	
	public LogOutput()
	{
		this(true);
	}
	
	public boolean isOpen()
	{
		return isOpen;
	}
	
	public void setOpen(boolean is_open)
	{
		isOpen = is_open;
	}
	
	public void i(String tag, String msg)
	{
		if( isOpen )
			Log.i(tag, msg);
	}
	
	public void v(String tag, String msg)
	{
		if( isOpen )
			Log.v(tag, msg);
	}
	
	/**
	 * Same as d: both write at debug level.
	 */
	public void debug(String tag, String msg)
	{
		if( isOpen )
			Log.d(tag, msg);
	}
	
	public void d(String tag, String msg)
	{
		if( isOpen )
			Log.d(tag, msg);
	}

}
