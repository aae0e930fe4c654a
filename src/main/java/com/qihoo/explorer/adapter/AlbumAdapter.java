/*
 * Backs the album navigation list of an AlbumActivity: refreshItems builds the album folder list
 * from a shared cache, and getView binds each folder's cover, title and badge, asking a
 * ThumbnailLoader for the cover. The adapter and the activity share currentIndex and currentPath,
 * which addItem, removeItem and refreshItems keep in step. addItem puts a placeholder album on
 * top; 600 ms later ScheduleRunnable starts a six-step background blink on firstView, which
 * AnimateRunnable drives through the handler. The scheduled flag keeps a second blink from
 * starting while one runs.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.AlbumItemHolder;
import com.qihoo.explorer.R;
import com.qihoo.explorer.ViewMode;
import com.qihoo.explorer.loader.ThumbnailLoader;
import com.qihoo.explorer.cache.FileListManager;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.CapacityScale;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AlbumAdapter extends BaseAdapter {
   /**
    * Row view of position 0, captured by getView only while hasNewItem is set; the blink paints
    * its background.
    */
   View firstView;
   /**
    * Row under the pointer as tracked by findPosition, -1 for none; getView draws that row
    * enlarged.
    */
   public int selectedPosition = -1;
   /**
    * True while the top item is a placeholder from addItem; a further addItem removes it before
    * adding a new one.
    */
   public boolean hasNewItem = false;
   private LayoutInflater inflater = null;
   private List items = new ArrayList();
   private int itemWidth = 0;
   private int itemHeight = 0;
   private int selectedWidth = 0;
   private int selectedHeight = 0;
   private int padding = 0;
   private int spacing = 0;
   /**
    * Set while a blink sequence runs; ScheduleRunnable starts one only when it is clear, and
    * animateBackground clears it after the last step.
    */
   AtomicBoolean scheduled = new AtomicBoolean();
   /**
    * Blink steps done so far, counting 0 to 6; even steps darken and odd steps restore.
    */
   int animStep = 0;
   /**
    * Delay in milliseconds between blink steps.
    */
   int animDelay = 400;
   Handler handler = new AlbumHandler(this);
   private Runnable notifyRunnable = new ScheduleRunnable(this);
   Runnable animRunnable = new AnimateRunnable(this);
   AlbumActivity activity;
   private ThumbnailLoader loader;

   public AlbumAdapter(Context context) {
      this.activity = (AlbumActivity)context;
      this.inflater = LayoutInflater.from(context);
      this.loader = new ThumbnailLoader();
      CapacityScale display = ToastUtil.getDisplayInfo();
      this.padding = (int)(4.0F * display.density);
      this.spacing = (int)(8.0F * display.density);
      // A quarter of the screen width minus padding and spacing on both sides; e.g. 1080 px at
      // density 3 gives padding 12 and spacing 24, so 270 - 24 - 48 = 198 px.
      this.itemWidth = (int)((double)display.screenWidth * 0.25D) - this.padding * 2 - this.spacing * 2;
      this.itemHeight = this.itemWidth;
      // A selected cell grows by the padding on both sides and drops the frame padding, so it
      // fills the same box: 198 + 24 = 222 in the example.
      this.selectedWidth = this.itemWidth + this.padding * 2;
      this.selectedHeight = this.selectedWidth;
   }

   /**
    * Returns the DCIM directory when it exists, else the album directory; addItem files new
    * placeholder items under it.
    */
   public static String getAlbumPath() {
      String path;
      if((new File(AppConstants.dcimDirPath)).exists()) {
         path = AppConstants.dcimDirPath;
      } else {
         path = AppConstants.albumDirPath;
      }

      return path;
   }

   /**
    * Same sizing rule as the constructor, but starting from a given cell width instead of a
    * quarter of the screen.
    */
   private void updateLayout(int width) {
      this.itemWidth = width - this.padding * 2 - this.spacing * 2;
      this.itemHeight = this.itemWidth;
      this.selectedWidth = this.itemWidth + this.padding * 2;
      this.selectedHeight = this.selectedWidth;
   }

   private void releaseLoader() {
      if(this.loader != null) {
         this.loader.reset();
      }

   }

   private List getItems() {
      return this.items;
   }

   /**
    * Restores firstView's normal color: the highlight color when the current album is index 0,
    * plain background otherwise. firstView must be non-null here.
    */
   final void refreshBackground() {
      View view = this.firstView;
      int color;
      if(this.activity.currentIndex == 0) {
         color = R.color.image_color;
      } else {
         color = R.color.bg;
      }

      view.setBackgroundResource(color);
   }

   // Blinks the background of the newly added first item a few times.
   void animateBackground() {
      // Post-increment, so the first call darkens, the second restores, and so on.
      int phase = this.animStep++ % 2;
      if(phase == 0) {
         this.firstView.setBackgroundResource(R.color.dark6);
      } else if(phase == 1) {
         this.refreshBackground();
      }

      // Six calls in all, with three dark flashes 400 ms apart. The last call restores the color,
      // resets the counter and clears scheduled, so a later addItem can blink again.
      if(this.animStep < 6) {
         this.handler.postDelayed(this.animRunnable, (long)this.animDelay);
      } else {
         this.refreshBackground();
         this.animStep = 0;
         this.scheduled.set(false);
      }

   }

   /**
    * Maps a touch point to a row of the activity's nav view; x below 30 is raised to 30 so touches
    * at the very left edge still hit a row. Only a position that differs from both the current
    * selection and the current album becomes selected and triggers a redraw. The position is
    * returned either way.
    */
   public final int findPosition(int x, int y) {
      int clampedX;
      if(x < 30) {
         clampedX = 30;
      } else {
         clampedX = x;
      }

      int position = this.activity.navView.pointToPosition(clampedX, y);
      if(position != this.selectedPosition && position != this.activity.currentIndex) {
         this.selectedPosition = position;
         this.notifyDataSetChanged();
      }

      return position;
   }

   /**
    * Cover path of the item at position, or an empty string when the position is out of range.
    */
   public final String getSurface(int position) {
      FileInfo info = (FileInfo)this.getItem(position);
      String surface;
      if(info == null) {
         surface = "";
      } else {
         surface = info.getSurface();
      }

      return surface;
   }

   public final void startLoading() {
      if(this.loader != null) {
         this.loader.resume();
      }

   }

   /**
    * Puts a FileInfo for name under the album path at index 0, with size 0 and an empty cover. An
    * earlier placeholder is removed first, so at most one sits on top. currentIndex is bumped so
    * it still points at the same album after the shift.
    */
   public final void addItem(String name) {
      if(this.items != null) {
         FileInfo info = new FileInfo(getAlbumPath(), name, 0L, "");
         if(this.hasNewItem && !this.items.isEmpty()) {
            this.removeItem();
         }

         this.items.add(0, info);
         this.hasNewItem = true;
         ++this.activity.currentIndex;
         this.handler.postDelayed(this.notifyRunnable, 600L);
      }

   }

   /**
    * Drops index 0 and moves currentIndex back by one, never below 0. The album now at
    * currentIndex then becomes the activity's currentPath and the shared albumPath. On an empty
    * list, remove(0) throws IndexOutOfBoundsException.
    */
   public final void removeItem() {
      this.items.remove(0);
      this.hasNewItem = false;
      if(this.activity.currentIndex > 0) {
         AlbumActivity albumActivity = this.activity;
         --albumActivity.currentIndex;
      }

      FileInfo current = (FileInfo)this.getItem(this.activity.currentIndex);
      if(current != null) {
         AlbumActivity albumActivity = this.activity;
         // Folder paths carry a trailing separator throughout, the form in which currentPath and
         // selectedImagePaths are compared.
         albumActivity.currentPath = (new StringBuilder(String.valueOf(current.getAbsolutePath()))).append(File.separator).toString();
         BrowseCategoryFragment.albumPath = this.activity.currentPath;
      }
   }

   /**
    * Rebuilds items from BrowseCategoryFragment.fileItemCache, loading that cache from
    * FileListManager when it is empty. Folders that are missing, not directories, unreadable or
    * empty are skipped, and so are folders of size 0. Folders listed in selectedImagePaths go
    * first; both groups pass through sortFileInfoListsDesc before being joined.
    */
   public final void refreshItems() {
      boolean found = false;
      if(BrowseCategoryFragment.fileItemCache.size() == 0) {
         BrowseCategoryFragment.fileItemCache = FileListManager.getInstance().getAlbumFolders();
      }

      // Iterates a copy of the cache list; the FileItem objects themselves are shared and updated
      // in place below.
      ArrayList folders = new ArrayList(BrowseCategoryFragment.fileItemCache);
      ArrayList markedInfos = new ArrayList();
      ArrayList otherInfos = new ArrayList();
      Iterator iterator = folders.iterator();

      while(iterator.hasNext()) {
         FileItem item = (FileItem)iterator.next();
         File dir = item.getFile();
         // File.list() returns null for unreadable paths, so the null test must come before the
         // length test.
         if(dir != null && dir.exists() && dir.isDirectory() && dir.list() != null && dir.list().length != 0) {
            // Cover and size are recomputed only when the stored cover file no longer exists;
            // otherwise the cached values are reused.
            if(!(new File(item.getSurfacePath())).exists()) {
               StringBuilder dirBuilder = new StringBuilder(String.valueOf(item.getFile().getAbsolutePath()));
               String dirPath = dirBuilder.append(File.separator).toString();
               item.setSurfacePath(FileUtils2.getSurfacePath(dirPath));
               long size = FileUtils2.getFolderSize(dirPath);
               item.setFileSize(size);
            }

            if(item.getFileSize() > 0L) {
               FileInfo info = new FileInfo(dir.getParent(), dir.getName(), item.getFileSize(), item.getSurfacePath());
               StringBuilder pathBuilder = new StringBuilder(String.valueOf(item.getFile().getAbsolutePath()));
               if(BrowseCategoryFragment.selectedImagePaths.contains(pathBuilder.append(File.separator).toString())) {
                  markedInfos.add(info);
               } else {
                  otherInfos.add(info);
               }
            }
         }
      }

      BrowseBaseFragment.sortFileInfoListsDesc(otherInfos, markedInfos);
      this.items.clear();
      this.items.addAll(markedInfos);
      this.items.addAll(otherInfos);
      // With no albums left, the activity switches to ViewMode.SURFACE and the loader is not
      // reset.
      if(this.getCount() <= 0) {
         this.activity.viewMode = ViewMode.SURFACE;
      } else {
         // Makes the album whose path plus separator equals currentPath the current one. If none
         // matches, currentIndex is clamped to the last item and that album is selected; e.g. 7
         // with 5 items becomes 4.
         if(!TextUtils.isEmpty(this.activity.currentPath)) {
            int index = 0;

            while(true) {
               if(index >= this.items.size()) {
                  if(!found) {
                     this.activity.currentIndex = Math.min(this.activity.currentIndex, -1 + this.items.size());
                     this.activity.selectAlbum(this.activity.currentIndex);
                  }
                  break;
               }

               StringBuilder itemPath = new StringBuilder(String.valueOf(((FileInfo)this.items.get(index)).getAbsolutePath()));
               if(this.activity.currentPath.equals(itemPath.append(File.separator).toString())) {
                  this.activity.currentIndex = index;
                  found = true;
                  break;
               }

               ++index;
            }
         }

         this.loader.reset();
      }

   }

   public final int getCount() {
      int count;
      if(this.items == null) {
         count = 0;
      } else {
         count = this.items.size();
      }

      return count;
   }

   /**
    * Returns null for positions out of range; getSurface and removeItem rely on this.
    */
   public final Object getItem(int position) {
      Object item;
      if(this.items != null && position >= 0 && position < this.getCount()) {
         item = this.items.get(position);
      } else {
         item = null;
      }

      return item;
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   /**
    * A new holder is created on every call, but it is used only for a freshly inflated view; a
    * recycled view brings back the holder stored as its tag.
    */
   public final View getView(int position, View convertView, ViewGroup parent) {
      AlbumItemHolder holder = new AlbumItemHolder();
      if(convertView == null) {
         convertView = this.inflater.inflate(R.layout.album_nav_item, (ViewGroup)null);
         holder.image = (ImageView)convertView.findViewById(R.id.gallery_img);
         holder.frame = (View)holder.image.getParent();
         holder.title = (TextView)convertView.findViewById(R.id.gallery_title);
         holder.newBadge = (ImageView)convertView.findViewById(R.id.gallery_new);
         convertView.setTag(holder);
      } else {
         holder = (AlbumItemHolder)convertView.getTag();
      }

      // The selected row gets the larger image and no frame padding, the others get the base size
      // plus padding, so both fill the same outer box.
      if(this.selectedPosition == position) {
         holder.image.setLayoutParams(new RelativeLayout.LayoutParams(this.selectedWidth, this.selectedHeight));
         holder.frame.setPadding(0, 0, 0, 0);
      } else {
         holder.image.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
         holder.frame.setPadding(this.padding, this.padding, this.padding, this.padding);
      }

      // info is dereferenced without a check below, so position must be in range.
      FileInfo info = (FileInfo)this.getItem(position);
      if(this.activity.currentIndex == position) {
         holder.frame.setBackgroundResource(R.color.image_color);
      } else {
         holder.frame.setBackgroundResource(R.color.bg);
      }

      StringBuilder pathBuilder = new StringBuilder(String.valueOf(info.getAbsolutePath()));
      // 8 is View.GONE and 0 is View.VISIBLE: the badge shows only for folders in
      // selectedImagePaths.
      int visibility = 8;
      String dirPath = pathBuilder.append(File.separator).toString();
      if(BrowseCategoryFragment.selectedImagePaths.contains(dirPath)) {
         visibility = 0;
      }

      holder.newBadge.setVisibility(visibility);
      String surface = info.getSurface();
      holder.name = info.getName();
      holder.size = Long.valueOf(info.length());
      // The tag is the cover path followed by the position, e.g. "/a/b.jpg" and 3 give
      // "/a/b.jpg3". Callbacks look it up, so a view rebound to another row no longer matches an
      // old load.
      StringBuilder tag = new StringBuilder(String.valueOf(surface));
      holder.image.setTag(tag.append(position).toString());
      TextView titleView = holder.title;
      String name = holder.name;
      long size = holder.size.longValue();
      titleView.setText(AlbumActivity.formatAlbumTitle(name, size));
      // A null return shows the gallery_load placeholder; the callback passed here can replace it
      // later by looking up the tag.
      Drawable drawable = this.loader.loadImage(position, surface, new AlbumImageCallback(this, position));
      if(drawable != null) {
         holder.image.setImageDrawable(drawable);
      } else {
         holder.image.setImageResource(R.drawable.gallery_load);
      }

      // Captures the top row for the blink while a placeholder is pending; ScheduleRunnable waits
      // for this before starting.
      if(info != null && this.hasNewItem && position == 0) {
         this.firstView = convertView;
      }

      return convertView;
   }
}
