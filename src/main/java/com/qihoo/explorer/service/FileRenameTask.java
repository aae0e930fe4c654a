/*
 * Moves the service's sourcePath to its targetPath, reading both fields only when run. An existing
 * target directory goes through the service's moveRecursive, and anything else goes through the
 * static moveFile.
 */
package com.qihoo.explorer.service;

import java.io.File;

final class FileRenameTask implements Runnable {
    final FileRenameService service;

    FileRenameTask(FileRenameService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        File file = new File(this.service.targetPath);
        if(file.isDirectory()) {
            this.service.moveRecursive(this.service.sourcePath, this.service.targetPath);
            return;
        }

        FileRenameService.moveFile(this.service.sourcePath, this.service.targetPath);
    }

}
