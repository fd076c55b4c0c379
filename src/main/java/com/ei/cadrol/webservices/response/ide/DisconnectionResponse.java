package com.ei.cadrol.webservices.response.ide;

import com.ei.webservice.WebServiceResponse;

/**
 * Classe de disconnection de l'ide
 */
public class DisconnectionResponse extends WebServiceResponse
{

}
