/*
 * Screen states for the tools list, passed to showViewState.
 */
package com.qihoo.explorer;

enum ExToolsState {
    List,
    Progress,
    Empty,
    NetError
}
