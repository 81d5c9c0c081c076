/*
 * Builds COP XML bodies for two-factor queries and code exchanges, sends them through the
 * CopRequest base and turns the replies into return values or typed exceptions. Each static method
 * creates a private instance, fills m_request and usually m_url, calls Execute, then parses the
 * raw reply held in mResponse with JDOM. Execute turns a reply containing >4329< into
 * TfaNotSetupException before any caller inspects the result. Other server codes are matched as
 * substrings of the raw text.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.InvalidOtpCode;
import com.tallavik.android.core.SmsOtpLimitExeededException;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.TfaNotSetupException;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class TFAAvailableMethodsRequest extends CopRequest {
    /**
     * Parsed by Execute; the static helpers read its raw text afterwards, so Execute runs first in
     * each of them.
     */
    private TFAAvailableMethodsResponse mResponse = new TFAAvailableMethodsResponse();
    /**
     * Default path, kept by getTFAAvailableMethods; the other helpers replace it before executing.
     */
    private String m_url = "/7/tfamethod/get";

    private TFAAvailableMethodsRequest() {
    }

    @Override
    protected String GetUrl() {
        return URL.concat(m_url);
    }

    /**
     * Starts an ad hoc OTP transaction for the user and returns its transaction id. A failed reply
     * containing >4320< becomes SmsOtpLimitExeededException, carrying the wait time and the
     * previous transaction id. Any other failure becomes WSException with the raw reply as its
     * message.
     */
    public static String requestForOTPCode(String razerId, String token) throws IOException, TfaNotSetupException, WSException, SmsOtpLimitExeededException {
        TFAAvailableMethodsRequest request = new TFAAvailableMethodsRequest();
        StringBuilder builder = new StringBuilder("<COP>\n");
        builder.append("<User>");
        builder.append("<ID>" + escapeXml(razerId) + "</ID>");
        builder.append("<Token>" +  escapeXml(token) + "</Token>");
        builder.append("</User>");

        builder.append("  <auth-opts>\n" +
                "    <transaction>\n" +
                "      <purpose>tfa-adhoc-otp</purpose>\n" +
                "    </transaction>\n" +
                "    </auth-opts>\n" +
                "  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");

        request.m_url = "/7/totp/get";
        request.m_request = builder.toString();

        if(request.Execute()){
            try {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document doc = jdomBuilder.build(new StringReader(request.mResponse.getRawResponse()));
                Element root = doc.getRootElement();
                Element authopts = root.getChild("auth-opts");
                Element transaction = authopts.getChild("transaction");
                Element id = transaction.getChild("id");
                // getValue returns the text of id and its descendants. A missing auth-opts,
                // transaction or id gives NullPointerException, which this catch does not handle.
                return id.getValue();

            } catch (JDOMException e) {
                e.printStackTrace();
                throw new WSException(0, request.mResponse.getRawResponse());
            }
        }
        else if (request.mResponse.getRawResponse().contains(">4320<")) {
            try {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document doc = jdomBuilder.build(new StringReader(request.mResponse.getRawResponse()));
                Element root = doc.getRootElement();
                Element authopts = root.getChild("auth-opts");
                Element transaction = authopts.getChild("transaction");
                // remaining_secs must be an integer string or parseInt throws
                // NumberFormatException; a missing element yields null, which throws the same
                // exception.
                throw new SmsOtpLimitExeededException(Integer.parseInt(transaction.getChildText("remaining_secs")),transaction.getChildText("last_transaction_id"));

            } catch (JDOMException e) {
                e.printStackTrace();
                throw new WSException(0, request.mResponse.getRawResponse());
            }
        } else {
            throw new WSException(0, request.mResponse.getRawResponse());
        }

    }

    /**
     * Exchanges an authenticator code for an OTP token through /7/totp/post, sending an empty
     * auth_id. The token is read from User/OTPToken, and a failed reply containing >4512< maps to
     * InvalidOtpCode.
     */
    public static String getOtpTokenAuthenticator(String razerID, String token, String totp) throws IOException, TfaNotSetupException, WSException, InvalidOtpCode {
        TFAAvailableMethodsRequest request = new TFAAvailableMethodsRequest();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "    <User>\n");

        builder.append("      <ID>" + escapeXml(razerID) + "</ID>\n");
        builder.append("      <Token>" + escapeXml(token) + "</Token>\n");
        builder.append("    </User>\n");
        builder.append("<auth-opts><authenticator><auth_id></auth_id>");
        builder.append("<token>" + escapeXml(totp) + "</token>");
        builder.append("</authenticator></auth-opts>");
        builder.append("  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");


        request.m_request = builder.toString();
        request.m_url = "/7/totp/post";



        if(request.Execute()){
            String otpToken = "";
            try {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document doc = jdomBuilder.build(new StringReader(request.mResponse.getRawResponse()));
                Element root = doc.getRootElement();
                Element authopts = root.getChild("User");
                // getChildText returns null when OTPToken is absent, so the method can return
                // null; a missing User throws here and is rethrown as WSException.
                otpToken = authopts.getChildText("OTPToken");
                System.out.print("");

            } catch (Exception e) {
                throw new WSException(0, request.mResponse.getRawResponse());
            }
            return otpToken;
        } else if(request.mResponse.getRawResponse().contains(">4512<")){
            throw new InvalidOtpCode();
        }
        else {
            throw new WSException(0, request.mResponse.getRawResponse());
        }

    }

    /**
     * Performs the same exchange as getOtpTokenAuthenticator, but names the code by its
     * transaction id and sends it as totp, for codes delivered by email or SMS.
     */
    public static String getOtpTokenEmailOrSMS(String razerID, String token, String transactionId, String totp) throws IOException, TfaNotSetupException, WSException, InvalidOtpCode {
        TFAAvailableMethodsRequest request = new TFAAvailableMethodsRequest();
        StringBuilder builder = new StringBuilder("<COP>\n" +
                "    <User>\n");

        builder.append("      <ID>" + escapeXml(razerID) + "</ID>\n");
        builder.append("      <Token>" + escapeXml(token) + "</Token>\n");
        builder.append("    </User>\n");
        builder.append("<auth-opts><transaction>");
        builder.append("<id>" + escapeXml(transactionId) + "</id>");
        builder.append("<totp>" + escapeXml(totp) + "</totp>");
        builder.append("</transaction></auth-opts>");
        builder.append("  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");


        request.m_request = builder.toString();
        request.m_url  = "/7/totp/post";


        if(request.Execute()){
            String otpToken = "";
            try {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document doc = jdomBuilder.build(new StringReader(request.mResponse.getRawResponse()));
                Element root = doc.getRootElement();
                Element authopts = root.getChild("User");
                otpToken = authopts.getChildText("OTPToken");

                System.out.print("");

            } catch (Exception e) {
                throw new WSException(0, request.mResponse.getRawResponse());
            }
            return otpToken;
        } else if(request.mResponse.getRawResponse().contains(">4512<")){
            throw new InvalidOtpCode();
        }
        else {
            throw new WSException(0, request.mResponse.getRawResponse());
        }

    }

    /**
     * Lists the user's two-factor methods as one JSONObject per child of auth-opts/tfa-methods.
     * The boolean from Execute is ignored and the reply is parsed either way, but a >4329< reply
     * still throws TfaNotSetupException from Execute.
     */
    public static List<JSONObject> getTFAAvailableMethods(String uuid, String martlock) throws IOException, TfaNotSetupException {

        TFAAvailableMethodsRequest request = new TFAAvailableMethodsRequest();

        StringBuilder builder = new StringBuilder("<COP>\n" +
                "    <User>\n");

        builder.append("      <ID>" + escapeXml(uuid) + "</ID>\n");
        builder.append("      <Token>" + escapeXml(martlock) + "</Token>\n");
        builder.append("    </User>\n" +
                "  <ServiceCode>");
        builder.append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n</COP>\n");

        request.m_request = builder.toString();
        List<JSONObject> aMethod  = new ArrayList<>();

        request.Execute();
        SAXBuilder jdomBuilder = new SAXBuilder();
        try {

            Document doc = jdomBuilder.build(new StringReader(request.mResponse.getRawResponse()));
            Element root = doc.getRootElement();
            Element auth_opts = root.getChild("auth-opts");
            // A missing auth-opts element raises IOException. A missing tfa-methods element throws
            // NullPointerException, which is not caught here.
            if (auth_opts == null) {
                throw new IOException(request.mResponse.getRawResponse());
            }
            Element tfamethods = auth_opts.getChild("tfa-methods");
            // Each child element becomes a key named after the element, with its text as the
            // value; <a>1</a><b>x</b> yields {"a":"1","b":"x"}. A repeated element name overwrites
            // the earlier value.
            for (Element tfamethod : tfamethods.getChildren()) {
                JSONObject jo = new JSONObject();
                List<Element> children = tfamethod.getChildren();
                for (Element e : children) {
                    try {
                        jo.put(e.getName(), e.getValue());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                aMethod.add(jo);
            }
            return aMethod;

        } catch (JDOMException e) {

            Log.e("exceptionCaught", "exception:" + e.getMessage());

            // Only build throws JDOMException, and it runs before any method is added, so this
            // path ends in TfaNotSetupException.
            if (aMethod.size() == 0) {
                throw new TfaNotSetupException();
            }
            return aMethod;
        }

    }


    /**
     * Parses before testing for 4329, so mResponse holds the reply even when TfaNotSetupException
     * is thrown; otherwise returns the parsed success flag.
     */
    public boolean Execute() throws IOException, TfaNotSetupException {
        String result = ExecuteRequest();
        this.mResponse.Parse(result);

        if(result.contains(">4329<")){
            throw new TfaNotSetupException();
        }

        return mResponse.IsSucces();
    }
    public TFAAvailableMethodsResponse GetResponse(){
        return this.mResponse;
    }

    /**
     * Applies htmlEncode to non-null values and passes null through unchanged.
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

}
