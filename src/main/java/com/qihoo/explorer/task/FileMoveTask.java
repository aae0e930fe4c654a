/*
 * Moves a set of source paths into targetDir on a worker thread and reports through handler.
 * FileMoveThread checks free space, then calls either prepareAndMove, which sorts sources by name
 * clash and may return the clash list instead of moving, or moveAllPaths, which moves sources and
 * extraPaths with no checks. Both go through moveDirectory and moveFile, which try a rename,
 * otherwise copy, and record each pair in movedSources and movedTargets. Afterwards
 * mediaUpdater.moveFiles receives those pairs, deleteMovedDirs removes the emptied source folders,
 * and the browser is refreshed.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.operation.FileMoveHelper;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FileMoveTask
    extends com.qihoo.explorer.task.FileBaseTask
{
    /**
     * This is a plain move with no extra paths, so prepareAndMove checks for name clashes.
     */
    public FileMoveTask(List<String> sources, String targetPath)
    {
        this(sources, targetPath, new ArrayList(), false);
    }
    
    /**
     * This is a category move: subdirectories inside a source folder are not descended, and
     * moveFile keeps only files whose MimeTypes category equals storage.
     */
    public FileMoveTask(List<String> sourcePaths, String targetPath, FileCategory2 storage)
    {
        this(sourcePaths, targetPath, new ArrayList(), false,true,storage);
        
    }
    
    /**
     * quickMove makes FileMoveThread call moveAllPaths instead of prepareAndMove.
     */
    public FileMoveTask(List<String> sourcePaths, String targetPath, List<String> extraPaths, boolean quickMove)
    {
        this(sourcePaths, targetPath, extraPaths, quickMove,false,null);
        
    }//ctor
    
    public FileMoveTask(List<String> sourcePaths, String targetPath, List<String> extraPaths, boolean quickMove,boolean skipDirs,FileCategory2 category)
    {
        this.targetDir = null;
        this.targetRoot = null;
        this.sourcePaths = null;
        this.extraPaths = null;
        this.failedPaths = null;
        this.movedSources = null;
        this.movedTargets = null;
        this.mediaUpdater = null;
        this.quickMove = false;
        this.skipDirectories=false;
        this.storage=null;
        this.targetDir = targetPath;
        // moveFile replaces targetRoot with a separator in the path it posts for the file being
        // copied.
        this.targetRoot = SdCardUtils.findVolumeRoot(this.targetDir);
        this.quickMove = quickMove;
        this.movedSources = new ArrayList();
        this.movedTargets = new ArrayList();
        this.movedDirs = new ArrayList();
        this.failedPaths = new ArrayList();
        // Both lists are copied, so later changes to the caller's lists do not reach the task.
        this.sourcePaths = new ArrayList(sourcePaths);
        this.extraPaths = new ArrayList(extraPaths);
        this.mediaUpdater = new FileMoveHelper();
        this.skipDirectories=skipDirs;
        this.storage=category;
        this.taskName = QihooApplication.getAppContext().getString(R.string.task_name_move, this.targetDir);
    }

    /**
     * Each top-level target name goes through FileUtils.getUniqueFileName, so an existing name in
     * targetDir is not reused. A source ending in a separator is moved as a directory. Per-item
     * results are ignored, and the loop stops at the first cancel check that is true.
     */
    private void moveListUnique(List sourcePaths)
    {
                 Iterator iterator = sourcePaths.iterator();
         while(iterator.hasNext())
         {
                String source = (String)iterator.next();
                if(isCancelled())
                {
                     break;
                }
                boolean isDirFlag = source.endsWith(File.separator);
                String target =FileUtils.getUniqueFileName(this.targetDir+(isDirFlag?(FileUtils.getParentName(source)+File.separator):FileUtils.getFileName(source)));
                if(isDirFlag)
                    moveDirectory(source, target);
                else
                    moveFile(source, target);
         }

        return;
     }

    /**
     * Copies a directory's contents, then records the source directory for deleteMovedDirs. It
     * returns false on cancel, on a missing source, or on the first file that fails, and then the
     * source stays. Results from subdirectories are ignored. targetPath must end with a separator.
     */
    final boolean moveDirectory(String sourcePath, String targetPath)
    {
        if(!isCancelled())
        {
            File sourceDir=new File(sourcePath);
            if(sourceDir.exists())
            {
                File targeDir=new File(targetPath);
                if(!targeDir.exists())
                    targeDir.mkdirs();
                
                // The target folder takes the source's modification time before its contents are
                // written.
                targeDir.setLastModified(sourceDir.lastModified());
                File sourceFiles[];
                try
                {
                    sourceFiles = sourceDir.listFiles();
                }
                catch(Exception exception)
                {
                   exception.printStackTrace();
                   sourceFiles = null;
                 }
             // An empty source, or one whose listing fails, is deleted at once and reported as
             // moved.
             if(sourceFiles == null || sourceFiles.length == 0)
             {
                           sourceDir.delete();
                           return true;
                    }
             

                    int i = 0;
                    int pathSize = sourceFiles.length;
                    do
                    {
                          if(i >= pathSize)
                              break;
                          File sourceFile = sourceFiles[i];
                          if(isCancelled())
                              return false;
                          // The name is appended with no separator in between, so targetPath must
                          // carry its own trailing separator. Subdirectory targets get one
                          // appended below.
                          String singleTarget = (new StringBuilder()).append(targetPath).append(sourceFile.getName()).toString();
                          if(!sourceFile.isDirectory())
                          {
                              if(!moveFile(sourceFile.getAbsolutePath(), singleTarget))
                              {
                                  return false;
                              }
                          }
                          else
                            if(!skipDirectories)
                            {
                                moveDirectory(sourceFile.getAbsolutePath(),(new StringBuilder()).append(singleTarget).append(File.separator).toString());
                            }

                          i++;
                    } while(true);
                    // Copied files leave the source only in mediaUpdater.moveFiles, so the directory
                    // is deleted after it (subdirectories come first in movedDirs).
                    this.movedDirs.add(sourceDir);
                    return true;
                }
         }

            return false;

     }

    /**
     * File.delete fails on a non-empty directory, so a source stays if skipped subdirectories or
     * unmoved files remain.
     */
    private void deleteMovedDirs()
    {
        for(Iterator iterator = this.movedDirs.iterator(); iterator.hasNext();)
            ((File)iterator.next()).delete();
    }

    /**
     * Adds one chunk to doneBytes and posts the percentage only when it rises. For example, with
     * totalBytes 1,000,000 and 102,400-byte reads, the first read posts 10 and the second posts
     * 20.
     */
    private void setProgress(int progressNum)
    {
        this.doneBytes += progressNum;
        int new_progress = 100;
        // A zero total would divide by zero, so the percentage stays at 100 instead.
        if(this.totalBytes > 0L)
        {
              // The literal 100L keeps the product in long arithmetic for large byte counts.
              new_progress = (int)((100L * this.doneBytes) / this.totalBytes);
        }
        if(new_progress > this.progress)
        {
              this.progress = new_progress;
              this.handler.obtainMessage(20703, this.progress, this.taskId).sendToTarget();
        }
    }
    

    /**
     * Same walk as moveListUnique, but each source keeps its own name in targetDir with no
     * uniqueness step.
     */
    private void moveList(List sourcePaths)
    {
         Iterator iterator = sourcePaths.iterator();
        while(iterator.hasNext())
         {
              String source = (String)iterator.next();
              if(isCancelled())
                    break;
              boolean isDirFlag = source.endsWith(File.separator);
              String target =this.targetDir+(isDirFlag?(FileUtils.getParentName(source)+File.separator):FileUtils.getFileName(source));
              if(isDirFlag)
                    moveDirectory(source, target);
                else
                 moveFile(source, target);
        }

     }

    /**
     * A plain rename to a free target is tried after the category check; the renamed pair is
     * recorded for mediaUpdater, which moves its index entries. The copy branch never deletes
     * sourcePath itself; the source is only recorded in movedSources for mediaUpdater.
     */
    final boolean moveFile(String sourcePath, String targetPath)
    {
        
           File sourceFile=new File(sourcePath);
           if(this.storage!=null)
           {
               // A file outside the filter is skipped, so the rest of its folder is still moved.
               if(this.storage!=MimeTypes.getCategory(sourceFile))
               {
                   return true;
               }
           }

           // The rename runs only when nothing exists at targetPath, so it never replaces a file.
           // When the rename fails, the method falls through to the copy.
           if(!new File(targetPath).exists() && FileUtils.renameFile(new File(sourcePath), new File(targetPath)))
           {
                this.movedSources.add(sourcePath);
                this.movedTargets.add(targetPath);
                return true;
           }
       
           // This is reached only when the rename did not happen, and a missing source fails here.
           if(!sourceFile.exists())
           {
               return false;
           }
           
           // replaceFirst treats targetRoot as a regular expression.
           this.handler.obtainMessage(20704, this.progress, this.taskId,targetPath.replaceFirst(this.targetRoot, File.separator)).sendToTarget();
           
           File targetFile=new File(targetPath);
           File targetDir=targetFile.getParentFile();
           if(!targetDir.exists())
           {
               targetDir.mkdirs();
           }
           
           String saveTarget=targetPath;
           // If the target exists, the copy is written to a unique ".tmp" name first and moved
           // over the target only after the copy completes.
           boolean needRenameFlag = new File(targetPath).exists();
           int count=0;
           byte buffer[] = new byte[0x19000];
           long lastModified=sourceFile.lastModified();
           File tempFile=null;

           if(needRenameFlag)
           {
               saveTarget=FileUtils.getUniqueFileName(targetPath +".tmp");
           }

           tempFile=new File(saveTarget);

            try
           {
               // If the file cannot be created, the move of this file ends before any stream is
               // opened.
               tempFile.createNewFile();
            }
         catch(IOException ioe)
         {
                ioe.printStackTrace();
                return false;
         }

         try
         {
                FileInputStream inputStream = new FileInputStream(sourcePath);
                BufferedInputStream bufferedInputStrem = new BufferedInputStream(inputStream);
                FileOutputStream outputFileStream = new FileOutputStream(saveTarget);
                BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(outputFileStream);

                try
                {
                    while ((count = bufferedInputStrem.read(buffer)) != -1)
                    {
                    // A cancel during the copy closes the streams and deletes the partial copy.
                    // The source is not touched.
                    if (isCancelled())
                    {
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        bufferedInputStrem.close();
                        outputFileStream.close();
                        tempFile.delete();
                        return false;
                        
                    }

                    bufferedOutputStream.write(buffer, 0, count);

                    // Each read adds at most 0x19000 (102,400) bytes to the progress.
                    this.setProgress(count);
                    }
                    bufferedOutputStream.flush();
                }catch(IOException ioe) 
                {
                    ioe.printStackTrace();
                    tempFile.delete();
                    return false;
                }
                finally 
                {
                     // The finally block also runs after the cancel return, where the streams were
                     // already closed, and close errors there are only printed.
                     try
                    {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    bufferedInputStrem.close();
                    outputFileStream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }

                }
        }catch(FileNotFoundException fne)
        {
                // Reached when the source cannot be opened or the target cannot be opened for
                // writing; the created file is removed.
                fne.printStackTrace();
                tempFile.delete();
                return false;
        }

        if(!tempFile.exists())
        {
             return false;
        }


        boolean copied=false;
        File dstFile=new File(targetPath);
        // Without a clash, the copy was written straight to targetPath. With a clash, the old
        // target is deleted and the temporary file is renamed onto it, and a failure in either
        // step returns false.
        if(saveTarget.equals(targetPath))
        {
            copied=true;
        }else {
               copied=dstFile.delete();
               if(copied)
               {
                    copied=tempFile.renameTo(dstFile);
               }
               if(copied)
               {
                 if(FileUtils.isImageFile(targetPath))
                 {
                     // Only a replaced target that is an image posts this message with its path.
                     this.handler.obtainMessage(21091, -1, this.taskId, targetPath).sendToTarget();
                 }
               }
        }

        if(copied)
        {
              this.movedSources.add(sourcePath);
              this.movedTargets.add(targetPath);
              // The copy takes its modification time and read-only state from the source.
              dstFile.setLastModified(lastModified);
              if(!sourceFile.canWrite())
              {
                    dstFile.setReadOnly();
              }
               return true;
        }

        return false;
    }
    
    /**
     * Sums FileUtils.getDirectorySize over sourcePaths and extraPaths. If an exception occurs, the
     * partial sum reached so far is returned. FileMoveThread compares the result with free space
     * before moving.
     */
    final long computeTotalSize()
    {
        long totalSize = 0L;
        try
        {
            Iterator sourceIterator = this.sourcePaths.iterator();
            String s;
            while(sourceIterator.hasNext()) 
            {
                s = (String)sourceIterator.next();
                totalSize += FileUtils.getDirectorySize(s);
              }
            Iterator iterator = this.extraPaths.iterator();
            while(iterator.hasNext())
            {
               s = (String)iterator.next();
               totalSize += FileUtils.getDirectorySize(s);
            }
            return totalSize;
        } catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return totalSize;
    }
    

    /**
     * Sources that cannot be read or written go to failedPaths. The others split into clashes
     * (fileNameList) and clash-free sources (loopResourcePath). Any clash stops the whole move,
     * and the lists go to the handler under "target", "rename" and "unRename". Otherwise the
     * clash-free sources are moved with unique names, and the media records, folder deletion and
     * refresh follow.
     */
    void prepareAndMove()
    {
        ArrayList loopResourcePath = new ArrayList();
        ArrayList loopNameUni = new ArrayList();
        ArrayList fileNameList = new ArrayList();
                    
        this.failedPaths.clear();
                    
         for(Iterator iterator = this.sourcePaths.iterator(); iterator.hasNext();)
         {
             String source = (String)iterator.next();
                        File sourceFile = new File(source);
                        if(sourceFile.isDirectory())
                        {
                            // The trailing separator is how moveListUnique and moveDirectory tell
                            // a directory from a file.
                            source = (new StringBuilder()).append(source).append(File.separator).toString();
                        }
                        if(!sourceFile.canRead() || !sourceFile.canWrite())
                        {
                             this.failedPaths.add(source);
                        } else {

                                   String fileNameStr = sourceFile.getName();
                                   // A source already in targetDir is never a clash. Any other
                                   // source clashes if targetDir holds its name or an earlier
                                   // source in this list used that name. For example, moving
                                   // "/a/x" and "/b/x" into "/c/" with no "/c/x" there sends the
                                   // first to loopResourcePath and the second to fileNameList. The
                                   // parent comparison only matches when targetDir ends in a
                                   // separator.
                                   if(!this.targetDir.equals((new StringBuilder()).append(sourceFile.getParent()).append(File.separator).toString()) && ((new File(this.targetDir, fileNameStr)).exists() || loopNameUni.contains(fileNameStr)))
                                   {
                                          fileNameList.add(source);
                                   } else {
                                      loopResourcePath.add(source);
                                      loopNameUni.add(fileNameStr);
                                   }
               }

          }

        loopNameUni.clear();
        if(!fileNameList.isEmpty())
        {
            HashMap result = new HashMap();
            ArrayList tmpList = new ArrayList();
            tmpList.add(this.targetDir);
            result.put("target", tmpList);
            result.put("rename", fileNameList);
            result.put("unRename", loopResourcePath);
            this.handler.obtainMessage(20721, -1, this.taskId, result).sendToTarget();
            this.handler.obtainMessage(20092, -1, this.taskId).sendToTarget();
        } else {
                      if(this.failedPaths.size() > 0)
                      {
                         // Permission failures are reported before any move, and their count is
                         // sent again as arg1 of the final message.
                         this.handler.obtainMessage(20702, -1, this.taskId).sendToTarget();
                      }
                     moveListUnique(loopResourcePath);
                     // 99 is held while mediaUpdater moves the records for the moved pairs.
                     this.progress = 99;
                     this.handler.obtainMessage(20704, this.progress, this.taskId, QihooApplication.getAppContext().getString(R.string.move_media_data)).sendToTarget();
                     // The media records are moved before deleteMovedDirs removes the source
                     // folders, and the refresh comes last.
                     this.mediaUpdater.moveFiles(this.movedSources, this.movedTargets);
                     deleteMovedDirs();
                     this.mediaUpdater.refreshBrowser();
                     if(isCancelled())
                     {
                         this.handler.obtainMessage(20708, -1, this.taskId).sendToTarget();
                     } else {
                        this.handler.obtainMessage(20707, this.failedPaths.size(), this.taskId, this.targetDir).sendToTarget();
                     }
             }
}
    
    
     /**
      * Quick path: there is no permission or clash check. Sources get unique names, while
      * extraPaths keep their own names. The ending matches prepareAndMove, except that the final
      * message carries -1 instead of a failure count.
      */
     void moveAllPaths()
     {
         if(!(this.sourcePaths == null || this.sourcePaths.isEmpty()))
         {
             moveListUnique(this.sourcePaths);
         }
         if(!(this.extraPaths == null || this.extraPaths.isEmpty()))
         {
             for(Iterator iterator = this.extraPaths.iterator(); iterator.hasNext();)
             {
                     String source=(String)iterator.next();
               if(isCancelled())
                      break;
                 boolean isDir = source.endsWith(File.separator);
                    String target = this.targetDir+(isDir?(FileUtils.getParentName(source)+File.separator):FileUtils.getFileName(source));
                     if(isDir)
                        moveDirectory(source, target);
                     else
                         moveFile(source, target);

            }
        }
        this.progress = 99;
        this.handler.obtainMessage(20704, this.progress, this.taskId, QihooApplication.getAppContext().getString(R.string.move_media_data)).sendToTarget();
        this.mediaUpdater.moveFiles(this.movedSources, this.movedTargets);
        deleteMovedDirs();
        this.mediaUpdater.refreshBrowser();
        if(isCancelled())
        {
              this.handler.obtainMessage(20708, -1, this.taskId).sendToTarget();
         }else {
             this.handler.obtainMessage(20707, -1, this.taskId, this.targetDir).sendToTarget();
        }
    }


    @Override
    public final void cancel()
    {
        interruptWorker();
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final void execute()
    {

              // With nothing to move or no target, the final messages are posted at once and no
              // thread is started.
              if((this.sourcePaths.isEmpty() && this.extraPaths.isEmpty()) || TextUtils.isEmpty(this.targetDir))
              {
                    this.handler.obtainMessage(20707, -1, this.taskId, this.targetDir).sendToTarget();
                    this.handler.obtainMessage(20092, -1, this.taskId).sendToTarget();
              }else {
                     this.worker = new FileMoveThread(this);
                     this.worker.start();
              }
    }

    public final static String TAG3 = "FileMoveTask";
    /**
     * Set from computeTotalSize by FileMoveThread before any copy starts.
     */
    long totalBytes;
    /**
     * Bytes copied so far; FileMoveThread resets it to zero and setProgress adds to it.
     */
    long doneBytes;
    java.lang.String targetDir;
    private java.lang.String targetRoot;
    java.util.List sourcePaths;
    java.util.List extraPaths;
    /**
     * Sources that prepareAndMove skipped for lacking read or write permission; the list is
     * cleared at the start of each call.
     */
    java.util.List failedPaths;
    /**
     * movedSources and movedTargets are parallel lists: index i of each forms one moved pair for
     * mediaUpdater.moveFiles.
     */
    java.util.List movedSources;
    java.util.List movedTargets;
    /**
     * Filled by moveDirectory and read only by deleteMovedDirs.
     */
    java.util.List movedDirs;
    com.qihoo.explorer.operation.FileMoveHelper mediaUpdater;
    private boolean skipDirectories;
    private FileCategory2 storage;
    boolean quickMove;
}
