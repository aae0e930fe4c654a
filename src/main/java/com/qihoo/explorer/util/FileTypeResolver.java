package com.qihoo.explorer.util;

import android.text.TextUtils;

import com.qihoo.explorer.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Maps lowercase extensions, given without a leading dot, to MIME type, icon drawable and
 * category. Every lookup except getMimeTypeStrict lowercases its input, so a key with an uppercase
 * letter could never be found.
 */
public final class FileTypeResolver {

	/**
	 * The static block below fills this once, and this class only reads it afterwards. Each key
	 * must equal the extension passed to its FileTypeInfo. Putting an existing key again replaces
	 * the earlier row without any error.
	 */
	private static HashMap<String, FileTypeInfo> entries = new HashMap<String, FileTypeInfo>();

	static {
		// Rows are grouped by category. A few common types get their own drawable (apk, rar, zip,
		// mp3, pdf, jpg and so on). The rest share their category's generic icon, such as
		// file_archive or file_audio.
		entries.put("apk", new FileTypeInfo("apk", "application/vnd.android.package-archive", R.drawable.iapk,FileCategory2.APK));

		// iso and jar both count as ARCHIVE and share the file_archive icon, so getCategory("iso")
		// and getCategory("jar") both give ARCHIVE.
		entries.put("iso", new FileTypeInfo("iso", "application/x-iso9660-image", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("jar", new FileTypeInfo("jar", "application/java-archive", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("rar", new FileTypeInfo("rar", "application/rar", R.drawable.rar,FileCategory2.ARCHIVE));
		entries.put("tar", new FileTypeInfo("tar", "application/x-tar", R.drawable.file_archive,FileCategory2.ARCHIVE));
		// taz and tgz carry the same MIME string, application/x-gtar, and the same icon, so every
		// lookup gives the same answer for the two keys.
		entries.put("taz", new FileTypeInfo("taz", "application/x-gtar", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("tgz", new FileTypeInfo("tgz", "application/x-gtar", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("zip", new FileTypeInfo("zip", "application/zip", R.drawable.zip,FileCategory2.ARCHIVE));
		// gz and gzip have different MIME strings, application/gz and application/x-gzip.
		// getMimeType returns whichever string the matched row holds, so "gz" and "gzip" give
		// different results.
		entries.put("gz", new FileTypeInfo("gz", "application/gz", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("gzip", new FileTypeInfo("gzip", "application/x-gzip", R.drawable.file_archive,FileCategory2.ARCHIVE));
		entries.put("7z", new FileTypeInfo("7z", "application/x-7z-compressed", R.drawable.file_archive,FileCategory2.ARCHIVE));

		// Several audio extensions share one MIME type: mp2, mp3, m4a, mpga and mpega all map to
		// audio/mpeg. A MIME type therefore cannot be mapped back to a single extension.
		entries.put("aif", new FileTypeInfo("aif", "audio/x-aiff", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("aifc", new FileTypeInfo("aifc", "audio/x-aiff", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("aiff", new FileTypeInfo("aiff", "audio/x-aiff", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("gsm", new FileTypeInfo("gsm", "audio/x-gsm", R.drawable.file_audio,FileCategory2.AUDIO));
		// kar is one of seven keys mapped to audio/midi, along with mid, midi, mxmf, ota, rtttl
		// and xmf.
		entries.put("kar", new FileTypeInfo("kar", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("m3u", new FileTypeInfo("m3u", "audio/mpegurl", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("m4a", new FileTypeInfo("m4a", "audio/mpeg", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mp2", new FileTypeInfo("mp2", "audio/mpeg", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mp3", new FileTypeInfo("mp3", "audio/mpeg", R.drawable.mp3,FileCategory2.AUDIO));
		entries.put("mid", new FileTypeInfo("mid", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("midi", new FileTypeInfo("midi", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mpega", new FileTypeInfo("mpega", "audio/mpeg", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mpga", new FileTypeInfo("mpga", "audio/mpeg", R.drawable.file_audio,FileCategory2.AUDIO));
		// ogg has an application/ MIME type but the AUDIO category. getMimeType("ogg") gives
		// application/ogg while getCategory("ogg") gives AUDIO, so a MIME prefix check and a
		// category check can give different answers for this row.
		entries.put("ogg", new FileTypeInfo("ogg", "application/ogg", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("pls", new FileTypeInfo("pls", "audio/x-scpls", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("ra", new FileTypeInfo("ra", "audio/x-realaudio", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("ram", new FileTypeInfo("ram", "audio/x-pn-realaudio", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("sd2", new FileTypeInfo("sd2", "audio/x-sd2", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("sid", new FileTypeInfo("sid", "audio/prs.sid", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("snd", new FileTypeInfo("snd", "audio/basic", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("wav", new FileTypeInfo("wav", "audio/x-wav", R.drawable.wav,FileCategory2.AUDIO));
		entries.put("ape", new FileTypeInfo("ape", "audio/x-ape", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("amr", new FileTypeInfo("amr", "audio/x-amr", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("wax", new FileTypeInfo("wax", "audio/x-ms-wax", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("wma", new FileTypeInfo("wma", "audio/x-ms-wma", R.drawable.wma,FileCategory2.AUDIO));
		entries.put("aac", new FileTypeInfo("aac", "audio/x-aac", R.drawable.file_audio,FileCategory2.AUDIO));

		entries.put("awb", new FileTypeInfo("awb", "audio/amr-wb", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("imy", new FileTypeInfo("imy", "audio/imelody", R.drawable.file_audio,FileCategory2.AUDIO));
		// m3u8 matches m3u in MIME type, icon and category, so both keys resolve the same way in
		// all three lookups.
		entries.put("m3u8", new FileTypeInfo("m3u8", "audio/mpegurl", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mka", new FileTypeInfo("mka", "audio/x-matroska", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("mxmf", new FileTypeInfo("mxmf", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("ota", new FileTypeInfo("ota", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("qcp", new FileTypeInfo("qcp", "audio/qcp", R.drawable.file_audio,FileCategory2.AUDIO));
		
		entries.put("rtttl", new FileTypeInfo("rtttl", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));
		entries.put("xmf", new FileTypeInfo("xmf", "audio/midi", R.drawable.file_audio,FileCategory2.AUDIO));

		// flac is another AUDIO row whose MIME type starts with application/ rather than audio/.
		entries.put("flac", new FileTypeInfo("flac", "application/x-flac", R.drawable.file_audio,FileCategory2.AUDIO));
		// 3gpp is AUDIO with audio/3gpp, while 3gp and 3g2 further down are VIDEO with video/3gpp.
		// For example, getCategory("3gpp") gives AUDIO and getCategory("3gp") gives VIDEO.
		entries.put("3gpp", new FileTypeInfo("3gpp", "audio/3gpp", R.drawable.file_audio,FileCategory2.AUDIO));

		// Office, text, markup, TeX and e-book formats are all DOCUMENT. Only the icon and MIME
		// type tell a spreadsheet from a web page.
		entries.put("asc", new FileTypeInfo("asc", "text/plain", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("brm", new FileTypeInfo("brm", "text/brm", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("cls", new FileTypeInfo("cls", "text/x-tex", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("csv", new FileTypeInfo("csv", "text/comma-separated-values", R.drawable.file_doc,FileCategory2.DOCUMENT));
		// doc and docx share R.drawable.doc, while the templates dot and dotx use file_doc. Which
		// icon a key gets depends on its own row, not on which MIME family it belongs to.
		entries.put("doc", new FileTypeInfo("doc", "application/msword", R.drawable.doc,FileCategory2.DOCUMENT));
		entries.put("docx", new FileTypeInfo("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.doc,FileCategory2.DOCUMENT));
		entries.put("dot", new FileTypeInfo("dot", "application/msword", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("dotx", new FileTypeInfo("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.file_doc,FileCategory2.DOCUMENT));
		
		
		
		entries.put("ebk", new FileTypeInfo("ebk", "application/x-expandedbook", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("ebk2", new FileTypeInfo("ebk2", "application/x-expandedbook", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("ebk3", new FileTypeInfo("ebk3", "application/x-expandedbook", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("htc", new FileTypeInfo("htc", "text/x-component", R.drawable.file_doc,FileCategory2.DOCUMENT));
		// htm and html use the html drawable with text/html. xhtml, further down, uses file_doc
		// with application/xhtml+xml, so it shows the plain document icon.
		entries.put("htm", new FileTypeInfo("htm", "text/html", R.drawable.html,FileCategory2.DOCUMENT));
		entries.put("html", new FileTypeInfo("html", "text/html", R.drawable.html,FileCategory2.DOCUMENT));
		entries.put("keb", new FileTypeInfo("keb", "text/keb", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("ltx", new FileTypeInfo("ltx", "text/x-tex", R.drawable.file_doc,FileCategory2.DOCUMENT));
		
		
		entries.put("ods", new FileTypeInfo("ods", "application/vnd.oasis.opendocument.spreadsheet", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("odt", new FileTypeInfo("odt", "application/vnd.oasis.opendocument.text", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("pot", new FileTypeInfo("pot", "application/vnd.ms-powerpoint", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("potx", new FileTypeInfo("potx", "application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.file_doc,FileCategory2.DOCUMENT));

		entries.put("pdf", new FileTypeInfo("pdf", "application/pdf", R.drawable.pdf,FileCategory2.DOCUMENT));
		entries.put("pps", new FileTypeInfo("pps", "application/vnd.ms-powerpoint", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("ppt", new FileTypeInfo("ppt", "application/vnd.ms-powerpoint", R.drawable.ppt,FileCategory2.DOCUMENT));
		entries.put("pptx", new FileTypeInfo("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ppt,FileCategory2.DOCUMENT));
		entries.put("rss", new FileTypeInfo("rss", "application/rss+xml", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("rtf", new FileTypeInfo("rtf", "text/rtf", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("rtx", new FileTypeInfo("rtx", "text/richtext", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("sty", new FileTypeInfo("sty", "text/x-tex", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("tex", new FileTypeInfo("tex", "text/x-tex", R.drawable.file_doc,FileCategory2.DOCUMENT));
		// text, txt and asc all map to text/plain, but only txt gets the txt drawable. The other
		// two show file_doc.
		entries.put("text", new FileTypeInfo("text", "text/plain", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("txt", new FileTypeInfo("txt", "text/plain", R.drawable.txt,FileCategory2.DOCUMENT));
		entries.put("umd", new FileTypeInfo("umd", "text/umd", R.drawable.file_doc,FileCategory2.DOCUMENT));
		
		
		entries.put("vsd", new FileTypeInfo("vsd", "application/vnd.visio", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("xhtml", new FileTypeInfo("xhtml", "application/xhtml+xml", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("xls", new FileTypeInfo("xls", "application/vnd.ms-excel", R.drawable.xls,FileCategory2.DOCUMENT));
		entries.put("xlsx", new FileTypeInfo("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.xls,FileCategory2.DOCUMENT));
		entries.put("xlt", new FileTypeInfo("xlt", "application/vnd.ms-excel", R.drawable.file_doc,FileCategory2.DOCUMENT));
		entries.put("xltx", new FileTypeInfo("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.file_doc, FileCategory2.DOCUMENT));
		// epub's MIME type ends in +zip, yet its row files it as DOCUMENT, so getCategory("epub")
		// gives DOCUMENT, not ARCHIVE.
		entries.put("epub", new FileTypeInfo("epub", "application/epub+zip", R.drawable.file_doc,FileCategory2.DOCUMENT));
		
		

		// jpg and jpeg use the jpg drawable, while jpe uses file_image, although all three give
		// image/jpeg.
		entries.put("art", new FileTypeInfo("art", "image/x-jg", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("bmp", new FileTypeInfo("bmp", "image/bmp", R.drawable.bmp,FileCategory2.IMAGE));
		entries.put("cdr", new FileTypeInfo("cdr", "image/x-coreldraw", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("cdt", new FileTypeInfo("cdt", "image/x-coreldrawtemplate", R.drawable.file_image,FileCategory2.IMAGE));
		// cur shares image/ico with ico, but only ico has its own drawable. cur falls to
		// file_image.
		entries.put("cur", new FileTypeInfo("cur", "image/ico", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("djv", new FileTypeInfo("djv", "image/vnd.djvu", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("djvu", new FileTypeInfo("djvu", "image/vnd.djvu", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("gif", new FileTypeInfo("gif", "image/gif", R.drawable.gif,FileCategory2.IMAGE));
		entries.put("ico", new FileTypeInfo("ico", "image/ico", R.drawable.ico,FileCategory2.IMAGE));
		entries.put("ief", new FileTypeInfo("ief", "image/ief", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("jng", new FileTypeInfo("jng", "image/x-jng", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("jpe", new FileTypeInfo("jpe", "image/jpeg", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("jpeg", new FileTypeInfo("jpeg", "image/jpeg", R.drawable.jpg,FileCategory2.IMAGE));
		entries.put("jpg", new FileTypeInfo("jpg", "image/jpeg", R.drawable.jpg,FileCategory2.IMAGE));
		entries.put("pat", new FileTypeInfo("pat", "image/x-coreldrawpattern", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("pbm", new FileTypeInfo("pbm", "image/x-portable-bitmap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("pcx", new FileTypeInfo("pcx", "image/pcx", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("pgm", new FileTypeInfo("pgm", "image/x-portable-graymap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("png", new FileTypeInfo("png", "image/png", R.drawable.png,FileCategory2.IMAGE));
		entries.put("pnm", new FileTypeInfo("pnm", "image/x-portable-anymap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("ppm", new FileTypeInfo("ppm", "image/x-portable-pixmap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("psd", new FileTypeInfo("psd", "image/x-photoshop", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("ras", new FileTypeInfo("ras", "image/x-cmu-raster", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("rgb", new FileTypeInfo("rgb", "image/x-rgb", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("svg", new FileTypeInfo("svg", "image/svg+xml", R.drawable.file_image,FileCategory2.IMAGE));
		// svgz maps to the same image/svg+xml as svg, so a MIME type alone cannot show whether the
		// file is compressed.
		entries.put("svgz", new FileTypeInfo("svgz", "image/svg+xml", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("tif", new FileTypeInfo("tif", "image/tiff", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("tiff", new FileTypeInfo("tiff", "image/tiff", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("xbm", new FileTypeInfo("xbm", "image/x-xbitmap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("wbmp", new FileTypeInfo("wbmp", "image/vnd.wap.wbmp", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("xpm", new FileTypeInfo("xpm", "image/x-xpixmap", R.drawable.file_image,FileCategory2.IMAGE));
		entries.put("xwd", new FileTypeInfo("xwd", "image/x-xwindowdump", R.drawable.file_image,FileCategory2.IMAGE));
		
		entries.put("webp", new FileTypeInfo("webp", "image/webp", R.drawable.file_image, FileCategory2.IMAGE));

		// Each row sets its category by hand, not from its MIME type prefix, so the two are chosen
		// independently.
		entries.put("3g2", new FileTypeInfo("3g2", "video/3gpp", R.drawable.file_video,FileCategory2.VIDEO));
		// 3gp and 3g2 share video/3gpp, while 3gpp2 and 3gp2 each carry their own MIME string,
		// video/3gpp2 and video/3gp2.
		entries.put("3gp", new FileTypeInfo("3gp", "video/3gpp", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("3gpp2", new FileTypeInfo("3gpp2", "video/3gpp2", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("3gp2", new FileTypeInfo("3gp2", "video/3gp2", R.drawable.file_video,FileCategory2.VIDEO));

		// vob, mpe, mpeg and mpg all map to video/mpeg. Only vob and mpeg have their own
		// drawables; mpe and mpg show file_video.
		entries.put("vob", new FileTypeInfo("vob", "video/mpeg", R.drawable.vob,FileCategory2.VIDEO));
		entries.put("asf", new FileTypeInfo("asf", "video/x-ms-asf", R.drawable.asf,FileCategory2.VIDEO));
		entries.put("asx", new FileTypeInfo("asx", "video/x-ms-asf", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("avi", new FileTypeInfo("avi", "video/x-msvideo", R.drawable.avi,FileCategory2.VIDEO));
		entries.put("dif", new FileTypeInfo("dif", "video/dv", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("dl", new FileTypeInfo("dl", "video/dl", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("divx", new FileTypeInfo("divx", "video/divx", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("dv", new FileTypeInfo("dv", "video/dv", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("f4v", new FileTypeInfo("f4v", "video/f4v", R.drawable.file_video,FileCategory2.VIDEO));
		
		entries.put("flv", new FileTypeInfo("flv", "video/x-flv", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("fli", new FileTypeInfo("fli", "video/fli", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("lsf", new FileTypeInfo("lsf", "video/x-la-asf", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("lsx", new FileTypeInfo("lsx", "video/x-la-asf", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("m4v", new FileTypeInfo("m4v", "video/m4v", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mkv", new FileTypeInfo("mkv", "video/x-matroska", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mng", new FileTypeInfo("mng", "video/x-mng", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mov", new FileTypeInfo("mov", "video/quicktime", R.drawable.mov,FileCategory2.VIDEO));
		entries.put("movie", new FileTypeInfo("movie", "video/x-sgi-movie", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mp4", new FileTypeInfo("mp4", "video/mp4", R.drawable.mp4,FileCategory2.VIDEO));
		entries.put("mpe", new FileTypeInfo("mpe", "video/mpeg", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mpeg", new FileTypeInfo("mpeg", "video/mpeg", R.drawable.mpeg,FileCategory2.VIDEO));
		entries.put("mpg", new FileTypeInfo("mpg", "video/mpeg", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("mxu", new FileTypeInfo("mxu", "video/vnd.mpegurl", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("qt", new FileTypeInfo("qt", "video/quicktime", R.drawable.file_video,FileCategory2.VIDEO));
		// rm has the same audio/x-pn-realaudio MIME type as the AUDIO row ram, but its category is
		// VIDEO. getMimeType("rm") therefore starts with audio/ while getCategory("rm") gives
		// VIDEO.
		entries.put("rm", new FileTypeInfo("rm", "audio/x-pn-realaudio", R.drawable.file_video,FileCategory2.VIDEO));
		
		entries.put("rmvb", new FileTypeInfo("rmvb", "video/rmvb", R.drawable.file_video,FileCategory2.VIDEO));
		// swf is VIDEO even though its MIME type is application/x-shockwave-flash.
		entries.put("swf", new FileTypeInfo("swf", "application/x-shockwave-flash", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("webm", new FileTypeInfo("webm", "video/webm", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("wm", new FileTypeInfo("wm", "video/x-ms-wm", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("wmv", new FileTypeInfo("wmv", "video/x-ms-wmv", R.drawable.wmv,FileCategory2.VIDEO));
		entries.put("wmx", new FileTypeInfo("wmx", "video/x-ms-wmx", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("wvx", new FileTypeInfo("wvx", "video/x-ms-wvx", R.drawable.file_video,FileCategory2.VIDEO));
		entries.put("storm", new FileTypeInfo("storm", "video/storm", R.drawable.file_video,FileCategory2.VIDEO));
		
	}

	/**
	 * Resolves the category from the extension alone. Unlike getIconRes(File), this method does no
	 * directory check of its own.
	 */
	public static FileCategory2 getCategory(File file) {
		// Because there is no directory check, a folder named "photos.jpg" gives IMAGE here, while
		// getIconRes on the same File gives the folder icon. Whatever FileUtils returns ends in
		// getCategory(String), where empty or unlisted values become OTHER.
		return getCategory(FileUtils.getFileExtension(file));
	}

	/**
	 * Uses the extension FileUtils.getFileExtension returns. It must be the bare extension for the
	 * table to match.
	 */
	private static String getMimeType(File file) {
		return getMimeType(FileUtils.getFileExtension(file));
	}

	public static String getMimeType(String fileType) {
		// TextUtils.isEmpty also returns true for null, so toLowerCase below never runs on null.
		if (TextUtils.isEmpty(fileType)) {
			return "*/*";
		}
		// The fallback is returned only when the lookup below finds no row; a hit returns the
		// row's MIME type directly.
		String result = "*/*";
		// Locale.ROOT keeps the lowering the same whatever the device locale is. Under a Turkish
		// default, "ICO".toLowerCase() would give a dotless i and miss the key "ico".
		FileTypeInfo info = entries.get(fileType.toLowerCase(Locale.ROOT));
		if (info != null) {
			return info.getMimeType();
		}
		return result;
	}

	/**
	 * Directories are checked before the extension, so they always get the folder icon whatever
	 * their name ends with. Only files reach the table.
	 */
	private static int getIconRes(File file) {
		// file must not be null, since isDirectory is called on it directly. File.isDirectory
		// returns false for a path that does not exist, so a missing path goes on to the extension
		// lookup.
		if (file.isDirectory()) {
			return R.drawable.folder;
		}

		// Whatever extension FileUtils returns, including empty, goes to getIconRes(String), which
		// turns empty and unlisted values into default_fileicon.
		return getIconRes(FileUtils.getFileExtension(file));
	}

	/**
	 * Looks up the icon drawable id for an extension, ignoring case. Null, "" and unlisted
	 * extensions fall back to default_fileicon. For example, "Mp3" gives R.drawable.mp3 and "ogg"
	 * gives R.drawable.file_audio.
	 */
	public static int getIconRes(String fileType) {
		// This early return gives the same default as a miss below. It exists so that toLowerCase
		// is never called on null.
		if (TextUtils.isEmpty(fileType)) {
			return R.drawable.default_fileicon;
		}
		int result = R.drawable.default_fileicon;
		// Uses the same Locale.ROOT lowering as getMimeType and getCategory, so the three tolerant
		// lookups always hit or miss on the same inputs.
		FileTypeInfo info = entries.get(fileType.toLowerCase(Locale.ROOT));
		if (info != null) {
			return info.getIconRes();
		}
		return result;
	}

	/**
	 * Looks up the category for an extension, ignoring case. Null, "" and unlisted extensions give
	 * OTHER, so the result is never null. For example, "APK" gives APK and "exe" gives OTHER.
	 */
	public static FileCategory2 getCategory(String fileType) {
		if (TextUtils.isEmpty(fileType)) {
			return FileCategory2.OTHER;
		}
		FileCategory2 result = FileCategory2.OTHER;
		// A hit returns the row's own category, which may not match its MIME prefix, as the rm and
		// ogg rows show.
		FileTypeInfo info = entries.get(fileType.toLowerCase(Locale.ROOT));
		if (info != null) {
			return info.getCategory();
		}
		return result;
	}

	// Case-sensitive lookup; returns null for unknown or empty extensions
	public static String getMimeTypeStrict(String extension) {
		// mimeType stays null on every path except a successful lookup, so null means empty input
		// or no exact match.
		String mimeType = null;
		try {
			// Null and "" both return here before the map is touched.
			if (TextUtils.isEmpty(extension))
				return mimeType;
			// There is no lowercasing here, so "PDF" finds no row because every key is lowercase.
			// Any miss leaves mimeType as null.
			mimeType = entries.get(extension).getMimeType();
		} catch (Exception e) {
			// On a miss, entries.get returns null and calling getMimeType on it throws
			// NullPointerException, which lands in this block. The stack trace is printed and the
			// method goes on to return null.
			e.printStackTrace();
		}
		return mimeType;
	}

}
