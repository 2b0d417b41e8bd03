/*
 * Deletes file trees and saves bitmaps as JPEG files. When external storage is mounted, as
 * isCanUserCard reports, saveImageToSd writes to an images folder there; otherwise it writes to a
 * folder under Global.LOCAL. It reports the outcome as a numeric code. sdCardRoot is read once,
 * when the class loads.
 */
package com.branoren.turboradio.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** 
     * SDCard的目录路径
     */  
    public static String sdCardRoot = Environment.getExternalStorageDirectory().toString() + File.separator;  
      
    private static String imagePath = "images";
    
    /**
     * Deletes depth first so each directory is empty before its own delete; a path that does not
     * exist is left alone.
     */
    public static void delete(File fp) {
		if (!fp.exists()) {
			return;
		}
		if (fp.isFile()) {
			fp.delete();
		}
		if (fp.isDirectory()) {// 如果是文件夹
			for (File f : fp.listFiles()) {
				delete(f);
			}
			fp.delete();
		}
	}
    
    /** 
     * 检查SDCard是否存在功能 
     * @return 
     * -true:存在 
     * -false:不存在 
     */  
    public static boolean isCanUserCard() {  
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
    }  
  
    /** 
     * 保存图片到SDCard中功能 
     *  
     * @param bitmap 需要保存的Bitmap对象 
     * @param name 图片的文件名
     * @return 
     * 1:已存在 
     * 2:已保存到SDCard 
     * 3:SDCard不存在，已保存到手机内存 
     * 4:保存错误 
     */  
    public static int saveImageToSd(Bitmap bitmap, String name) {  
        FileOutputStream outPut = null;
        int causeCode = -1;
        String createPath = "";  
          
    	// The code is set before saving. The result stays 2 or 3 unless the file already exists
    	// (1), an exception occurs or compress fails (4).
    	if (isCanUserCard()) {  
    		causeCode = 2; 
            createPath = sdCardRoot + imagePath;  
        } else {  
        	causeCode = 3;
            // Global.LOCAL is concatenated directly, so it needs a trailing separator for "img" to
            // become a subfolder.
            createPath = Global.LOCAL + "img";    // SDCard不存在的情况将放到手机的内存目录中  
        }  
          
        try {  
            File fileDir = new File(createPath);  
        
            if (!fileDir.exists()) {  
                // mkdir creates only the last level; if the parent is missing, the later open
                // throws and the result is 4.
                fileDir.mkdir();  
            }  
            
            // Adds the extension unless ".jpg" appears anywhere in the name: "a" becomes "a.jpg",
            // while "a.jpg.bak" stays as it is.
            if(name.indexOf(".jpg")==-1) {
            	name += ".jpg";
            }
            
            //check cache file:
            File file = new File(fileDir, name);
            // An existing file is kept as it is, so a different bitmap saved under the same name
            // is not written.
            if (file.exists()) {
            	return 1;
            }
            
            outPut = new FileOutputStream(file);
            // Quality is 70 of 100. On failure the stream is closed and set to null so the finally
            // block does not flush it, and the empty file is removed so a later call does not
            // report it as existing.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outPut)) {
            	outPut.close();
            	outPut = null;
            	file.delete();
            	causeCode = 4;
            }
        } catch (Exception e) {  
        	causeCode = 4;
            e.printStackTrace();  
        }  finally {  
            try {  
                if (outPut != null) {  
                    outPut.flush();  
                    outPut.close();  
                }             
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
          
        return causeCode;  
    }  
}
