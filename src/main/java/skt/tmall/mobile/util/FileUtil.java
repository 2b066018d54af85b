/*
 * Stores and loads data on the device's file system and turns every failure into a logged Trace.e
 * call plus a false or null result, so callers never see an exception from here. Objects go
 * through Java serialization into private files in the context's files directory, and
 * readFileToObject and deleteFile rebuild that same location by joining getFilesDir with the bare
 * file name. Text goes to and from arbitrary absolute paths in a caller-given charset, and
 * saveData first calls createDirectories so the parent folders exist.
 */
package skt.tmall.mobile.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtil {
	
	/**
	 * Overwrites any earlier file of the same name, because MODE_PRIVATE does not append. It
	 * returns true only after writeObject and flush both succeed, so data that cannot be
	 * serialized ends in the catch and returns false.
	 */
	public static boolean writeObjectToFile(Context context,Object data, String fileName){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean ret = false;
	
		try{
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(new BufferedOutputStream(fos));
	        oos.writeObject(data); 
	        oos.flush();
	        ret = true;
		}catch(Exception e){
			Trace.e("shop-FileUtil", "writeObjectToFile: " + fileName, e);
		}finally{
			if(oos != null){
				try{ oos.close(); } catch(IOException e){ Trace.e(e);}
			}
			if(fos != null){
				try{ fos.close(); } catch(IOException e){ Trace.e(e);}
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads back one object written by writeObjectToFile and leaves the cast to the caller. It
	 * returns null when the file is absent and also on any read or deserialization error, since
	 * the catch covers all Exceptions.
	 */
	public static Object readFileToObject(Context context, String fileName){
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		
		try{
			// Builds the path by hand from getFilesDir so it names the same file that
			// openFileOutput created.
			String iFileStr = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            File iFile = new File(iFileStr);
            if(iFile.exists()) {
            	fis = new FileInputStream(iFile);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                obj = ois.readObject();
            }
		}catch(Exception e){
			Trace.e("shop-FileUtil", "readFileToObject : " + fileName , e);
		}finally{
			if(ois != null){
				try{ ois.close(); } catch (IOException e){ Trace.e(e);}
			}
			if(fis != null){
				try{ fis.close(); } catch (IOException e){ Trace.e(e);}
			}
		}
		return obj;
	}
	
	/**
	 * Makes every missing folder up to the last '/', so "/sdcard/a/b/f.txt" creates "/sdcard/a/b".
	 * A path with no '/' gives lastIndexOf -1, and substring then throws.
	 */
	public static void createDirectories(String path) {
		String folderPath = path.substring(0, path.lastIndexOf('/'));
		File fodler = new File(folderPath);
		if(!fodler.exists()) {
			fodler.mkdirs();
		}
	}
	
    /**
     * Returns the whole file decoded with encoding, or null when the file does not exist or
     * reading fails. An unknown charset name throws UnsupportedEncodingException, which is an
     * IOException, so that case also yields null.
     */
    public static String getData(String path, String encoding) {
		
		String contents = null;
        FileInputStream instream = null;
        ByteArrayOutputStream outstream = null;
		try {
			File filePreload = new File(path);
			if(filePreload.exists()) {
                instream = new FileInputStream(filePreload);
                outstream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];

                int check = 0;
                // check holds the byte count of each read, so a short final chunk writes only the
                // bytes actually read, and -1 marks end of file.
                while((check = instream.read(buff)) != -1)
                    outstream.write(buff, 0, check);

                contents = new String(outstream.toByteArray(), encoding);
			}
		} catch (IOException e) {
			Trace.e("shop-FileUtil", "Fail to getData. path: " + path , e);
		}finally {
			if(instream != null){
                try {instream.close();} catch (Exception ex) {Trace.e(ex);}
            }
            if(outstream != null){
                try {outstream.close();} catch (Exception ex) {Trace.e(ex);}
            }
		}
		return contents;
	}	
	
    /**
     * Returns false for null contents, for contents that encode to zero bytes, or on any
     * exception, and true only after the bytes are written and flushed.
     */
    public static boolean saveData(String contents, String encoding, String path){// write contents to path
    	if(contents == null){
    		return false;
    	}
    	
        boolean ret = false;
        OutputStream outputStream = null;
        FileOutputStream foutputStream = null;
		try {
			// Parent folders must exist before FileOutputStream opens the path, otherwise opening
			// throws FileNotFoundException.
			FileUtil.createDirectories(path);//디렉토리 생성
			File file = new File(path);
			foutputStream = new FileOutputStream(file);
			outputStream = new BufferedOutputStream(foutputStream);
			byte[] contentsBytes = contents.getBytes(encoding);
			if(contentsBytes == null || contentsBytes.length <= 0){
				return false;
			}
			
			outputStream.write(contentsBytes);
			outputStream.flush();
			ret = true;
		} catch (Exception e) {
			Trace.e("shop-FileUtil", "Fail to saveData. path: " + path , e);
		}finally {
			if(foutputStream != null) {
				try {foutputStream.close();} catch (Exception e) {Trace.e(e);}
			}
			if(outputStream != null) {
				try {outputStream.close();} catch (Exception e) {Trace.e(e);}
			}
		}
		return ret;
	}
    
    /**
     * Deletes the named file from the app's files directory only if it exists and is a regular
     * file, so a folder of that name is left alone, and the caller gets no result back.
     */
    public static void deleteFile(Context context, String fileName) {
    	try {
	        String iFileStr = context.getFilesDir().getAbsolutePath() + "/" + fileName;
	        File iFile = new File(iFileStr);
	        if(iFile.exists() && iFile.isFile()) {
	        	iFile.delete();
	        }
    	}
    	catch(Exception e) {
			Trace.e("shop-FileUtil", e);
    	}
    }
}
