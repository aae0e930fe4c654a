/*
 * Renames task.oldPath to task.newPath with File.renameTo and passes the pair to task.renamer on
 * success. It then posts a result text: a success message, or a folder or file failure message
 * chosen by what oldPath is, always followed by 20092.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

import java.io.File;

final class FileRenameThread extends java.lang.Thread
{
    final FileRenameTask task;

    FileRenameThread(FileRenameTask fileRenameTask)
   {
       this.task = fileRenameTask;
   }

    @Override
    public final void run()
    {
        
        File oldFile = new File(this.task.oldPath);
        File newFile = new File(this.task.newPath);
        
        boolean renamed=oldFile.renameTo(newFile);
        int renameStringId=R.string.rename_suc;
        if(renamed)
        {
            // Called only after a successful rename.
            this.task.renamer.renameFile(this.task.oldPath, this.task.newPath);
        }else {
               // After a failed rename, oldPath is unchanged, so isDirectory selects the folder
               // text. A missing oldPath gets the file text.
               if(oldFile.isDirectory())
               {
                    renameStringId=R.string.dir_rename_name_fail;
               }else{
                      renameStringId=R.string.file_rename_name_fail;
                     }
             }

        this.task.handler.obtainMessage(20501, -1, this.task.taskId, QihooApplication.getAppContext().getString(renameStringId)).sendToTarget();
        this.task.handler.obtainMessage(20092, -1, this.task.taskId).sendToTarget();
        
    }
}
