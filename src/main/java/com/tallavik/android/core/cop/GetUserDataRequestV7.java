/*
 * Fetches user data from the /7/user/get endpoint, given either a user object or a raw id and
 * token; both constructors share buildRequest, and Execute posts and parses the reply, then also
 * stores the raw XML on the parsed user data.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class GetUserDataRequestV7 extends CopRequest
{

  GetUserDataResponseV7 m_response;

  public GetUserDataRequestV7(String razerId, String accessToken) {
    buildRequest( razerId,  accessToken);
  }

  public GetUserDataRequestV7(IRazerUser user) {

    buildRequest(user.GetId(), user.GetToken());
  }

  /**
   * Sets both the request body and a fresh response, so either constructor leaves the object ready
   * for Execute.
   */
  private void buildRequest(String razerId, String accessToken) {
    m_request = "<COP>\n" +
            "  <User>\n" +
            "    <ID>" + razerId + "</ID>\n" +
            "    <Token>" + accessToken + "</Token>\n" +
            "  </User>\n" +
            "  <ServiceCode>" + String.format(Locale.ENGLISH, "%04d",
            SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
            "</COP>\n";

    m_response = new GetUserDataResponseV7();
  }


  /* (non-Javadoc)
   * @see com.tallavik.android.core.cop.CopRequest#GetUrl()
   */
  @Override
  protected String GetUrl() {

    return URL + "/7/user/get";
  }


  public boolean Execute() throws IOException {

    try {
      String responseXml = ExecuteRequest();
      m_response.Parse(responseXml);
      // If this step throws, the general catch below logs it and Execute returns false even though
      // parsing succeeded.
      m_response.GetUserDataV7().SetRawUserData(responseXml);
      return m_response.IsSucces();
    } catch(IOException e){
      throw e;
    } catch(Exception e) {
      Logger.e ("GetUserDataRequest", "Execute failed", e);
      return false;
    }
  }


  public GetUserDataResponseV7 GetResponse() {
    return m_response;
  }
}
