/*
 * Kind of item CreateFileDialog names; FILE gets the text-file title and defaults.
 */
package com.qihoo.explorer.view;

public enum FileType {
	FILE,
	FOLDER,
	ALBUM

}
