/*
 * Maps integer codes to MIME type names: each public code is the index of its name in TYPE_NAMES,
 * and getType turns a code into that name after a bounds check against LAST.
 */
package com.valrirex.web;

/**
 * 	Constants for common MIME types and their string names.
 */
public class MimeTypes
{
	/**
	 * Its name "content/unknown" is the value Resource assigns before any real type is known.
	 */
	public static final int			UNKNOWN			= 0;
	public static final int			TEXT			= 1;
	public static final int			HTML			= 2;
	public static final int			RTF				= 3;
	public static final int			JPEG			= 4;
	public static final int			GIF				= 5;
	public static final int			PNG				= 6;
	public static final int			TIFF			= 7;
	public static final int			X_PICT			= 8;
	public static final int			X_XBM			= 9;
	public static final int			X_CMU_RAST		= 10;
	public static final int			X_RGB			= 11;
	public static final int			X_BITMAP		= 12;
	public static final int			MPEG			= 13;
	public static final int			QUICKTIME		= 14;
	public static final int			AUDIO_BASIC		= 15;
	public static final int			AUDIO_X_AIFF	= 16;
	public static final int			AUDIO_X_WAV		= 17;
	public static final int			APP_OCTET		= 18;
	public static final int			APP_X_GTAR		= 19;
	public static final int			APP_X_TAR		= 20;
	public static final int			APP_LATEX		= 21;
	public static final int			APP_ZIP			= 22;
	public static final int			APP_MSWORD		= 23;
	public static final int			APP_PS			= 24;
	public static final int			APP_PDF			= 25;
	public static final int			APP_RTF			= 26;
	//
	private static final int		LAST			= 27;

	/**
	 * Entry order must follow the codes, e.g. GIF is 5 and TYPE_NAMES[5] is "image/gif". Adding a
	 * type needs a new code, an entry at that index, and LAST raised to the new length.
	 */
	public static final String		TYPE_NAMES[]	= new String[]
	{
		"content/unknown",
		"text/plain",
		"text/html",
		"text/richtext",
		"image/jpeg",
		"image/gif",
		"image/png",
		"image/tiff",
		"image/x-pict",
		"image/x-xbm",
		"image/x-cmu-rast",
		"image/x-rgb",
		"image/x-bitmap",
		"video/mpeg",
		"video/quicktime",
		"audio/basic",
		"audio/x-aiff",
		"audio/x-wav",
		"application/octet-stream",
		"application/x-gtar",
		"application/x-tar",
		"application/x-latex",
		"application/zip",
		"application/msword",
		"application/postscript",
		"application/pdf",
		"application/rtf",
	};

	public static final String getType(int type)
	{
		// With LAST at 27, codes 0 to 26 pass, while -1 or 27 throws IllegalArgumentException
		// rather than an array index error.
		if (type >= 0 && type < LAST)
			return TYPE_NAMES[type];
		throw new IllegalArgumentException("type=" + type + " out of bounds");
	}
}
