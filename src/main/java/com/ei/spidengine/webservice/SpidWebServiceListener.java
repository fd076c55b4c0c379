package com.ei.spidengine.webservice;

import com.ei.webservice.WebServiceListener;

/**
 * Listener of a {@link SpidWebservice}: receives the parsed Spid answer on the thread that
 * started the call.
 */
public interface SpidWebServiceListener extends WebServiceListener {

    /**
     * Called only for answers with a view or tabs. Every failure goes to onError instead.
     */
    void onSpidServiceResponse(SpidResponse response, SpidWebservice webservice);
}
