/*
 * XORs a whole file against a repeating 50-byte key and writes the result beside it with a .tmp
 * suffix, returning that path or null on any failure. It also recognises fixed response frames by
 * their exact length and byte values, and TPMSDevice reads these through the response-named
 * aliases. readFile loads the whole file into memory and writeFile writes the output;
 * getDecryptedFile runs them in that order.
 */
package com.jallalor.mds.sdk.tpms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDecryptor {
	
	//长度50
    private static final byte[] KEY = new byte[50];
    
    private static void xorDecode(byte[] data, int len){
        for (int i = 0; i < len; i++) {
            // Byte i uses key byte i mod 50, so byte 53 uses key byte 3. Because XOR undoes
            // itself, the same pass both encodes and decodes.
            data[i] = (byte)(data[i] ^ KEY[i % KEY.length]);
        }
    }

	public static String getDecryptedFile(String filePath){
		// The output path is fixed, so each call overwrites the .tmp file left by the previous
		// one.
		File decryptedFile = new File(filePath + ".tmp");
		{
			try {
				// readFile returns null for a missing or unreadable file. The failure that follows
				// on input.length is caught below, so the method still returns null.
				byte[] input = readFile(filePath);
				xorDecode(input, input.length);
				writeFile(input, filePath + ".tmp");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return decryptedFile.getAbsolutePath();
	}

	/**
	 * Matches only when length is exactly five. A longer buffer that starts with the same bytes
	 * does not match.
	 */
	public static boolean isHeaderA(byte[] input, int length) {
		return (length == 5) && (input[0] == 0x00 && input[1] == 0x00 && input[2] == 0x05) && (input[3] == 0x02 && input[4] == 0x07);
	}

	public static boolean isHeaderB(byte[] input, int length) {
		return (length == 5) && (input[0] == 0x00 && input[1] == 0x00 && input[2] == 0x05) && (input[3] == 0x01 && input[4] == 0x06);
	}

	public static boolean isHeaderC(byte[] input, int length) {
		return (length == 6) && (input[0] == 0x05 && input[1] == 0x00 && input[2] == 0x06) && (input[3] == 0x4F && input[4] == 0x4B && input[5] == (byte)0xA5);
	}

	public static boolean isHeaderD(byte[] input, int length) {
		return (length == 5) && (input[0] == 0x00 && input[1] == 0x00 && input[2] == 0x05) && (input[3] == 0x00 && input[4] == 0x05);
	}

	// TPMSDevice reads the four answers under these names: the application's "OK" frame means online;
	// the boot loader's 5-byte frame carries status 0 (success), 1 (error) or 2 (no program, update needed).
	public static boolean isOnlineResponse(byte[] input, int length) { return isHeaderC(input, length); }
	public static boolean isNeedUpdateResponse(byte[] input, int length) { return isHeaderA(input, length); }
	public static boolean isErrorResponse(byte[] input, int length) { return isHeaderB(input, length); }
	public static boolean isSuccessResponse(byte[] input, int length) { return isHeaderD(input, length); }
	public static String decryptFile(String filePath) { return getDecryptedFile(filePath); }

    
    private static byte[] readFile(String filePath){
    	byte[] buffer = null; 
        try {
            File file = new File(filePath);
            if (!file.isFile() || !file.exists()) {  
                System.out.println("找不到指定的文件");  
                return null;  
            }  
            FileInputStream fis = new FileInputStream(file);              //建立一个文件流，与指定的文件相连接
            // The buffer size comes from available(), and a single read call fills it.
            buffer = new byte[fis.available()];
            fis.read(buffer); 
            fis.close(); 
        }  
        catch (IOException e){  
            e.printStackTrace();  
            return null;
        }  
        catch (Exception e){  
            System.out.println("读取文件内容出错");  
            e.printStackTrace();  
            return null;
        }  
        return buffer;    
    }
    
    private static boolean writeFile(byte[] buffer,String fileName) throws Exception{
        try  
        {  
            FileOutputStream fos = new FileOutputStream(fileName);          // 建立一个新文件
            fos.write(buffer,0,buffer.length);   
            fos.close();                    //关闭此文件输出流
            return true;
        }  
        catch (Exception e)  
        {  
        	// Any write failure is rethrown, and getDecryptedFile's catch turns it into a null
        	// result.
        	throw new Exception(e);
        }  
    }
}
