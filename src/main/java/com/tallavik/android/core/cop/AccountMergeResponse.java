/*
 * Captures the text of COP/User/ID as the server id while CopResponse.Parse runs its single SAX
 * pass. GetServerId returns null until that element has been read.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class AccountMergeResponse extends CopResponse
{
    public String GetServerId()
    {
        return m_serverId;
    }

    @Override
    protected void Parse(RootElement response)
    {
        Element user = response.getChild("User");
        user.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_serverId = body;
            }
        });

    }

    private String m_serverId;
}
