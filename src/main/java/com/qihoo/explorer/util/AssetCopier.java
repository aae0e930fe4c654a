/*
 * Copies the bundled asset tree under "afs" to a directory on storage and writes the app's icon
 * drawable to a fixed favicon path. installAssets drives both steps and reports success as a
 * boolean. copyAssetDir walks the asset tree recursively: a path whose listing is empty is opened
 * as a file and streamed out in 1 KB chunks, and any other path recurses into each child under a
 * matching output path. Two helpers build 8-digit random decimal strings.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetCopier {

    private static void copyAssetDir(String assetDir, String sdcardDir) throws IOException {

        String[] list = QihooApplication.getAppContext().getAssets().list(assetDir);

        // AssetManager.list gives no entries for a file, so an empty listing selects the copy
        // branch; "afs" lists children and recurses, while a leaf such as "afs/a/b" is written to
        // sdcardDir.
        if (list.length == 0) {
            // 文件
            InputStream is = QihooApplication.getAppContext().getAssets().open(assetDir);
            FileOutputStream fos = null;
            try {
                File outFile = new File(sdcardDir);
                // mkdirs creates missing parent folders so the output stream can open; each write
                // copies only the length bytes the read returned, so a final partial chunk is not
                // padded to 1024.
                outFile.getParentFile().mkdirs();
                outFile.createNewFile();
                fos = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    fos.flush();
                }
                is.close();
                fos.close();
            } finally {
                // These run even when a read or write throws before the explicit closes above.
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(fos);
            }
        } else {
            // 目录
            for (String name : list) {
                // Appending "/name" to both paths makes the output tree mirror the asset tree.
                copyAssetDir(assetDir + "/" + name, sdcardDir + "/" + name);
            }
        }
    }

    public static boolean installAssets() {
        
        boolean result = false;
        try {
            // Returns true only if the tree copy throws no IOException; copyIcon catches its own
            // errors, so a failed icon copy still leaves the result true.
            copyAssetDir("afs", AppConstants.AFS_PATH);
            
            // 拷贝缺省图标
            copyIcon();
            
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each step appends (int)(Math.random()*10), which lies in 0..9, so the result is eight
     * decimal digits and may begin with 0, e.g. "04718253".
     */
    public static String randomDigits() {
        
        String code = "";
        for (int i = 0; i < 8; i++) {
            code += (int) (Math.random() * 10);
        }
        return code;
    }
    
    /**
     * 拷贝缺省的图标
     */
    private static void copyIcon(){
        InputStream is = QihooApplication.getAppContext().getResources().openRawResource(R.drawable.icon);
 
        FileOutputStream os = null;
        // If the favicon file cannot be opened, the input is closed here and os stays null, so the
        // copy below is skipped.
        try {
            os = new FileOutputStream(new File(AppConstants.FAVICON_PATH));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(is);
        }
        
        if(is != null && os != null ){
            try {
                FileUtils.copyStream(is, os);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(os);
            }
        }
        
    }
    
    /**
     * Same 8-digit construction as randomDigits, callable only inside this class.
     */
    private static String randomCode() {

        String code = "";
        for (int i = 0; i < 8; i++) {
            code += (int) (Math.random() * 10);
        }
        return code;
    }
}
