/*
 * Keeps per-user settings both on the server and in a local SharedPreferences file named after the
 * current user's username. Values are stored as Base64 text under two local entries per setting,
 * service+key+".DATA" and service+key+".TIME". Writes go to the server first, and the server
 * timestamp is then cached locally. Reads compare the local timestamp with the server timestamp:
 * the newer side wins and is copied to the other side, and if the server has nothing the local
 * copy is used. Every call needs a current user from Authentication and SynapseSDK.AppContext to
 * be set.
 */
package com.tallavik.android.core;

import android.content.SharedPreferences;
import android.util.Base64;

import com.tallavik.android.core.cop.DeleteSettingRequest;
import com.tallavik.android.core.cop.GetSettingRequest;
import com.tallavik.android.core.cop.PutSettingRequest;
import com.tallavik.android.core.cop.SettingListRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Storage
{
	private static final String TAG = "Storage";
	
   //Saves the setting as a string value
   public static void SetSetting(String service, String key, String value) throws CopException, InvalidTokenException
   {
      Logger.i(TAG, "Setting " + service + "/" + key + " = " + value);
      // The string is encoded with the platform default charset, and GetSettingAsString decodes
      // with the same default, so the pair round-trips.
      Storage.SetSetting(service, key, value.getBytes());
   }
   
   //Saves the setting as an int value
   public static void SetSetting(String service, String key, int value) throws CopException, InvalidTokenException
   {
      Logger.i(TAG, "Setting " + service + "/" + key + " = " + String.valueOf(value));
      // Ints are stored as decimal text, so 42 is saved as "42" and GetSettingAsInt parses it
      // back.
      Storage.SetSetting(service, key, String.valueOf(value));
   }
   
   //Saves a byte array
   public static void SetSetting(String service, String key, byte[] value) throws CopException, InvalidTokenException
   {
	  
      // Device time in milliseconds. It is used as the local timestamp only when the server write
      // fails.
      long time = new Date().getTime(); // get the current time
      String base64 = Base64.encodeToString(value, Base64.DEFAULT);
      
      // The server is written first so the local copy carries the server's timestamp. On
      // CopException the local copy is still saved, with device time, and the error is rethrown.
      // An InvalidTokenException escapes before anything is written locally.
      try
      {
    	  // Set the Server
    	  time = Storage.SetSettingServer(service, key, base64);
    	  Storage.SetSettingLocal(service, key, base64, time);
      }
      catch(CopException e)
      {
    	  Storage.SetSettingLocal(service, key, base64, time);
    	  throw e;
      }
   }
   
   /**
    * Retrieves the setting of string type
    * @param service
    * @param key
    * @return setting if found; null otherwise
    * @throws CopException
    * @throws InvalidTokenException
    */
   public static String GetSettingAsString(String service, String key) throws CopException, InvalidTokenException
   {
	   byte[] data = Storage.GetSettingAsBytes(service, key);
	   // Null when neither the server nor the local file holds the setting.
	   return (data == null) ? null : new String(data);
   }
   
   /**
    * Retrieves the setting of integer type
    * @param service
    * @param key
    * @return setting if found; 0(zero) otherwise 
    * @throws CopException
    * @throws InvalidTokenException
    */
   public static int GetSettingAsInt(String service, String key) throws CopException, InvalidTokenException
   {
	   // Yields 0 both for a missing setting and for text that is not a number; for example "4x"
	   // is logged and gives 0.
	   int ret = 0;
	   String str = GetSettingAsString(service, key);
	   try{
		   if(null != str)
			   ret = Integer.parseInt(str);
	   }
	   catch(Exception ex)
	   {
		   Logger.e(TAG, "Failed to convert " + str + " to an int", ex);
	   }
	   return ret;
   }
   
   public static byte[] GetSettingAsBytes(String service, String key) throws CopException, InvalidTokenException
   {
	   // GetRawSetting returns the stored Base64 text, which is decoded here.
	   String value = Storage.GetRawSetting(service, key);
	   
	   if(value == null) return null;
	   return Base64.decode(value, Base64.DEFAULT);
   }

   public static List<Setting> GetSettingList(String service, String key) throws CopException, InvalidTokenException
   {
	   SettingListRequest request = new SettingListRequest(Authentication.getInstance().GetCurrentUser(), service, key);
	   
	   if(request.Execute())
	   {
		   return request.GetResponse().GetSettings();
	   }
	   else
	   {
	     // A list-failed error is treated as an empty result. Any other error depends on the
	     // token: valid gives CopException, invalid falls through to the InvalidTokenException
	     // below.
	     if(request.GetResponse().GetFirstError() == CopException.CopError.GET_SETTING_LIST_FAILED.GetErrorCode())
	    	 return new ArrayList<Setting>();
	     else if(request.GetResponse().IsTokenValid())
	    	 throw new CopException(request.GetResponse());
	   }
	   
	   throw new InvalidTokenException();
   }
   
   /**
    * Unlike GetSettingAsBytes, this returns the stored text without Base64 decoding and tags it
    * with where it came from. Any failed request with a valid token falls back to the local copy,
    * whatever the error code, and returns null if there is none.
    */
   public static SettingData GetSettingNew(String service, String key) throws InvalidTokenException
   {
       long localTime, serverTime;
       String setting = null;

       GetSettingRequest request = new GetSettingRequest(Authentication.getInstance().GetCurrentUser(), service, key);

       //check the return request from the server
       if (!request.Execute())
       {
           if (!request.GetResponse().IsTokenValid())
           {
               throw new InvalidTokenException();
           }

           Logger.i(TAG, "Server setting not found");
           String tempValue = GetSettingLocal(service, key);
           if(tempValue != null)
           {
               return new SettingData(tempValue, SettingData.SettingSource.LOCAL);
           } // check if the value returned on the local is not null

           else
           {
               return null;
           }

       }
       // Reads 0 when no local timestamp is stored, so any positive server timestamp counts as
       // newer.
       localTime = Storage.GetLocalTime(service, key);
       serverTime = request.GetResponse().GetTimestamp();

       Logger.i(TAG, "Local time: " + String.valueOf(localTime) + "  Server time:" + String.valueOf(serverTime));
       
       // For example, local 1700 against server 1500 pushes the local text to the server. A failed
       // push is only logged, and the local value is still returned.
       if(localTime > serverTime) //update the server with the local setting
       { 
           Logger.i(TAG, "Local setting is newer");

           setting = GetSettingLocal(service, key);
           try {
               SetSettingServer(service, key, setting);
           } catch (Exception ex) {
               Logger.e(TAG, "Failed to update server with new setting.", ex);
           }
           SettingData temp = new SettingData(setting, SettingData.SettingSource.LOCAL);
           return temp;
       }
       else if(localTime < serverTime ) //update the local setting with what is on the server
       { 
           Logger.i(TAG, "Server setting is newer");
           byte[] data = request.GetResponse().GetData();
           
           // A missing payload returns null and leaves the local copy untouched.
           if(data == null)
           {
               Logger.e(TAG, "Failed to retrieve setting data from server");
               return null;
           }
           
           setting = new String(data);
           // Caches the value with the server's own timestamp, so the next comparison finds the
           // two times equal.
           SetSettingLocal(service, key, setting, request.GetResponse().GetTimestamp());
           SettingData temp = new SettingData(setting, SettingData.SettingSource.SERVER);
           return temp;
       }
       else  //else the time stamp is the same
       {
           //use the local setting
           Logger.i(TAG, "Settings are the same; using local setting.");
           // With equal timestamps the local copy is returned and the server is not written.
           setting = GetSettingLocal(service, key);
           SettingData temp = new SettingData(setting, SettingData.SettingSource.LOCAL);
           return temp;
       }
   }

   /**
    * Deletes the setting on local and the server 
    * @param service
    * @param key
    * @throws InvalidTokenException
    * @throws CopException
    */
   public static void DeleteSetting(String service, String key) throws InvalidTokenException, CopException
   {
	   //delete setting value locally
	   Storage.DeleteSettingLocal(service, key);
       //delete setting value on the server
       DeleteSettingRequest request = new DeleteSettingRequest(Authentication.getInstance().GetCurrentUser(), service, key);
       // The local entries are already removed at this point, so a server failure still leaves the
       // setting gone locally.
       if (!request.Execute())
       {
           // On an invalid token the token is refreshed and the whole delete is retried by calling
           // this method again. That repeats the local removal, which is harmless.
           if (!request.GetResponse().IsTokenValid())
           {
                // Refresh the token and retry
                RefreshTokenResponse response = SynapseSDK.GetInstance().RefreshToken();
                if (response != RefreshTokenResponse.SUCCESS)
                {
                    throw new InvalidTokenException();
                }
                else
                {
                    DeleteSetting(service, key);
                    return;
                }
           }
           else
           {
               // A get-setting-failed error is accepted as a completed delete. Any other error is
               // thrown.
               if (request.GetResponse().GetFirstError() != CopException.CopError.GET_SETTING_FAILED.GetErrorCode())
               {
                   throw new CopException(request.GetResponse());
               }
               else
               {
                   return;
               }
           }
       }
   }
   
   /**
    * Returns Base64 text. When the server copy exists, a strictly newer local timestamp pushes the
    * local text up (a failure is only logged), and otherwise the server text is cached locally.
    * With equal timestamps the server side is taken, unlike GetSettingNew.
    */
   private static String GetRawSetting(String service, String key) throws CopException, InvalidTokenException
   {
      String ret = null;
      GetSettingRequest request = new GetSettingRequest(Authentication.getInstance().GetCurrentUser(), service, key);
      
      if(request.Execute())
      {
         if(IsLocalNewer(service, key, request.GetResponse().GetTimestamp()))
         {
         	Logger.i(TAG, "Local setting is newer");
         	ret = GetSettingLocal(service, key);
         	try
         	{
            	Storage.SetSettingServer(service, key, ret);
         	}
         	catch(Exception ex)
         	{
     			Logger.e(TAG, "Failed to update server with new setting.", ex);
         	}
         }
         else
         {
         	Logger.i(TAG, "Server setting is newer");
            String data = new String(request.GetResponse().GetData());
            ret = data;
         	Storage.SetSettingLocal(service, key, data, request.GetResponse().GetTimestamp());
         }
      }
      else
      {
         // A get-setting-failed error means the server has no copy, so the local value is used.
         // Other errors are split by token validity.
         if(request.GetResponse().GetFirstError() != CopException.CopError.GET_SETTING_FAILED.GetErrorCode())
         {
            if(request.GetResponse().IsTokenValid())
               throw new CopException(request.GetResponse());
            else
               throw new InvalidTokenException();
         }
         else
         {
            Logger.i(TAG, "Server setting not found");
            ret = GetSettingLocal(service, key);
         }
      }
      
      return ret;
   }
   
   private static String GetSettingLocal(String service, String key)
   {
	   String timeStr = service + key + ".DATA";
	   // The file name is the current username with mode 0 (private), so each user's settings are
	   // kept apart.
	   SharedPreferences settings = SynapseSDK.AppContext.getSharedPreferences(
			   	Authentication.getInstance().GetCurrentUser().GetUsername(), 0);
	   return settings.getString(timeStr, null);
   }
   
   private static void SetSettingLocal(String service, String key, String data, long timestamp)
   {
	   String dataStr = service + key + ".DATA";
	   String timeStr = service + key + ".TIME";
	   SharedPreferences settings = SynapseSDK.AppContext.getSharedPreferences(
			   	Authentication.getInstance().GetCurrentUser().GetUsername(), 0);
	   SharedPreferences.Editor editor = settings.edit();
	   // Both entries go into one editor and one commit, so data and timestamp are saved together.
	   editor.putString(dataStr, data);
	   editor.putLong(timeStr, timestamp);
	   editor.commit();
   }
   
   private static long SetSettingServer(String service, String key, String data) throws CopException, InvalidTokenException
   {
      PutSettingRequest request = new PutSettingRequest(Authentication.getInstance().GetCurrentUser(),service, key, data);

      if(request.Execute())
      {
         return request.GetResponse().GetRequestStatus().Timestamp;
      }
      else
      {
         if(!request.GetResponse().IsTokenValid())
         {
            throw new InvalidTokenException();
         }
         else
         {
            throw new CopException(request.GetResponse());
         }
      }
   }

    private static void DeleteSettingLocal(String service, String key)
    {
        //deletes the setting only locally
        //will not delete anything on the server
        String dataStr = service + key + ".DATA";
        String timeStr = service + key + ".TIME";
        SharedPreferences settings = SynapseSDK.AppContext.getSharedPreferences(
                Authentication.getInstance().GetCurrentUser().GetUsername(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(dataStr);
        editor.remove(timeStr);
        editor.commit();
    }
   
   /**
    * A missing local time reads as 0. Any exception, such as having no current user, is logged and
    * gives false, so the server copy wins.
    */
   private static boolean IsLocalNewer(String service, String key, long serverTime) 
   {
	   boolean retVal = false;
	   try {
		   String timeStr = service + key + ".TIME";
		   SharedPreferences settings = SynapseSDK.AppContext.getSharedPreferences(
				   	Authentication.getInstance().GetCurrentUser().GetUsername(), 0);
		   long localTime = settings.getLong(timeStr, 0);
		   Logger.i(TAG, "Local time: " + String.valueOf(localTime) + "  Server time:" + String.valueOf(serverTime));
		   if(localTime > serverTime) retVal = true;
	   } catch(Exception ex) {
		   Logger.e(TAG, "IsLocalNewer Failed", ex);
		   retVal = false;
	   }
	   return retVal;
   }
   
   /**
    * Uses the same .TIME entry as IsLocalNewer and returns 0 when it is missing or cannot be read.
    */
   private static long GetLocalTime(String service, String key)
   {

       long time = 0;
       String timeStr = service + key + ".TIME";
       try {
           SharedPreferences settings = SynapseSDK.AppContext.getSharedPreferences(
                   Authentication.getInstance().GetCurrentUser().GetUsername(),0);
           time = settings.getLong(timeStr,0);
       }
       catch (Exception ex) {
           Logger.e(TAG,"IsSameTime Failed",ex);
       }
       return time;
   }
}
