/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

/**
 * Direction a list is pulled to refresh; the header (a/c) and the indicator (a/b) pick their labels,
 * arrow and animations by it.
 */
public enum a_2 {
	PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
}
