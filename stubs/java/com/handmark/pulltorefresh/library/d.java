/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

/**
 * Refresh listener: a() is called once the user has pulled the list past the header and let go.
 */
public interface d {
	void a();
}
