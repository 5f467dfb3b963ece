/*
 * Static helpers that format bytes as hex, strip punctuation from text and choose a cache
 * directory. filterWithImage returns a new list holding only the signatures whose encoded Image is
 * set, in their original order.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;

public class BJCAAnySignGenUtil {




    private static ArrayList<BJCAAnySignSignature> filterWithImage(final ArrayList<BJCAAnySignSignature> signatures) {
        ArrayList<BJCAAnySignSignature> signaturesOut = new ArrayList<BJCAAnySignSignature>();
        for (final BJCAAnySignSignature signature : signatures) {
            if (signature.Image != null) {
                signaturesOut.add(signature);
            }
        }

        return signaturesOut;
    }

    /** Convert byte[] to hex
     */			
   public static String bytes2HexString(byte[] b) {		
      String ret = "";		
      String hex = "";		
      for (int i = 0; i < b.length; i++) {		
          // Bit mask
          hex = Integer.toHexString(b[i] & 0xFF);
          if (hex.length() == 1) {		
              hex = '0' + hex;		
          }		
          ret += hex;
         // line break after every 16 bytes
         if((i+1)%16 == 0 && i != 0){
        	 ret += "\n";
         }
      }		
      return ret;		
   }	
   
   /**
    * 去除特殊字符
    * @param str 接收处理的文本
    * @return 去除特殊字符后的文本
    */
   public static String format(String str){
   // Removes every character listed in the class, both ASCII and full-width punctuation. Letters,
   // digits and whitespace are kept.
   return str.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].·<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");
   }
   
   public static String getCachePath(final Context context) {
	    final String cachePath;
	    // Uses the external cache when external storage is mounted or not removable, and the
	    // internal cache otherwise.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
	            cachePath = context.getExternalCacheDir().getPath();
	        } else {
	            cachePath = context.getCacheDir().getPath();
	        }
	    return cachePath;
	}
   

}
