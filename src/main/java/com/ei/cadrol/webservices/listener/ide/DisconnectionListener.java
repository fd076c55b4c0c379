/*
 * Callback for DisconnectionService. After a successful parse, the service posts
 * onDisconnectionResponse through its publishHandler with itself and the parsed response.
 */
package com.ei.cadrol.webservices.listener.ide;

import com.ei.cadrol.webservices.response.ide.DisconnectionResponse;
import com.ei.cadrol.webservices.services.ide.DisconnectionService;
import com.ei.webservice.WebServiceListener;

public interface DisconnectionListener extends WebServiceListener
{

    public void onDisconnectionResponse(final DisconnectionService service,
                                        final DisconnectionResponse response);
}
