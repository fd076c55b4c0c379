package com.ei.cadrol.webservices.services.ide;

import com.ei.cadrol.webservices.CadrolWebservice;
import com.ei.cadrol.webservices.json.ide.IdentificationParser;
import com.ei.cadrol.webservices.listener.ide.IdentificationListener;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import org.xml.sax.InputSource;

/**
 * Classe d'identification de l'ide
 */

public class IdentificationService extends CadrolWebservice
{
    /** instance du listener. */
    public IdentificationListener listener;

    // CHECKSTYLE:OFF
    /**
     * constructeur de la classe.
     * 
     * @param url
     *            variable de l'url à utiliser
     * @param login
     *            variable du login de l'utilisateur
     * @param password
     *            variable du mot de passe de l'utilisateur
     * @param appVersion
     *            variable de la version de l'application
     * @param listener
     *            variable de l'instance du listener
     */
    public IdentificationService(final String url,
            final String login,
            final String password,
            final String appVersion,
            final IdentificationListener listener)
    {
        // The user's login and password go to the server as request parameters, so they must not
        // be logged.
        super(url, listener);
        Log.v("IdentificationService cree (constructeur)");
        this.listener = listener;

        // These parameter names are what the server expects; renaming them breaks identification.
        addParameter("_cm_user", login);
        addParameter("_cm_pwd", password);
        addParameter("appVersion", appVersion);
    }

    // CHECKSTYLE:ON

    /*
     * (non-Javadoc)
     * @see com.ei.webservice.WebService#parseResponse(org.xml.sax.InputSource)
     */

    @Override
    public boolean parseResponse(final InputSource source)
    {
        Log.v("parseReponse() : creation de IdentificationParser");
        // CHECKSTYLE:OFF
        final IdentificationParser parser = new IdentificationParser();
        // CHECKSTYLE:ON

        if (JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(
                parser, source, listener, this))
        {
            // The callback is posted to publishHandler instead of being called on the parsing
            // thread.
            publishHandler.post(new Runnable()
            {
                /*
                 * (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run()
                {
                    // listener is public and may be null or replaced by the time the Runnable
                    // runs.
                    if (listener != null)
                    {
                        listener.onIdentificationResponse(
                                IdentificationService.this,
                                parser.getWebServiceResponse());
                    }
                }
            });
            // true means parsing worked and the callback has been queued; false means JSONUtils
            // reported an error.
            return true;
        }
        return false;
    }

    @Override
    public WebService.HTTP_METHOD getHttpMethod()
    {
        // Always POST, so the login and password go in the request body and not in the URL.
        return HTTP_METHOD.POST;
    }

    @Override
    public boolean needsAuthentication()
    {
        return false;
    }

}
