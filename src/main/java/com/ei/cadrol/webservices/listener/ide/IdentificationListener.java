/*
 * Callback for IdentificationService, which posts onIdentificationResponse with itself and the
 * parsed IdentificationResponse.
 */
package com.ei.cadrol.webservices.listener.ide;

import com.ei.cadrol.webservices.response.ide.IdentificationResponse;
import com.ei.cadrol.webservices.services.ide.IdentificationService;
import com.ei.webservice.WebServiceListener;

public interface IdentificationListener extends WebServiceListener
{

    public void onIdentificationResponse(final IdentificationService service,
            IdentificationResponse response);
}
