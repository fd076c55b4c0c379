/*
 * Tells the generic JSONParser to build a DisconnectionResponse, the class it returns, from a
 * disconnection reply's JSON.
 */
package com.ei.cadrol.webservices.json.ide;

import com.ei.cadrol.webservices.response.ide.DisconnectionResponse;
import com.ei.webservice.json.JSONParser;

public class DisconnectionParser extends JSONParser<DisconnectionResponse>
{
    /*
     * (non-Javadoc)
     * @see com.ei.webservice.json.JSONParser#getWSResponseClass()
     */
    @Override
    public Class<DisconnectionResponse> getWSResponseClass()
    {
        return DisconnectionResponse.class;
    }
}
