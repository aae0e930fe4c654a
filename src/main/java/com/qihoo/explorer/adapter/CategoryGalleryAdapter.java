/*
 * Builds the image grid for a category view. When the category's current path is an SD card path,
 * it shows album summaries. Otherwise it shows single images from one directory. loadFromPaths and
 * loadDirectory rebuild the item list: they drop missing files, and hidden paths and empty files
 * as the preferences require, then sort. Entries in the category's path list are moved to the
 * front. getView binds each item to a cell and asks the adapter's own AsyncImageLoader for the
 * thumbnail; the loader's callback finds the cell again by a tag made of the path plus the
 * position. Selection is a flag on each FileItem, and selectItem also records the path in the
 * shared BrowseBaseFragment.selectedPaths.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.imageloader.LoadCallback;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter for gallery
 *
 */
public final class CategoryGalleryAdapter extends FileListAdapter2 {

    /**
     * The items in CategoryGalleryAdapter
     */
    private List<FileItem> items = new ArrayList<FileItem>();

    /**
     *  The LayoutInflater used to get information of the layout view
     */
    private LayoutInflater inflater = null;

    /**
     * The thumbnail loader used here
     */
    private AsyncImageLoader thumbnailLoader;

    /**
     * The thumbnail size
     */
    private int thumbnailSize = 0;

    /**
     * Constructor
     * 
     * @param ctx
     */
    public CategoryGalleryAdapter(Context ctx) {
        // Creates and initialises a separate AsyncImageLoader for each adapter. Thumbnails loaded
        // through one adapter are not shared with another.
        super(ctx);
        inflater = LayoutInflater.from(ctx);
        thumbnailLoader = new AsyncImageLoader();
        thumbnailLoader.resumeAndEnsurePool();
    }

    /**
     * Format the title with size
     * 
     * @param nameValue
     * @param sizeValue
     * @return formatted result
     */
    private static String formatTitleWithSize(String nameValue, long sizeValue) {
        // Appends the size in parentheses with no space, e.g. name "Camera" and size 12 give
        // "Camera(12)".
        return new StringBuilder().append(nameValue).append("(").append(sizeValue).append(")").toString();
    }

    /**
     * Deselect the file item
     * 
     * @param file
     */
    private void deselectFile(File file) {
        // Only items already marked selected are compared, and only by absolute path; the loop
        // stops at the first match, so a duplicate path later in the list stays selected.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSelected()) {
                if (file.getAbsolutePath().equals(items.get(i).getFile().getAbsolutePath())) {
                    items.get(i).setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Set the thumbnail size
     * 
     * @param size
     */
    public final void setThumbnailSize(int size) {
        // getView reads this size only when it inflates a new cell, so cells that already exist
        // keep their old size until they are inflated again.
        thumbnailSize = size;
    }
    
    /**
     * Load all file items from pathList
     * 
     * @param pathList
     */
    public final void loadFromPaths(List<String> pathList) {
        // Filter hidden file or not
        boolean isFilterHiddenFile = !CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", false);
        // By default hidden files are filtered (the show-hidden preference defaults to false) and
        // empty files are filtered (this preference defaults to true).
        boolean isFilterEmptyFile = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", true);
        
        List<FileItem> fileItems = new ArrayList<FileItem>();
        for (String path : pathList) {
            File file = new File(path);
            // The "/." test matches anywhere in the absolute path, so a file inside a hidden
            // directory is dropped too, e.g. "/sdcard/.thumbs/a.jpg".
            if (file.exists() && !(isFilterHiddenFile && file.getAbsolutePath().contains("/.")) && !(isFilterEmptyFile && file.length() == 0)) {
                fileItems.add(new FileItem(file));
            }      
        }
        
        // An empty list goes in as the second argument because this path has no front group,
        // unlike loadDirectory.
        BrowseBaseFragment.sortFileItemLists(fileItems, new ArrayList<FileItem>());
        
        // Restore the selection state of items
        restoreFileSelection(fileItems);
        
        // Clearing and refilling keeps the same list object, so a list returned earlier by
        // getItems sees the new contents; loadDirectory instead replaces the reference.
        items.clear();
        items.addAll(fileItems);
    }
    
    /**
     * Get the file items of category in gallery view
     * 
     * @return
     */
    public final List<FileItem> getItems() {
        return items;
    }

    /**
     * Select the item of [pos]
     * 
     * @param pos
     */
    public final void selectItem(final int pos) {
        // List.get throws for a position outside the list; the path also goes into the shared
        // selectedPaths set, and the fragment is shown its new size.
        items.get(pos).setSelected(true);
        BrowseBaseFragment.selectedPaths.add(items.get(pos).getFile().getAbsolutePath());
        this.activity.categoryFragment.showSelectedCount(BrowseBaseFragment.selectedPaths.size());
    }

    /**
     * Load directory from specific path. In the gallery view, all the file items
     * should be displayed directly.
     * 
     * @param path
     */
    public final void loadDirectory(String path) {
        // The album view is used when the fragment's current path is an SD card path; the path
        // argument is used only in the directory branch below.
        if (BrowseBaseFragment.isSdCardPath(BrowseCategoryFragment.currentPath)) {
            if (BrowseCategoryFragment.fileItemCache.size() == 0) {
                // An empty cache is refilled once from the scan database's album summaries, and the refilled cache is
                // then shared through the static field.
                BrowseCategoryFragment.fileItemCache = ScanNewDatabase.defaultDbName().queryAlbumSummaries();
            }
            
            List<FileItem> selectedImages = new ArrayList<FileItem>();
            List<FileItem> unSelectedImages = new ArrayList<FileItem>();
            for (FileItem fileItem : BrowseCategoryFragment.fileItemCache) {
                if (fileItem.getFile().exists()) {
                    // When the stored cover image no longer exists, the cover and the image count
                    // are worked out again from the album directory; the trailing separator is
                    // part of the path given to MediaFileUtils.
                    if (!(new File(fileItem.getSurfacePath()).exists())) {
                        String imagePath = fileItem.getFile().getAbsolutePath() + File.separator;
                        fileItem.setSurfacePath(MediaFileUtils.findFirstExisting(imagePath));
                        // Update its file size
                        fileItem.setFileSize(MediaFileUtils.countExisting(imagePath));
                    }
                              
                    // Album keys carry a trailing separator, so the lookup uses e.g.
                    // "/sdcard/DCIM/Camera/" and not "/sdcard/DCIM/Camera".
                    if (BrowseCategoryFragment.selectedImagePaths.contains(fileItem.getFile().getAbsolutePath() + File.separator)) {
                        selectedImages.add(fileItem);
                    } else {
                        unSelectedImages.add(fileItem);
                    }
                }
            }
            
            BrowseBaseFragment.sortFileItemLists(unSelectedImages, selectedImages);
            // The listed entries come first, followed by the others; both groups were passed to
            // the sort first.
            selectedImages.addAll(unSelectedImages);
            // The list reference is replaced, not refilled, and this branch does not call
            // restoreFileSelection.
            items = selectedImages;   
            
            return;
        } 
        
        boolean isFilterHiddenFile = !CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", false);
        boolean isFilterEmptyFile = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", true);
        // The cached items are copied into a new list, so the filtering below builds its own lists
        // and leaves the cache's list as it was.
        List<FileItem> orderedFiles = new ArrayList<FileItem>(MediaFileUtils.getCachedItems(path));
        
        // The new image list
        List<String> selectedPathList = new ArrayList<String>(MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory));
        // A HashSet makes each membership test take constant time as the loop runs over every
        // file; the list it comes from is not used after this.
        HashSet<String> selectedPathSet = new HashSet<String>(selectedPathList.size());
        selectedPathSet.addAll(selectedPathList);
        List<FileItem> selectedImages = new ArrayList<FileItem>();
        List<FileItem> unSelectedImages = new ArrayList<FileItem>();
        
        for (FileItem fileItem : orderedFiles) {
            if (fileItem.getFile().exists() && !(isFilterHiddenFile && fileItem.getFile().getAbsolutePath().contains("/.")) && !(isFilterEmptyFile && fileItem.getFile().length() == 0)) {
                // Here the plain absolute path is tested, with no trailing separator, unlike the
                // album branch.
                if (selectedPathSet.contains(fileItem.getFile().getAbsolutePath())) {
                    selectedImages.add(fileItem);
                } else {
                    unSelectedImages.add(fileItem);
                }
            }
        }
        
        BrowseBaseFragment.sortFileItemLists(unSelectedImages, selectedImages);
        selectedImages.addAll(unSelectedImages);
        
        // Restore the selection state of items
        restoreFileSelection(selectedImages);
        
        // Items appear in order: the category's listed paths first, then the rest, each group as
        // the sort left it.
        items = selectedImages;  
    }

    /**
     * Select all items
     */
    public final void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(true);
        }
    }

    /**
     * Deselect the item [pos]
     * 
     * @param pos
     */
    public final void deselectItem(final int pos) {
        items.get(pos).setSelected(false);
    }

    /**
     * Deselect all items
     */
    public final void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
    }

    @Override
    public final int getCount() {
        int count = items.size();
        // hideEmptyHint runs on every count query that finds no items, not only once.
        if (count == 0) {
            this.hideEmptyHint();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, which the bounds check in getView
        // relies on.
        if(null != items && position >= 0 && position < items.size()){
            return items.get(position);
        }else{
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new holder is made on every call, but for a recycled cell it is replaced by the one
        // stored in the view's tag, which already holds the child views.
        FileViewHolder holder = new FileViewHolder(this);
        if (convertView == null) {
            view = inflater.inflate(R.layout.category_gallery_item, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.gallery_img);
            holder.nameView = (TextView) view.findViewById(R.id.gallery_title);
            holder.newBadge = (ImageView) view.findViewById(R.id.gallery_new);
            holder.selectIcon = (ImageView) view.findViewById(R.id.category_img_select);
            // The square thumbnail size is fixed when the cell is inflated; with the default size
            // of 0 the image has no area.
            holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize));
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        
        if(position < 0 || position >= items.size()){
            return null;
        }else{
        	if(selectionMode){
        		holder.selectIcon.setVisibility(View.VISIBLE);
        	}else{
        		holder.selectIcon.setVisibility(View.GONE);
        	}
        	final FileItem entry = (FileItem) getItem(position);
        	
        	holder.selectIcon.setImageResource(entry.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        	
            String surfacePath = null;
            // Show the title of item with its size
            if (BrowseBaseFragment.isSdCardPath(BrowseCategoryFragment.currentPath)) {
                holder.filePath = entry.getFile().getName();
                holder.fileSize = entry.getFileSize();
                holder.nameView.setText(formatTitleWithSize(holder.filePath, holder.fileSize));
                holder.nameView.setVisibility(View.VISIBLE);
                
                // Albums in the category path set get the badge; keys carry a trailing separator,
                // as in loadDirectory.
                if (BrowseCategoryFragment.selectedImagePaths.contains(entry.getFile().getAbsolutePath() + File.separator)) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
                
                surfacePath = entry.getSurfacePath();        
            } else {
                holder.nameView.setVisibility(View.GONE);
                
                surfacePath = entry.getFile().getAbsolutePath();
                
                // New image badge
                List<String> selectedPathList = MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory);
                
                // The category path list is fetched again for every cell and searched with
                // List.contains.
                if (selectedPathList.contains(surfacePath)) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
            }
            
            holder.surfacePath = surfacePath;
            // The tag is the path with the position appended, e.g. "/sdcard/a.jpg" at position 3
            // gives "/sdcard/a.jpg3"; the callback looks for exactly this string.
            holder.thumbnail.setTag(surfacePath + position);
            
            // loadImage returns a drawable at once when it has one; otherwise it returns null and
            // the callback sets the image later.
            Drawable thumbnail = this.thumbnailLoader.loadImage(position, surfacePath, new LoadCallback() {
                @Override
                public void onLoaded(Drawable result, String imagePath) {
                    // No view is touched if the grid was hidden before the load finished.
                    if (activity.categoryFragment.audioGridView.getVisibility() == View.GONE) {
                        return;
                    }
                    
                    // If the cell has since been reused for another item, its tag no longer
                    // matches, so the late result is dropped instead of showing the wrong image.
                    ImageView iv = (ImageView) activity.categoryFragment.audioGridView.findViewWithTag(imagePath + position);
                    if (iv == null) {
                        return;
                    }

                    if (result != null) {
                        iv.setImageDrawable(result);
                    } else {
                        // A null result means the load failed, so an error image takes the place
                        // of the placeholder.
                        iv.setImageResource(R.drawable.gallery_load_error);
                    }
                }
            });
            
            if (thumbnail != null) {
                holder.thumbnail.setImageDrawable(thumbnail);
            } else {
                // A placeholder shows until the callback supplies the loaded image.
                holder.thumbnail.setImageResource(R.drawable.gallery_load);
            }
            
            holder.selectIcon.setImageResource(entry.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        }
        
        return view;
    }
}
