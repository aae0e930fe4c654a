/*
 * Search lifecycle state passed to PathListener along with path changes.
 */
package com.qihoo.explorer.view;

public enum SearchState {

	NoSearch,
	
	Searching,

	Pause,

	Finish
}
