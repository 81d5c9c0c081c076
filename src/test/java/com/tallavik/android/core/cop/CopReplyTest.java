/*
 * Feeds raw reply text to CopResponse and checks what it reports, then round-trips a Token through
 * its JSON string.
 */
package com.tallavik.android.core.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the SDK reads the server's replies: COP status and errors, stored OAuth tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopReplyTest {

    @Test
    public void aRefusedTokenIsAnErrorAndAnInvalidToken() {
        CopResponse response = new CopResponse();
        // An error reply with Errno 1, a message, and one Error whose code the test later reads
        // back as the first error.
        response.Parse("<COP><RequestStatus><Errno>1</Errno><Message>Invalid token</Message><ErrorList><Error>"
                + "<ErrorCode>4114</ErrorCode></Error></ErrorList></RequestStatus></COP>");

        assertFalse(response.IsSucces());
        // A refused token is expected to clear IsTokenValid as well as IsSucces.
        assertFalse(response.IsTokenValid());
        assertEquals(4114, response.GetFirstError());
        assertEquals("Invalid token", response.GetRequestStatus().Message);
    }

    @Test
    public void aReplyThatIsNoXmlIsAnError() {
        CopResponse response = new CopResponse();
        // Text that is not XML must parse without throwing and count as a failure.
        response.Parse("Service Unavailable");

        assertFalse(response.IsSucces());
    }

    @Test
    public void aStoredTokenKeepsItsExpiry() throws Exception {
        Token token = new Token("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_in\":3600}");

        Token stored = new Token(token.getJsonString());

        // The rebuilt token only needs an expiry within 5000 of the original's, not an equal one.
        assertTrue(Math.abs(stored.expiry - token.expiry) < 5000);
    }
}
