/*
 * Sends social provider user ids to the server for the current user. Put sends one id and returns
 * nothing; Get sends a list and returns a string map taken from the response. Each builds a
 * request object, executes it and inspects its response. Both methods treat failure the same way:
 * a response whose token is still valid becomes a CopException carrying that response, and
 * otherwise an InvalidTokenException is thrown.
 */
package com.tallavik.android.core;

import com.tallavik.android.core.cop.SearchGetRequest;
import com.tallavik.android.core.cop.SearchPutRequest;

import java.util.List;
import java.util.Map;

class SocialSearch
{
   static void Put(SocialProvider socialProvider, String userId) throws CopException, InvalidTokenException
   {
      SearchPutRequest request = new SearchPutRequest(
              Authentication.getInstance().GetCurrentUser(),socialProvider, userId);

      // On success the caller gets no data back and learns of failure only through the exceptions
      // below.
      if(request.Execute())
         return;
      else
      {
         if(request.GetResponse().IsTokenValid())
         {
            throw new CopException(request.GetResponse());
         }
         else
         {
            throw new InvalidTokenException();
         }
      }
   }

   static Map<String,String> Get(SocialProvider socialProvider, List<String> userIds)
           throws CopException, InvalidTokenException
   {
      SearchGetRequest request = new SearchGetRequest(
              Authentication.getInstance().GetCurrentUser(),socialProvider, userIds);

      if(!request.Execute())
      {
         if(request.GetResponse().IsTokenValid())
            throw new CopException(request.GetResponse());
         else
            throw new InvalidTokenException();
      }

      // Reached only after a successful Execute, so the response holds the server's items.
      return request.GetResponse().GetItems();
   }
}
