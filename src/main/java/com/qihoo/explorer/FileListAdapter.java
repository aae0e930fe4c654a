/*
 * Adapter for the search screen's result list. setFiles copies the given files into its own list
 * and does not call notifyDataSetChanged itself. getView reuses row views through a FileViewHolder
 * kept in the row's tag and fills icon, name, size and date. Image files get thumbnails from the
 * search session's loadImage, whose callback finds the row again through the icon's tag.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ListView listView;
    private List<File> files = new ArrayList();
    final SearchActivity activity;

    public FileListAdapter(SearchActivity activity, Context context, ListView listView) {
        super();
        this.activity = activity;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    public final void setFiles(List<File> fs) {
        files.clear();
        files.addAll(fs);
    }
    
    @Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Row ids are just positions, so they change whenever the file list is replaced.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		FileViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileViewHolder(activity);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.fileDate = (TextView) convertView.findViewById(R.id.file_date);
			convertView.setTag(holder);
		}else{
			holder = (FileViewHolder)convertView.getTag();
		}
		
		
		// A position outside the list returns a null view instead of throwing.
		if(position >= 0 && position < files.size()) {
			// Clears a tag a reused row may still carry, so a late thumbnail for the row's earlier
			// file cannot find and overwrite this icon.
			holder.icon.setTag(null);
			File f = files.get(position);
			String fileName = f.getName();
			
			holder.filePath = f.getAbsolutePath();
	        if (!f.isDirectory()) {
	            holder.fileSize.setText(FileUtils.formatSizeWithDigits(f.length(), 2));
	            holder.fileSize.setVisibility(View.VISIBLE);
	        } else {
	            holder.fileSize.setVisibility(View.GONE);
	        }
	        
	        if(f.isDirectory()){
	        	holder.icon.setImageResource(R.drawable.folder);
	        }else if(FileUtils.isImageFile(fileName)){
	        	// tag lets the async callback find this row's icon again
	        	holder.icon.setTag(f.getPath()+position);
	        	// The tag is the path followed by the position, so /sdcard/a.jpg at position 3
	        	// gives /sdcard/a.jpg3, the string ThumbnailLoadCallback rebuilds from the url and
	        	// position. A non-null drawable is shown now; otherwise a placeholder stays until
	        	// the callback sets the image.
	        	Drawable d = activity.searchSession.loadImage(position, f.getPath(), new ThumbnailLoadCallback(this, position));
	        	if(d != null){
	        		holder.icon.setImageDrawable(d);
	        	}else{
	        		holder.icon.setImageResource(R.drawable.file_image);
	        	}
	        }else{
	        	Bitmap b = FileUtils.getFileIcon(f.getPath());
	        	holder.icon.setImageBitmap(b);
	        }
	        // Files whose names start with a dot are drawn at alpha 180 of 255, about 70 percent
	        // opaque.
	        holder.icon.setAlpha(fileName.startsWith(".") ? 180 : 255);
	        holder.fileName.setText(fileName);
	        
	        holder.fileDate.setText(FileUtils.formatDate(f.lastModified()));
	        holder.directory = f.isDirectory();
	        holder.fileUri = Uri.fromFile(f);
		}else{
			convertView = null;
		}
		
		return convertView;
	}

}
