/*
 * Builds COP XML request bodies for two-factor steps and sends them through the CopRequest base:
 * recovery email, SMS resend, trusted-device removal, SMS or authenticator code checks and
 * backup-code generation. Each static factory creates an instance, writes the XML into m_request
 * and, for most steps, replaces m_url. The caller then runs Execute to get a LoginResponse and
 * transaction id, or executeGenerateBackupCode to get the code list. Every body ends with the SDK
 * service code padded to four digits, and user values pass through escapeXml before insertion.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class TFAAuthenticate extends CopRequest {

    /**
     * Path appended to the base URL by GetUrl. The two code-check factories leave it at this
     * default; the other factories replace it before returning.
     */
    private String m_url = "/7/token/get";
    /**
     * Filled by Execute and handed out by GetResponse, so it reflects only the latest Execute
     * call.
     */
    private LoginResponse m_response = new LoginResponse();
    /**
     * Set only when Execute succeeds and the reply holds auth-opts/transaction/id; otherwise it
     * stays null.
     */
    private String mTransactionId;
    /**
     * Private, so instances come only from the static factories, which set m_request before
     * returning.
     */
    private TFAAuthenticate() {

    }

    @Override
    protected String GetUrl() {

        return URL.concat(m_url);
    }

    /**
     * Asks the recovery endpoint for a reset link for the given email; the method element is fixed
     * to the primary reset link.
     */
    public static TFAAuthenticate createRecoveryEmailRequest(String email) {
        TFAAuthenticate request = new TFAAuthenticate();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "  <recovery>\n");
        builder.append("    <email>" + escapeXml(email) + "</email>\n");
        builder.append("    <method>RESET_LINK_PRIMARY</method>\n" +
                "  </recovery>\n" +
                "  <ServiceCode>");
        // %04d with Locale.ENGLISH pads the service code to four ASCII digits, so a code of 12 is
        // written as 0012.
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
        request.m_url = "/7/recovery/get";
        request.m_request = builder.toString();
        return request;
    }

    /**
     * Requests a fresh code for an existing transaction; purpose is written as given, and the
     * request goes to /7/totp/get.
     */
    public static TFAAuthenticate createResendSMSRequest(String trasactionId, String purpose) {
        TFAAuthenticate request = new TFAAuthenticate();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "  <auth-opts>\n" +
                "    <transaction>\n");
        builder.append("      <id>" + escapeXml(trasactionId) + "</id>\n");
        builder.append("      <purpose>" + escapeXml(purpose) + "</purpose>\n");
        builder.append("    </transaction>\n" +
                "    </auth-opts>\n" +
                "  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
        request.m_url = "/7/totp/get";
        request.m_request = builder.toString();
        return request;
    }

    /**
     * Deletes the trusted machine identified by fingerPrint, authenticated by the razerId and
     * authToken pair in the User block.
     */
    public static TFAAuthenticate createRemoveTrustedDeviceRequest(String razerId,String authToken,String fingerPrint){
        TFAAuthenticate request = new TFAAuthenticate();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "    <User>\n");
        builder.append("      <ID>" + escapeXml(razerId) + "</ID>\n");
        builder.append("      <Token>" + escapeXml(authToken) + "</Token>\n");
        builder.append("    </User>\n" +
                "  <auth-opts>\n" +
                "    <machines>\n" +
                "        <machine>\n");
        builder.append("        <fingerprint>" + escapeXml(fingerPrint) + "</fingerprint>\n");
        builder.append("        </machine>\n" +
                "    </machines>\n" +
                "    </auth-opts>\n" +
                "  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
        request.m_url = "/7/authmachine/delete";
        request.m_request = builder.toString();
        return request;

    }
    /**
     * Verifies an SMS or email code for a transaction. isMagic writes the value in a code element
     * instead of totp. auth_id and id are written only when non-empty. A machine block with the
     * device nickname is added only when fingerPrint is non-empty. No m_url is set, so the request
     * goes to the default /7/token/get.
     */
    public static TFAAuthenticate createSMSAuthenticatorReqest(boolean isMagic, String totp,String trasactionId,String fingerPrint, String alternaeAuthId){
        TFAAuthenticate request = new TFAAuthenticate();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "  <auth-opts>\n" +
                "    <transaction>\n");
        if (!TextUtils.isEmpty(alternaeAuthId)){
            builder.append("<auth_id>" + escapeXml(alternaeAuthId) + "</auth_id>\n");
        }
        if(!TextUtils.isEmpty(trasactionId)) {
            builder.append("      <id>" + escapeXml(trasactionId) + "</id>\n");
        }
        if (isMagic){
            builder.append("      <code>" + escapeXml(totp) + "</code>\n");

        }else {
            builder.append("      <totp>" + escapeXml(totp) + "</totp>\n");
        }
        builder.append("    </transaction>\n");
        if(!TextUtils.isEmpty(fingerPrint)) {
            builder.append("    <machine>\n"+
                    "      <fingerprint>"+ escapeXml(fingerPrint) + "</fingerprint>\n"+
            "      <nickname>" + escapeXml(OAuthRequest.getDeviceName()) + "</nickname>\n" +
                    "    </machine>\n");
        }
        builder.append("    </auth-opts>\n" +
                "  <ServiceCode>");



        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
        request.m_request = builder.toString();
        return request;
    }

    /**
     * Exchanges a verified code, sent as OTPToken, for new backup codes; run it with
     * executeGenerateBackupCode rather than Execute.
     */
    public static TFAAuthenticate generateBackupCodes(String razerId,String authToken,String code) {
        TFAAuthenticate request = new TFAAuthenticate();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "  <User>\n" +
                "    <ID>");
        builder.append(escapeXml(razerId)).append("</ID>\n" +
                "    <Token>");
        builder.append(escapeXml(authToken)).append("</Token>\n" +
                "    <OTPToken>");
        builder.append(escapeXml(code)).append("</OTPToken>\n" +
                "  </User>\n" +
                "  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");
        request.m_url = "/7/securitycode/put";
        request.m_request = builder.toString();
        return request;
    }

    /**
     * Returns the code strings under recovery/codes, in document order. A body that fails to parse
     * throws IOException. A missing recovery or codes element throws NullPointerException.
     */
    public ArrayList executeGenerateBackupCode() throws IOException, WSException {
        String result = "";
        ArrayList aCodes = new ArrayList();
        result = ExecuteRequest();
        // Error codes are found by substring match on the raw reply before any XML parsing. 4599
        // is tested first, so a reply containing both codes reports 4599.
        if (result.contains(">4599<")) {
            throw new WSException(4599, "Invalid OTPToken");
        }
        if (result.contains(">4114<")) {
            throw new WSException(4114, "Invalid token");
        }

        SAXBuilder jdomBuilder = new SAXBuilder();
        try {

            Document doc = jdomBuilder.build(new StringReader(result));
            Element root = doc.getRootElement();
            Element recovery = root.getChild("recovery");
            Element codes = recovery.getChild("codes");
            // Each child of codes contributes the text of its value child; a child without value
            // throws NullPointerException.
            for (Element code : codes.getChildren()) {
                aCodes.add(code.getChild("value").getText());
            }

        } catch (JDOMException e) {

            Log.e("exceptionCaught", "exception:" + e.getMessage());
            throw new IOException("Malformed backup code response", e);
        }
        return aCodes;
    }

    /**
     * Verifies an authenticator-app code. alternateTransationID fills the id element and
     * trasactionId fills auth_id, each only when non-empty. isMagic picks code over token for the
     * same value. Like the SMS variant it keeps the default URL.
     */
    public static TFAAuthenticate createAuthenticatorReqest(boolean isMagic, String totp, String trasactionId,String fingerPrint,String alternateTransationID){
        TFAAuthenticate request = new TFAAuthenticate();

        StringBuilder builder = new StringBuilder("<COP>\n" +
                "  <auth-opts>\n" +
                "    <authenticator>\n");

        if(!TextUtils.isEmpty(alternateTransationID)) {
            builder.append("      <id>" + escapeXml(alternateTransationID) + "</id>\n");
        }

        if (!TextUtils.isEmpty(trasactionId)){
            builder.append("      <auth_id>" + escapeXml(trasactionId) + "</auth_id>\n");
        }
        if (isMagic){
            builder.append("      <code>" + escapeXml(totp) + "</code>\n");

        }else {
            builder.append("      <token>" + escapeXml(totp) + "</token>\n");
        }

        builder.append("    </authenticator>\n");
        if(!TextUtils.isEmpty(fingerPrint)) {
            builder.append("    <machine>\n"+
                    "      <fingerprint>"+ escapeXml(fingerPrint) + "</fingerprint>\n"+
                    "      <nickname>" + escapeXml(OAuthRequest.getDeviceName()) + "</nickname>\n" +
                    "    </machine>\n");
        }  builder.append("  </auth-opts>\n" +
                "  <ServiceCode>");

        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");

        request.m_request = builder.toString();
        return request;
    }

    /**
     * Posts m_request, stores and parses the reply into m_response, and on success parses it again
     * with JDOM to capture the transaction id. IOException from the transport passes through; any
     * other failure, including malformed XML, is logged and yields false.
     */
    public boolean Execute() throws IOException {
        try {
            String requestResult = ExecuteRequest();
            m_response.SetRawResponse(requestResult);
            m_response.Parse(requestResult);
            if (m_response.IsSucces()) {
                SAXBuilder jdomBuilder = new SAXBuilder();

                Document doc = jdomBuilder.build(new StringReader(m_response.GetRawResponse()));
                Element root = doc.getRootElement();
                // A missing auth-opts, transaction or id element raises NullPointerException here.
                // It is swallowed, so a successful reply without an id still returns true.
                try {
                    Element transaction = root.getChild("auth-opts").getChild("transaction");
                    mTransactionId = transaction.getChild("id").getText();
                } catch (Exception ignored) {

                }
            }

            return m_response.IsSucces();

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Logger.e("LoginRequest", "Execute failed", e);
        }
        return false;
    }

    public LoginResponse GetResponse() {
        return m_response;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Encodes markup characters with TextUtils.htmlEncode, so a<b becomes a&lt;b; null is returned
     * as null.
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
