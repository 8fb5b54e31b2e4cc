/*
 * Looks in one directory for a file named exactly 3.xml, decodes its trimmed text with a
 * TripleDESHelper built on PRIVATE_KEY, and returns the decoded bytes in a ByteBuffer, or null
 * when the directory is unusable or no such file exists.
 */
package com.sz.ead.app.hostdownloader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class LocalReader {

    private static String PRIVATE_KEY = "1234567890ABCDEF";
    
    public static ByteBuffer scanFile(String rootPath) {

        ByteBuffer result = null;
        File root = new File(rootPath);
        File files[] = null;
        boolean isFindData = false;
        
        // A path that is missing, is not a directory or cannot be read returns null before
        // anything is listed.
        if (root.exists() && root.isDirectory() && root.canRead()) {
            files = root.listFiles();
        } else {
            return result;
        }

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // Only the first matching file in listing order is used, because the loop
                    // breaks right after it.
                    if(isHostXml(files[i].getName())) {
                        byte[] bt = readHostFile(files[i]);
                        String s= new String(bt);
                        // trim() removes the zero bytes left in the unused tail of the 10240-byte
                        // read buffer, as well as surrounding whitespace.
                        s=s.trim();
                        Log.d(Constant.TAG,"read:"+s);
                    	TripleDESHelper helper = new TripleDESHelper(PRIVATE_KEY);    	
                    	String str =helper.decode(s);
                        Log.d(Constant.TAG,"decode:"+str);
    					bt = str.getBytes();
                        result = ByteBuffer.wrap(bt);
                        isFindData = true;
                        break; // find one data, we will break
                    }
                }
            }
        }

        if (!isFindData) {
            result = null;
        }
        return result;
    }

    private static byte[] readHostFile(File file) {
        // One read call fills at most 10240 bytes. If the file cannot be opened, the untouched
        // all-zero buffer is returned instead of an error.
        byte[] buff = new byte[10240];
        InputStream infile;
        try {
            infile = new FileInputStream(file);
            infile.read(buff);
            Log.d(Constant.TAG,"local message success");
            infile.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {

        }
        return buff;
    }

    private static boolean isHostXml(String file) {

        // The match is exact and case-sensitive, so a file named "3.XML" is skipped.
        if(file.equals("3.xml")) {
            return true;
        } else {
            return false;
        }
    }
}
