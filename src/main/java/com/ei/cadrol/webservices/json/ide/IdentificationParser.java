/*
 * Tells the generic JSONParser to build an IdentificationResponse, the class it returns, from an
 * identification reply's JSON.
 */
package com.ei.cadrol.webservices.json.ide;

import com.ei.cadrol.webservices.response.ide.IdentificationResponse;
import com.ei.webservice.json.JSONParser;

public class IdentificationParser extends JSONParser<IdentificationResponse>
{
    /*
     * (non-Javadoc)
     * @see com.ei.webservice.json.JSONParser#getWSResponseClass()
     */
    @Override
    public Class<IdentificationResponse> getWSResponseClass()
    {
        return IdentificationResponse.class;
    }
}
