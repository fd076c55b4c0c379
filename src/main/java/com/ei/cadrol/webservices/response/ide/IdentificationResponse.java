package com.ei.cadrol.webservices.response.ide;

import com.ei.cadrol.bo.ide.User;
import com.ei.webservice.WebServiceResponse;

/**
 * Classe de réponse à l'identification de l'ide : l'enveloppe et l'utilisateur connecté
 */
public class IdentificationResponse extends WebServiceResponse
{
    private User user;

    public User getUser()
    {
        return user;
    }
}
