package com.talvitro.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * Android specific Log Backend
 *
 *
 */
public class AndroidLog implements LogBackend {

	/**
	 * Every message from this backend uses this one tag, set once in the constructor.
	 */
	private String tag = "";

    /**
     * Constructor
     *
     * @param	tag		Tag to be used when logging messages
     */
	public AndroidLog(String tag) {
		this.tag = tag;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void d(String message) {
		Log.d(tag, message);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void e(String message) {
		Log.e(tag, message);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public void e(Exception exception) {
        // The stack trace is written to a string so the full trace goes out as a single error
        // entry under the tag.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
		Log.e(tag, sw.toString());
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public void w(String message) {
		Log.w(tag, message);
	}
}
