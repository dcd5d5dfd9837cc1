/*
 * Static helpers that build a new GifHelper on each call; getGif returns its frames only when read
 * reports 0, otherwise null.
 */
package com.welrozo.voice.utile;

import java.io.InputStream;

public class CommonUtil {
	public static GifHelper.GifFrame[] getGif(InputStream inputStream){
		GifHelper gifHelper=new GifHelper();
		return (gifHelper.read(inputStream)==0) ?gifHelper.getFrames():null;
	}
	public static boolean isGif(InputStream inputStream){
		GifHelper gifHelper=new GifHelper();
		return gifHelper.isGif(inputStream);
	}
}
