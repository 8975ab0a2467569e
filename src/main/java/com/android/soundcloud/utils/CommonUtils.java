package com.android.soundcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.data.User;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	private static final String TAG = "CommonUtils";
	
	/**
	 * Parses a timestamp ending in a literal Z and reformats it as weekday, month, day and
	 * two-digit year. The doubled quote in the output pattern emits one apostrophe before the
	 * year.
	 */
	public static String formatDateTime(String dt) {
		String result = "";
		
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			Date date = df.parse(dt);
			
			DateFormat finalDF = new SimpleDateFormat("EEE, MMM d, ''yy");
			result = finalDF.format(date);
			
		} catch (ParseException e) {
			// Unparseable input yields an empty string.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Function to convert milliseconds to formatted time
	 * */
	public static String formatDuration(String duration) {
        String result = "";
        
        // An empty string returns "" directly. Null falls through and fails in Integer.valueOf,
        // and the catch below also turns that into "".
        if (duration != null && duration.length() == 0) {
        	
        } else {
        	try {
    			int milliseconds = Integer.valueOf(duration);
    			
    			//Convert total duration into time
    			int hours = (milliseconds / 1000) / 60 / 60;
    			
    			//Add hours if any
    			if (hours > 0) {
    				if (hours < 10) {
    					result += "0" + hours + ":";
    				} else {
    					result += hours + ":";
    				}
    			}
    			
    			int minutes = (milliseconds / 1000) / 60 - (hours * 60);
    			
    			//Add minutes to the result string
    			if (minutes < 10) {
    				result += "0" + minutes;
    			} else {
    				result += minutes;
    			}
    			
    			//After we have hours and minutes we can easily find out seconds so we just subtract them
    	        int seconds = (milliseconds / 1000) - (minutes * 60 + hours * 60 * 60);
    	         
    	        if (seconds < 10) {
    	            result += ":0" + seconds;
    	        } else {
    	            result += ":" + seconds;
    	        }
    		} catch (Exception e) {
    			CommonLog.e(TAG, "Exception::formatDuration = " + e.getMessage());
    		}
        }
        
        return result;
    }
	
	/**
	 * Appends "\n" after every line, including the last, so \r\n endings come back as \n. Decodes
	 * with the platform default charset and closes the given stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
        }
        is.close();
        return sb.toString();
}
	
	public static String urlEncode(String value) { 
		// Null maps to "". The one-argument encode uses the platform default charset and turns
		// spaces into '+'.
		return value != null ? URLEncoder.encode(value) : ""; 
	} 
	
	/**
	 * Function get Large Poster URL
	 * */
	public static String getLargePosterUrl(String url) {
		// Keeps everything before the first "large" and appends the 300x300 suffix, so
		// "abc-large.jpg" becomes "abc-t300x300.jpg". The url must contain "large"; otherwise
		// indexOf gives -1 and substring throws.
		int len = url.indexOf("large");
		String result = url.substring(0, len);
		result += "t300x300.jpg";
		
		CommonLog.i(TAG, ">>>>> getLargePosterUrl() = " + result);
		return result;
	}
	
	/**
	 * Function to get user name info
	 * */
	public static String getUserInfo(Context ctx) {
		// The file name "soundcloud" and the key "username" must match setUserInfo. Returns ""
		// when nothing has been saved.
		SharedPreferences mPrefs = ctx.getSharedPreferences(
				"soundcloud", Context.MODE_PRIVATE);
		String username = mPrefs.getString("username", "");
		return username;
	}

	/**
	 * Function to set User name info
	 * */
	public static void setUserInfo(String username, Context ctx) {
		SharedPreferences mPrefs = ctx.getSharedPreferences(
				"soundcloud", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putString("username", username);
		// commit writes to disk synchronously before returning.
		mEditor.commit();
	}
	
	/**
	 * Function to set User details
	 * */
	public static void setUserDetails(User u, Context ctx) {
		try {
	        // Replaces any earlier user.ser in app-private storage. User must be Serializable, and
	        // failures are only logged.
	        FileOutputStream fos = ctx.openFileOutput("user.ser", Context.MODE_PRIVATE);
	        ObjectOutputStream out = new ObjectOutputStream(fos);
	        out.writeObject(u);
	        out.close();
	        CommonLog.i(TAG, "setUserDetails() = SUCESS");
		} catch(Exception e) {
			CommonLog.e(TAG, "setUserDetails()::" + e.getMessage());
		}
	}
	
	/**
	 * Function to read User details
	 * */
	public static User readUserDetails(Context ctx) {
		// Returns null when user.ser is missing or unreadable, or when it holds a class that
		// cannot be loaded. The file is closed on every path.
		User obj = null;
		
		try (FileInputStream fis = ctx.openFileInput("user.ser")) {
	         ObjectInputStream in = new ObjectInputStream(fis);
	         obj = (User) in.readObject();
	         CommonLog.i(TAG, "readUserDetails() >>>>>> USERNAME = " + obj.getUsername());
	         in.close();
	         
		} catch(IOException e) {
			e.printStackTrace();
			obj = null;
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			obj = null;
		} catch(Exception e) {
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * Function to check whether SDCard is mounted or not..
	 * */
	public static boolean isSDCardMounted() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		try {
			String state = Environment.getExternalStorageState();
			
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
		} catch (Exception e) {
			CommonLog.e(TAG, "isSDCardMounted()::Exception = " + e.getMessage());
		}
		
		// Read-only media counts as unavailable; only a writable card gives true.
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	/**
	 * Returns null if serialization fails, for example when obj is not Serializable.
	 */
	public static byte[] toByteArray(Object obj)
    {
      byte[] bytes = null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        // Closing the object stream ensures all of its block data has reached bos before
        // toByteArray copies it.
        oos.close();
        bos.close();
        bytes = bos.toByteArray();
      }
      catch (IOException ex) {
        //TODO: Handle the exception
      }     
      return bytes;
    }
    
    /**
     * Reverse of toByteArray. Returns null when the bytes are not a valid serialized stream or
     * name a class that cannot be loaded.
     */
    public static Object toObject(byte[] bytes)
    {
      Object obj = null;
      try {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream (bis);
        obj = ois.readObject();
      }
      catch (IOException ex) {
        //TODO: Handle the exception
      }
      catch (ClassNotFoundException ex) {
        //TODO: Handle the exception
      }     
      return obj;  
    }
}
