/*
 * Reacts to path-bar events for the category browser, mostly by rewriting static navigation state
 * on BrowseCategoryFragment (currentPath, currentCategory, currentDir and the selection lists) and
 * then asking the fragment instance to redraw. A search-state change that pauses, or that lands on
 * a new path, cancels the pending load and may leave edit mode. Going back to the root clears the
 * category state and can trigger a rescan. Reset and path selection empty whichever adapter
 * matches the current category. Search results first trim the selection to the matched paths and
 * then load those paths into that adapter.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.view.PathListener;
import com.qihoo.explorer.view.SearchState;

import java.util.ArrayList;
import java.util.List;

final class BrowseStateListener implements PathListener {

        final BrowseCategoryFragment fragment;

        BrowseStateListener(BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSearchStateChanged(String path, SearchState state) {
            // Only the first occurrence of the display prefix is replaced, turning a path-bar
            // label into a filesystem path; e.g. "我的手机/sdcard/DCIM" becomes "/sdcard/DCIM".
            String newPath = path.replaceFirst("我的手机/", "/");

            // If the state is not Pause and the normalized path equals currentPath, nothing
            // happens, so repeated events for the same path are ignored.
            if (state == SearchState.Pause || !BrowseCategoryFragment.currentPath.equals(newPath)) {
                // The previous load is cancelled before any navigation state changes.
                TaskManager.getInstance().cancelTask(this.fragment.loadRequestId);

                // Edit mode is dropped unless a paste is under way, which keeps a pending paste
                // alive across navigation.
                if (BrowseCategoryFragment.isSelecting() && !BrowseCategoryFragment.isSelectingAndPasting()) {
                    this.fragment.cancelEdit();
                }

                if (BrowseCategoryFragment.isRootPath(newPath)) {
                    // Category bookkeeping runs only after scanning has finished.
                    if (BrowseCategoryFragment.scanFinished) {
                        // If the category kept at least one selected path, its categoryInfoMap
                        // entry is marked clicked; the saved entry is removed whether or not it
                        // was empty.
                        if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(BrowseCategoryFragment.currentCategory)) {
                            if (BrowseCategoryFragment.selectedPathsByCategory.get(BrowseCategoryFragment.currentCategory).size() > 0) {
                                if (BrowseCategoryFragment.categoryInfoMap.containsKey(BrowseCategoryFragment.currentCategory)) {
                                    BrowseCategoryFragment.categoryInfoMap.get(BrowseCategoryFragment.currentCategory).clicked = true;
                                }
                            }
                            BrowseCategoryFragment.selectedPathsByCategory.remove(BrowseCategoryFragment.currentCategory);
                        }

                        if (BrowseCategoryFragment.currentCategory == FileCategory2.IMAGE) {
                            BrowseCategoryFragment.selectedImagePaths.clear();
                        }
                        // The rescan is requested while currentCategory still holds the category
                        // being left, because it is set to null just below.
                        AppUtils.scanCategoryAsync(BrowseCategoryFragment.currentCategory);
                    }

                    // At the root no category is current; currentPath becomes "/" before the title
                    // padding is updated, then the view refreshes with the bottom toolbar hidden.
                    BrowseCategoryFragment.currentCategory = null;
                    BrowseCategoryFragment.currentPath = "/";
                    this.fragment.updateTitlePadding();
                    BrowseCategoryFragment.currentDir = "";
                    this.fragment.refreshCurrentView();
                    this.fragment.hideBottomToolbar();
                } else {
                    // Below the root, only IMAGE and ARCHIVE react further; for any other category
                    // only currentPath changes.
                    BrowseCategoryFragment.currentPath = newPath;

                    if (BrowseCategoryFragment.currentCategory == FileCategory2.IMAGE) {
                        if (BrowseCategoryFragment.isSdCardPath(BrowseCategoryFragment.currentPath)) {
                            // The removal uses the fragment's lastDirPath, not the new path.
                            MediaFileUtils.removeImageFromCategory(this.fragment.lastDirPath);
                        }

                        BrowseCategoryFragment.currentDir = "";
                        this.fragment.showCategoryContent();
                        this.fragment.refreshCurrentView();
                    } else if (BrowseCategoryFragment.currentCategory == FileCategory2.ARCHIVE) {
                        // The zip check uses the raw path, which still carries the display prefix,
                        // while navigation uses the normalized currentPath and the existing
                        // currentDir.
                        if (ArchiveUtils.isZipFile(path)) {
                            this.fragment.navigateToPath(BrowseCategoryFragment.currentPath,
                                    BrowseCategoryFragment.currentDir);
                        } else {
                            BrowseCategoryFragment.currentDir = "";
                            this.fragment.showCategoryContent();
                            this.fragment.refreshCurrentView();
                        }
                    }
                }
            }
        }

        @Override
        public void onReset() {
            // Reset clears the content for the current category and passes true to showActionBar,
            // whereas onPathSelected passes false.
            if (BrowseCategoryFragment.isSelecting()) {
                this.fragment.cancelEdit();
            }

            if (FileCategory2.IMAGE == BrowseCategoryFragment.currentCategory) {
                // For images the gallery reloads the album directory instead of being emptied like
                // the other adapters.
                this.fragment.galleryAdapter.loadDirectory(BrowseCategoryFragment.getAlbumPath());
                this.fragment.galleryAdapter.notifyDataSetChanged();
            } else if (FileCategory2.VIDEO == BrowseCategoryFragment.currentCategory) {
                this.fragment.videoAdapter.loadFiles(new ArrayList<String>());
                this.fragment.videoAdapter.notifyDataSetChanged();
            } else {
                // List categories also rebuild the breadcrumb with null and clear currentDir
                // before the list is emptied.
                this.fragment.rebuildBreadcrumb(null);
                BrowseCategoryFragment.currentDir = "";
                this.fragment.fileListAdapter.loadFromPaths(new ArrayList<String>());
                this.fragment.fileListAdapter.notifyDataSetChanged();
                this.fragment.hideBottomToolbar();
            }

            this.fragment.showActionBar(true);
        }

        @Override
        public void onPathSelected(String path) {
            if (BrowseCategoryFragment.isSelecting()) {
                this.fragment.cancelEdit();
            }

            if (FileCategory2.IMAGE == BrowseCategoryFragment.currentCategory) {
                this.fragment.galleryAdapter.loadFromPaths(new ArrayList<String>());
                this.fragment.galleryAdapter.notifyDataSetChanged();
            } else if (FileCategory2.VIDEO == BrowseCategoryFragment.currentCategory) {
                this.fragment.videoAdapter.loadFiles(new ArrayList<String>());
                this.fragment.videoAdapter.notifyDataSetChanged();
            } else {
                // Archives are cleared through the FileInfo-based loader; other paths go through
                // the path-based one.
                if (ArchiveUtils.isZipFile(path)) {
                    this.fragment.fileListAdapter.loadArchive(new ArrayList<FileInfo>());
                } else {
                    this.fragment.fileListAdapter.loadFromPaths(new ArrayList<String>());
                }
                this.fragment.fileListAdapter.notifyDataSetChanged();
                this.fragment.hideBottomToolbar();
            }

            this.fragment.showActionBar(false);
        }

        @Override
        public void onSearchResults(String text, List<String> paths) {

            // Results that arrive after the path bar has left the Searching state are dropped.
            if (this.fragment.pathLayout.getSearchState() != SearchState.Searching) {
                return;
            }

            // The loop runs backwards so that removing index i does not shift entries still to be
            // checked; e.g. selected [a,b,c] with results [a,c] removes b and keeps a and c.
            for (int i = BrowseCategoryFragment.selectedPaths.size() - 1; i >= 0; i--) {
                String path = BrowseCategoryFragment.selectedPaths.get(i);
                if (!paths.contains(path)) {
                    BrowseCategoryFragment.selectedPaths.remove(i);
                }
            }

            int selectedCount = BrowseCategoryFragment.selectedPaths.size();
            this.fragment.showSelectedCount(selectedCount);

            // When the counts match, every result is selected and deselect-all is offered. With
            // zero results and nothing selected, deselect-all is shown and select mode is then
            // exited.
            if (paths.size() == selectedCount) {
                this.fragment.showDeselectAll();
            } else {
                this.fragment.showSelectAll();
            }

            if (selectedCount == 0) {
                this.fragment.exitSelectMode();
            }

            if (FileCategory2.IMAGE == BrowseCategoryFragment.currentCategory) {
                this.fragment.galleryAdapter.loadFromPaths(paths);
                this.fragment.galleryAdapter.updateEmptyText(text);
                this.fragment.galleryAdapter.notifyDataSetChanged();
            } else if (FileCategory2.VIDEO == BrowseCategoryFragment.currentCategory) {
                this.fragment.videoAdapter.loadFiles(paths);
                this.fragment.videoAdapter.updateEmptyText(text);
                this.fragment.videoAdapter.notifyDataSetChanged();
            } else {
                // For list categories the breadcrumb and currentDir are reset before the results
                // are loaded.
                this.fragment.rebuildBreadcrumb(null);
                BrowseCategoryFragment.currentDir = "";

                this.fragment.fileListAdapter.loadFromPaths(paths);
                this.fragment.fileListAdapter.updateEmptyText(text);
                this.fragment.fileListAdapter.notifyDataSetChanged();
                this.fragment.hideBottomToolbar();
            }

        }

        @Override
        public void onSearchText(String text) {

        }
    }
