/*
 * Small file helpers that write encoded text, delete a tree, copy a file and read a file into a
 * string. Most catch and print their exceptions instead of throwing, so callers learn of failure
 * only from return values, or not at all for writeFile and deleteFile.
 */
package cn.lanvitor.biz.account.core.util;

import cn.lanvitor.biz.account.core.util.codec.Codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private static String logFormat = "%s : %s";
	/**
	 * 写文件，如果文件存在，则删除原文件 创建文件有可能会失败
	 * 
	 * @param path
	 *            String 文件路径
	 * @param content
	 *            String 文件内容
	 */
	public static void writeFile(String path, String content) {
		// Any existing file is replaced, and the bytes written are Codec.encode(content), not the
		// raw string.
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(Codec.encode(content));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除文件夹和文件夹里面的文件
	public static void deleteFile(String pPath) {
		if (pPath == null) {
			return;
		}
		File dir = new File(pPath);
		if (dir == null || !dir.exists()) {
			return;
		}
		// Children are deleted first, depth first, because File.delete removes a directory only
		// when it is empty.
		if (dir.isDirectory()) {
			File[] tmp = dir.listFiles();
			for (int i = 0; i < tmp.length; i++) {
				deleteFile(tmp[i].toString());
			}
		}
		dir.delete();
	}
	
	/**
	 * Returns true only after a full copy; false for null paths, a missing source, an existing
	 * target when isOverWrite is false, or any I/O error.
	 */
	public static boolean copyFile(String oldPath, String newPath, boolean isOverWrite)
		{ 
			boolean copied = false;
			if(oldPath == null || newPath == null){
				return false;
			}
	        File oldfile =new File(oldPath); 
	        if(!oldfile.exists()){
	        	return false;
	        }
	        try { 
	        	File newfile = new File(newPath);
	        	if(isOverWrite || !newfile.exists()){
	        		// An existing target is truncated when FileOutputStream opens it; a missing
	        		// one must be created first.
	        		if(newfile.exists() || newfile.createNewFile()){
	        			InputStream inStream = new FileInputStream(oldfile);
	        			try {
	        				FileOutputStream fs = new FileOutputStream(newfile);
	        				try {
	        					byte[] buffer = new byte[8192]; 
	        					int byteread = 0;
	        					while ((byteread = inStream.read(buffer)) > 0) { 
	        						fs.write(buffer, 0, byteread); 
	        					} 
	        				} finally {
	        					fs.close();
	        				}
	        			} finally {
	        				inStream.close();
	        			}
	        			copied = true;
	        		}
	        	} 
	        } 
	        catch (Exception e) { 
	        	e.printStackTrace(); 
	        }
	        return copied;
		}
	
	/**
	 * Sizes the buffer from available() and fills it with a single read, then decodes with the
	 * platform default charset; IOException goes to the caller.
	 */
	public static String readFile(File f) throws IOException {
		InputStream is = new FileInputStream(f);
		byte[] buffer;
		try {
			int len = is.available();
			buffer = new byte[len];
			is.read(buffer);
		} finally {
			is.close();
		}
		return new String(buffer);
	}
}
