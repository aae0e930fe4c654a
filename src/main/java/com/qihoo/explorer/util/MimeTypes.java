/*
 * Maps lower-case file extensions to MimeType records in a static table built once when the class
 * loads, then answers three kinds of query on it: category, MIME string and icon drawable id.
 * getCategory, getMimeType and getIconRes each return a fixed fallback on a null or empty
 * extension. Otherwise they lower-case the argument with Locale.ROOT, read the map, and use the
 * same fallback when no entry matches. The File overloads pass the extension from
 * FileUtils.getFileExtension to the String overloads, and the icon lookup first answers
 * directories itself. findMimeType is the one lookup that matches case-sensitively and returns
 * null instead of a fallback.
 */
package com.qihoo.explorer.util;

import android.text.TextUtils;

import com.qihoo.explorer.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public final class MimeTypes{
	/**
	 * Shared by every lookup and filled only in the static block below; no shown code adds or
	 * removes entries afterwards. The JVM finishes static initialisation before other code can use
	 * the class, so lookups see the complete table. Every key is written in lower case, which the
	 * lowercasing lookups depend on, because an upper-case key could never be reached by them.
	 */
	private static HashMap<String, MimeType> mimeTypes = new HashMap<String, MimeType>();
	static{
		// Archive group. Lookups match the map key, not the first constructor argument. Each entry
		// fixes its icon and category independently of its MIME string, and extensions without a
		// dedicated drawable share file_archive.
		mimeTypes.put("apk", new MimeType("apk", "application/vnd.android.package-archive", R.drawable.apk, FileCategory2.ARCHIVE));
		mimeTypes.put("iso", new MimeType("iso", "application/x-iso9660-image", R.drawable.iso, FileCategory2.ARCHIVE));
		mimeTypes.put("jar", new MimeType("jar", "application/java-archive", R.drawable.file_archive, FileCategory2.ARCHIVE));
		mimeTypes.put("rar", new MimeType("rar", "application/rar", R.drawable.rar, FileCategory2.ARCHIVE));
		mimeTypes.put("tar", new MimeType("tar", "application/x-tar", R.drawable.file_archive, FileCategory2.ARCHIVE));
		mimeTypes.put("taz", new MimeType("taz", "application/x-gtar", R.drawable.file_archive, FileCategory2.ARCHIVE));
		mimeTypes.put("tgz", new MimeType("tgz", "application/x-gtar", R.drawable.file_archive, FileCategory2.ARCHIVE));		
		mimeTypes.put("zip", new MimeType("zip", "application/zip", R.drawable.zip, FileCategory2.ARCHIVE));
		mimeTypes.put("gz", new MimeType("gz", "application/gz", R.drawable.file_archive, FileCategory2.ARCHIVE));
		mimeTypes.put("gzip", new MimeType("gzip", "application/x-gzip", R.drawable.file_archive, FileCategory2.ARCHIVE));	 
		mimeTypes.put("7z", new MimeType("7z", "application/x-7z-compressed", R.drawable.file_archive, FileCategory2.ARCHIVE));  
		
		mimeTypes.put("cab", new MimeType("cab", "application/x-cab", R.drawable.cab, FileCategory2.ARCHIVE)); 
	 
		// Audio group. Entries without a dedicated drawable use the shared file_audio icon.
		// Several keys share one MIME string (aif, aifc and aiff all give audio/x-aiff), so a MIME
		// string cannot be turned back into a single extension from this table.
		mimeTypes.put("aif", new MimeType("aif", "audio/x-aiff", R.drawable.aif, FileCategory2.AUDIO));
		mimeTypes.put("aifc", new MimeType("aifc", "audio/x-aiff", R.drawable.aifc, FileCategory2.AUDIO));
		mimeTypes.put("aiff", new MimeType("aiff", "audio/x-aiff", R.drawable.aiff, FileCategory2.AUDIO));
		mimeTypes.put("gsm", new MimeType("gsm", "audio/x-gsm", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("kar", new MimeType("kar", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		
		mimeTypes.put("m3u", new MimeType("m3u", "audio/mpegurl", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("m4a", new MimeType("m4a", "audio/mpeg", R.drawable.m4a, FileCategory2.AUDIO));
		mimeTypes.put("mp2", new MimeType("mp2", "audio/mpeg", R.drawable.mp2, FileCategory2.AUDIO));
		mimeTypes.put("mp3", new MimeType("mp3", "audio/mpeg", R.drawable.mp3, FileCategory2.AUDIO));
		mimeTypes.put("mid", new MimeType("mid", "audio/midi", R.drawable.mid, FileCategory2.AUDIO));
		mimeTypes.put("midi", new MimeType("midi", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		
		mimeTypes.put("mpega", new MimeType("mpega", "audio/mpeg", R.drawable.mpeg, FileCategory2.AUDIO));
		mimeTypes.put("mpga", new MimeType("mpga", "audio/mpeg", R.drawable.file_audio, FileCategory2.AUDIO));
		// The category comes from this entry's own field, not from the MIME prefix: ogg yields
		// application/ogg from getMimeType yet AUDIO from getCategory.
		mimeTypes.put("ogg", new MimeType("ogg", "application/ogg", R.drawable.ogg, FileCategory2.AUDIO));
		mimeTypes.put("pls", new MimeType("pls", "audio/x-scpls", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("ra", new MimeType("ra", "audio/x-realaudio", R.drawable.ra, FileCategory2.AUDIO));
		mimeTypes.put("ram", new MimeType("ram", "audio/x-pn-realaudio", R.drawable.ram, FileCategory2.AUDIO));
		
		mimeTypes.put("sd2", new MimeType("sd2", "audio/x-sd2", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("sid", new MimeType("sid", "audio/prs.sid", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("snd", new MimeType("snd", "audio/basic", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("wav", new MimeType("wav", "audio/x-wav", R.drawable.wav, FileCategory2.AUDIO));
		mimeTypes.put("ape", new MimeType("ape", "audio/x-ape", R.drawable.ape, FileCategory2.AUDIO));
		mimeTypes.put("amr", new MimeType("amr", "audio/x-amr", R.drawable.amr, FileCategory2.AUDIO));
		mimeTypes.put("wax", new MimeType("wax", "audio/x-ms-wax", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("wma", new MimeType("wma", "audio/x-ms-wma", R.drawable.wma, FileCategory2.AUDIO));
		mimeTypes.put("aac", new MimeType("aac", "audio/x-aac", R.drawable.aac, FileCategory2.AUDIO));
		mimeTypes.put("awb", new MimeType("awb", "audio/amr-wb", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("imy", new MimeType("imy", "audio/imelody", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("m3u8", new MimeType("m3u8", "audio/mpegurl", R.drawable.file_audio, FileCategory2.AUDIO));
		
		mimeTypes.put("mka", new MimeType("mka", "audio/x-matroska", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("mxmf", new MimeType("mxmf", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("ota", new MimeType("ota", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("qcp", new MimeType("qcp", "audio/qcp", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("rtttl", new MimeType("rtttl", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		mimeTypes.put("xmf", new MimeType("xmf", "audio/midi", R.drawable.file_audio, FileCategory2.AUDIO));
		
		mimeTypes.put("flac", new MimeType("flac", "application/x-flac", R.drawable.flac, FileCategory2.AUDIO));
		// 3gpp is filed as AUDIO here, while 3gp, 3gpp2 and 3gp2 further down are VIDEO, so the
		// exact spelling of the extension decides the category.
		mimeTypes.put("3gpp", new MimeType("3gpp", "audio/3gpp", R.drawable.gp, FileCategory2.AUDIO));
		mimeTypes.put("ac3", new MimeType("ac3", "audio/ac3", R.drawable.ac3, FileCategory2.AUDIO));
		mimeTypes.put("fla", new MimeType("fla", "audio/x-fla", R.drawable.fla, FileCategory2.AUDIO));
		mimeTypes.put("mmf", new MimeType("mmf", "application/x-skt-lbs", R.drawable.mmf, FileCategory2.AUDIO));
		mimeTypes.put("mod", new MimeType("mod", "audio/X-mod", R.drawable.mod, FileCategory2.AUDIO));
		mimeTypes.put("dat", new MimeType("dat", "audio/X-dat", R.drawable.dat, FileCategory2.AUDIO));
		     
		// Document group, with file_doc as the shared icon for formats without their own drawable.
		// Legacy and OpenXML Office formats (doc/docx, ppt/pptx, xls/xlsx) sit under separate
		// keys, so each spelling needs its own entry to be recognised.
		mimeTypes.put("asc", new MimeType("asc", "text/plain", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("brm", new MimeType("brm", "text/brm", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("cls", new MimeType("cls", "text/x-tex", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("csv", new MimeType("csv", "text/comma-separated-values", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("doc", new MimeType("doc", "application/msword", R.drawable.doc, FileCategory2.DOCUMENT));
		mimeTypes.put("docx", new MimeType("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.doc, FileCategory2.DOCUMENT));
		mimeTypes.put("dot", new MimeType("dot", "application/msword", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("dotx", new MimeType("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("ebk", new MimeType("ebk", "application/x-expandedbook", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("ebk2", new MimeType("ebk2", "application/x-expandedbook", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("ebk3", new MimeType("ebk3", "application/x-expandedbook", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("htc", new MimeType("htc", "text/x-component", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("htm", new MimeType("htm", "text/html", R.drawable.html, FileCategory2.DOCUMENT));
		mimeTypes.put("html", new MimeType("html", "text/html", R.drawable.html, FileCategory2.DOCUMENT));
		mimeTypes.put("keb", new MimeType("keb", "text/keb", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("log", new MimeType("log", "text/plain", R.drawable.log, FileCategory2.DOCUMENT));
		mimeTypes.put("ltx", new MimeType("ltx", "text/x-tex", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("ods", new MimeType("ods", "application/vnd.oasis.opendocument.spreadsheet", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("odt", new MimeType("odt", "application/vnd.oasis.opendocument.text", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("pot", new MimeType("pot", "application/vnd.ms-powerpoint", R.drawable.ppt, FileCategory2.DOCUMENT));
		mimeTypes.put("potx", new MimeType("potx", "application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.ppt, FileCategory2.DOCUMENT));
		mimeTypes.put("pdf", new MimeType("pdf", "application/pdf", R.drawable.pdf, FileCategory2.DOCUMENT));
		mimeTypes.put("pps", new MimeType("pps", "application/vnd.ms-powerpoint", R.drawable.pptx, FileCategory2.DOCUMENT));
		mimeTypes.put("ppt", new MimeType("ppt", "application/vnd.ms-powerpoint", R.drawable.ppt, FileCategory2.DOCUMENT));
		mimeTypes.put("pptx", new MimeType("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ppt, FileCategory2.DOCUMENT));
		mimeTypes.put("rss", new MimeType("rss", "application/rss+xml", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("rtf", new MimeType("rtf", "text/rtf", R.drawable.rtf, FileCategory2.DOCUMENT));
		mimeTypes.put("rtx", new MimeType("rtx", "text/richtext", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("sty", new MimeType("sty", "text/x-tex", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("tex", new MimeType("tex", "text/x-tex", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("text", new MimeType("text", "text/plain", R.drawable.txt, FileCategory2.DOCUMENT));
		mimeTypes.put("txt", new MimeType("txt", "text/plain", R.drawable.txt, FileCategory2.DOCUMENT));
		mimeTypes.put("umd", new MimeType("umd", "text/umd", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("vsd", new MimeType("vsd", "application/vnd.visio", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("xhtml", new MimeType("xhtml", "application/xhtml+xml", R.drawable.xml, FileCategory2.DOCUMENT));
		mimeTypes.put("xls", new MimeType("xls", "application/vnd.ms-excel", R.drawable.xls, FileCategory2.DOCUMENT));
		mimeTypes.put("xlsx", new MimeType("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.xlsx, FileCategory2.DOCUMENT));
		mimeTypes.put("xlt", new MimeType("xlt", "application/vnd.ms-excel", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("xltx", new MimeType("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.file_doc, FileCategory2.DOCUMENT));
		mimeTypes.put("xml", new MimeType("xml", "text/xml", R.drawable.xml, FileCategory2.DOCUMENT));
		
		
		// More DOCUMENT entries with their own drawables, including font, library and settings
		// extensions. Many carry application/octet-stream, so getMimeType gives a generic binary
		// type while getIconRes still returns a specific icon.
		mimeTypes.put("epub", new MimeType("epub", "application/epub+zip", R.drawable.epub, FileCategory2.DOCUMENT));
		mimeTypes.put("wri", new MimeType("wri", "application/x-mswrite", R.drawable.wri, FileCategory2.DOCUMENT));
		mimeTypes.put("fon", new MimeType("fon", "application/octet-stream", R.drawable.fon, FileCategory2.DOCUMENT));
		mimeTypes.put("font", new MimeType("font", "application/octet-stream", R.drawable.font, FileCategory2.DOCUMENT));
		mimeTypes.put("hlp", new MimeType("hlp", "application/mshelp", R.drawable.hlp, FileCategory2.DOCUMENT));
		mimeTypes.put("ani", new MimeType("ani", "application/octet-stream", R.drawable.ani, FileCategory2.DOCUMENT));
		mimeTypes.put("ttf", new MimeType("ttf", "application/octet-stream", R.drawable.ttf, FileCategory2.DOCUMENT));
		mimeTypes.put("bat", new MimeType("bat", "application/octet-stream", R.drawable.bat, FileCategory2.DOCUMENT));
		mimeTypes.put("bin", new MimeType("bin", "application/octet-stream", R.drawable.bin, FileCategory2.DOCUMENT));
		mimeTypes.put("bup", new MimeType("bup", "application/octet-stream", R.drawable.bup, FileCategory2.DOCUMENT));
		// cal carries an image MIME string but is filed under DOCUMENT, so anything grouping files
		// by getCategory will not put it with the images.
		mimeTypes.put("cal", new MimeType("cal", "image/x-cals", R.drawable.cal, FileCategory2.DOCUMENT));
		mimeTypes.put("cat", new MimeType("cat", "application/octet-stream", R.drawable.cat, FileCategory2.DOCUMENT));
		mimeTypes.put("der", new MimeType("der", "text/xml", R.drawable.der, FileCategory2.DOCUMENT));
		mimeTypes.put("dll", new MimeType("dll", "application/octet-stream", R.drawable.dll, FileCategory2.DOCUMENT));
		mimeTypes.put("dwt", new MimeType("dwt", "text/xml", R.drawable.dwt, FileCategory2.DOCUMENT));
		mimeTypes.put("hst", new MimeType("hst", "application/octet-stream", R.drawable.hst, FileCategory2.DOCUMENT));
		mimeTypes.put("inf", new MimeType("inf", "application/x-texinfo", R.drawable.inf, FileCategory2.DOCUMENT));
		mimeTypes.put("ini", new MimeType("ini", "application/octet-stream", R.drawable.ini, FileCategory2.DOCUMENT));
		mimeTypes.put("java", new MimeType("java", "application/x-java", R.drawable.java, FileCategory2.DOCUMENT));
		mimeTypes.put("tlb", new MimeType("tlb", "application/octet-stream", R.drawable.tlb, FileCategory2.DOCUMENT));
		mimeTypes.put("reg", new MimeType("reg", "application/octet-stream", R.drawable.reg, FileCategory2.DOCUMENT));
		mimeTypes.put("xsl", new MimeType("xsl", "text/xml", R.drawable.xsl, FileCategory2.DOCUMENT));
		mimeTypes.put("dic", new MimeType("dic", "application/octet-stream", R.drawable.dic, FileCategory2.DOCUMENT));
		
 		// Image group. jpe, jpeg and jpg share both image/jpeg and the jpg drawable, and formats
 		// without their own drawable use file_image.
 		mimeTypes.put("art", new MimeType("art", "image/x-jg", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("bmp", new MimeType("bmp", "image/bmp", R.drawable.bmp, FileCategory2.IMAGE));
 		mimeTypes.put("cdr", new MimeType("cdr", "image/x-coreldraw", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("cdt", new MimeType("cdt", "image/x-coreldrawtemplate", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("cur", new MimeType("cur", "image/ico", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("djv", new MimeType("djv", "image/vnd.djvu", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("djvu", new MimeType("djvu", "image/vnd.djvu", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("gif", new MimeType("gif", "image/gif", R.drawable.gif, FileCategory2.IMAGE));
 		mimeTypes.put("ico", new MimeType("ico", "image/ico", R.drawable.ico, FileCategory2.IMAGE));
 		mimeTypes.put("ief", new MimeType("ief", "image/ief", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("jng", new MimeType("jng", "image/x-jng", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("jpe", new MimeType("jpe", "image/jpeg", R.drawable.jpg, FileCategory2.IMAGE));
 		mimeTypes.put("jpeg", new MimeType("jpeg", "image/jpeg", R.drawable.jpg, FileCategory2.IMAGE));
 		mimeTypes.put("jpg", new MimeType("jpg", "image/jpeg", R.drawable.jpg, FileCategory2.IMAGE));
 		mimeTypes.put("pat", new MimeType("pat", "image/x-coreldrawpattern", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("pbm", new MimeType("pbm", "image/x-portable-bitmap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("pcx", new MimeType("pcx", "image/pcx", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("pgm", new MimeType("pgm", "image/x-portable-graymap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("png", new MimeType("png", "image/png", R.drawable.png, FileCategory2.IMAGE));
 		mimeTypes.put("pnm", new MimeType("pnm", "image/x-portable-anymap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("ppm", new MimeType("ppm", "image/x-portable-pixmap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("psd", new MimeType("psd", "image/x-photoshop", R.drawable.psd, FileCategory2.IMAGE));
 		mimeTypes.put("ras", new MimeType("ras", "image/x-cmu-raster", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("rgb", new MimeType("rgb", "image/x-rgb", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("svg", new MimeType("svg", "image/svg+xml", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("svgz", new MimeType("svgz", "image/svg+xml", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("tif", new MimeType("tif", "image/tiff", R.drawable.tiff, FileCategory2.IMAGE));
 		mimeTypes.put("tiff", new MimeType("tiff", "image/tiff", R.drawable.tiff, FileCategory2.IMAGE));
 		mimeTypes.put("xbm", new MimeType("xbm", "image/x-xbitmap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("wbmp", new MimeType("wbmp", "image/vnd.wap.wbmp", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("xpm", new MimeType("xpm", "image/x-xpixmap", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("xwd", new MimeType("xwd", "image/x-xwindowdump", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("webp", new MimeType("webp", "image/webp", R.drawable.file_image, FileCategory2.IMAGE));
 		mimeTypes.put("jif", new MimeType("jif", "image/webp", R.drawable.jif, FileCategory2.IMAGE));
		mimeTypes.put("msp", new MimeType("msp", "image/webp", R.drawable.jif, FileCategory2.IMAGE));
		
		// dwg is filed under IMAGE although its MIME string starts with application/, another case
		// where category and MIME prefix are set separately.
		mimeTypes.put("dwg", new MimeType("dwg", "application/acad", R.drawable.dwg, FileCategory2.IMAGE));
		
		// Video group. 3gp, 3gpp2 and 3gp2 reuse the gp drawable that the AUDIO entry 3gpp also
		// uses, so sharing an icon does not imply sharing a category.
		mimeTypes.put("3g2", new MimeType("3g2", "video/3gpp", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("3gp", new MimeType("3gp", "video/3gpp",  R.drawable.gp, FileCategory2.VIDEO));
		mimeTypes.put("3gpp2", new MimeType("3gpp2", "video/3gpp2",  R.drawable.gp, FileCategory2.VIDEO));
		mimeTypes.put("3gp2", new MimeType("3gp2", "video/3gp2",  R.drawable.gp, FileCategory2.VIDEO));
		mimeTypes.put("vob", new MimeType("vob", "video/mpeg", R.drawable.vob, FileCategory2.VIDEO));
				  
		// Video
		mimeTypes.put("asf", new MimeType("asf", "video/x-ms-asf", R.drawable.asf, FileCategory2.VIDEO));
		mimeTypes.put("asx", new MimeType("asx", "video/x-ms-asf", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("avi", new MimeType("avi", "video/x-msvideo", R.drawable.avi, FileCategory2.VIDEO));
		mimeTypes.put("dif", new MimeType("dif", "video/dv", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("dl", new MimeType("dl", "video/dl", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("divx", new MimeType("divx", "video/divx", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("dv", new MimeType("dv", "video/dv", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("f4v", new MimeType("f4v", "video/f4v", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("flv", new MimeType("flv", "video/x-flv", R.drawable.flv, FileCategory2.VIDEO));
		mimeTypes.put("fli", new MimeType("fli", "video/fli", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("lsf", new MimeType("lsf", "video/x-la-asf", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("lsx", new MimeType("lsx", "video/x-la-asf", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("m4v", new MimeType("m4v", "video/m4v", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("mkv", new MimeType("mkv", "video/x-matroska", R.drawable.mkv, FileCategory2.VIDEO));
 		mimeTypes.put("mng", new MimeType("mng", "video/x-mng", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("mov", new MimeType("mov", "video/quicktime", R.drawable.mov, FileCategory2.VIDEO));
		mimeTypes.put("movie", new MimeType("movie", "video/x-sgi-movie", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("mp4", new MimeType("mp4", "video/mp4", R.drawable.mp4, FileCategory2.VIDEO));
		
 		mimeTypes.put("mpe", new MimeType("mpe", "video/mpeg", R.drawable.mpeg, FileCategory2.VIDEO));
		mimeTypes.put("mpeg", new MimeType("mpeg", "video/mpeg", R.drawable.mpeg, FileCategory2.VIDEO));
		
		mimeTypes.put("mpg", new MimeType("mpg", "video/mpeg", R.drawable.mpg, FileCategory2.VIDEO));
		mimeTypes.put("mxu", new MimeType("mxu", "video/vnd.mpegurl", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("qt", new MimeType("qt", "video/quicktime", R.drawable.file_video, FileCategory2.VIDEO));
		// rm returns an audio MIME string from getMimeType but VIDEO from getCategory, because
		// each value is read from its own field.
		mimeTypes.put("rm", new MimeType("rm", "audio/x-pn-realaudio", R.drawable.rm, FileCategory2.VIDEO));
		mimeTypes.put("rmvb", new MimeType("rmvb", "video/rmvb", R.drawable.rmvb, FileCategory2.VIDEO));
		mimeTypes.put("swf", new MimeType("swf", "application/x-shockwave-flash", R.drawable.swf, FileCategory2.VIDEO));
		mimeTypes.put("webm", new MimeType("webm", "video/webm", R.drawable.file_video, FileCategory2.VIDEO));
		
		mimeTypes.put("wm", new MimeType("wm", "video/x-ms-wm", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("wmv", new MimeType("wmv", "video/x-ms-wmv", R.drawable.wmv, FileCategory2.VIDEO));
		mimeTypes.put("wmx", new MimeType("wmx", "video/x-ms-wmx", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("wvx", new MimeType("wvx", "video/x-ms-wvx", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("storm", new MimeType("storm", "video/storm", R.drawable.file_video, FileCategory2.VIDEO));
		mimeTypes.put("wpl", new MimeType("wpl", "video/x-wpl", R.drawable.wpl, FileCategory2.VIDEO));
		mimeTypes.put("dcr", new MimeType("dcr", "application/x-director", R.drawable.dcr, FileCategory2.VIDEO));
		// The map key is dvd while the stored extension is DVD. Matching goes by key, so
		// getMimeType("DVD") and getMimeType("dvd") both reach this entry after lowercasing, but
		// findMimeType needs "dvd" exactly.
		mimeTypes.put("dvd", new MimeType("DVD", "video/DVD", R.drawable.dvd, FileCategory2.VIDEO));
		mimeTypes.put("ifo", new MimeType("ifo", "video/ifo", R.drawable.ifo, FileCategory2.VIDEO));
		
		mimeTypes.put("mmm", new MimeType("mmm", "video/x-mmm", R.drawable.mmm, FileCategory2.VIDEO));
		// To add an extension, add one more put with a lower-case key. A second put with an
		// existing key replaces the earlier entry without any error.
		mimeTypes.put("mp2v", new MimeType("mp2v", "video/x-mpeg", R.drawable.mp2v, FileCategory2.VIDEO));
	}
 	/**
 	 * Whatever FileUtils.getFileExtension returns goes through the same empty check and lookup as
 	 * the String overload. Unlike getIconRes(File), there is no directory check here.
 	 */
 	public static FileCategory2 getCategory(File f){
		return getCategory(FileUtils.getFileExtension(f));
	}
	/**
	 * Example: "MP3" lower-cases to "mp3", matches the audio entry and yields AUDIO; "xyz" matches
	 * nothing and yields OTHER, as do null and "".
	 */
	public static FileCategory2 getCategory(String ext){
		// TextUtils.isEmpty is true for both null and "", so this one check also keeps toLowerCase
		// below from being called on null.
		if(TextUtils.isEmpty(ext)){
			return FileCategory2.OTHER ;
		}else{
			// Locale.ROOT keeps case mapping independent of the device language. Under a Turkish
			// default locale, "MIDI".toLowerCase() would give dotless i characters and miss the
			// midi key.
			MimeType mimeType = mimeTypes.get(ext.toLowerCase(Locale.ROOT));
			return mimeType!=null?mimeType.getCategory():FileCategory2.OTHER;
		}
	}
	
	
	public static String getMimeType(String ext) {
		if (TextUtils.isEmpty(ext))
			return "*/*";
		MimeType mimeType = mimeTypes.get(ext.toLowerCase(Locale.ROOT)); 
		return mimeType!=null?mimeType.getMimeType():"*/*";
	}

	/**
	 * Falls back to default_fileicon for null, empty or unknown extensions, so the result is
	 * always a drawable id. Example: "Png" becomes "png" and yields the png drawable.
	 */
	public static int getIconRes(String ext) {
		if (TextUtils.isEmpty(ext))
			return R.drawable.default_fileicon;
		MimeType mimeType = mimeTypes.get(ext.toLowerCase(Locale.ROOT)); 
		return mimeType!=null?mimeType.getIconRes():R.drawable.default_fileicon;
	}
 	
	/**
	 * isDirectory is checked before the extension, so a folder gets the folder icon whatever its
	 * name, even one ending in .jpg.
	 */
	private static int getIconRes(File f) {
		if(f.isDirectory()){
			return R.drawable.folder;
		}else{
			return getIconRes(FileUtils.getFileExtension(f));
		}
	}
	private static String getMimeType(File f) {
		return getMimeType(FileUtils.getFileExtension(f));
	}
	
	
	// Case-sensitive lookup; an unknown extension yields null.
	public static String findMimeType(String ext)
	{
		// Unlike the other lookups, this passes ext unchanged: "jpg" yields image/jpeg, while
		// "JPG" ends in the catch below.
		try
		{   
			// For a missing key, get returns null and the chained getMimeType call throws
			// NullPointerException; that exception, not a containsKey check, is what sends unknown
			// extensions to the null result.
			return TextUtils.isEmpty(ext) ? null : mimeTypes.get(ext).getMimeType();
		}
		catch (Exception e)
		{
			// Any exception from the lookup, including the one from a missing key, is printed and
			// then swallowed, so callers receive null rather than an exception.
			e.printStackTrace();
		}
		// Reached only through the catch block, since a matching key or an empty extension both
		// return from inside the try.
		return null;
	}
}
