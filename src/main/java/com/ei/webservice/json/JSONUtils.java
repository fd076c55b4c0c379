package com.ei.webservice.json;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.WebServiceResponse;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

import org.xml.sax.InputSource;

/**
 * Gson parsing of the web service answers and handling of the server envelope.
 */
public final class JSONUtils {

    private static Gson gson;

    private JSONUtils() {
    }

    /**
     * One lazily built Gson shared by all threads; synchronized so concurrent first calls do not
     * build two.
     */
    public static synchronized Gson getEIGsonParser() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * Reads the answer into the parser's response class, then checks the envelope's return code.
     * On an error, the matching exception is notified to the service's listener (SessionException
     * for an expired session, ServiceException with the server's message or a default one).
     *
     * @return true when the answer was read and its return code is a success
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(JSONParser parser, InputSource source,
            WebServiceListener listener, WebService service) {
        WebServiceResponse response = null;
        try {
            String json = readAll(source);
            // A blank body is not passed to Gson, so response stays null and the default error is
            // reported.
            if (json.trim().length() != 0) {
                response = (WebServiceResponse) getEIGsonParser().fromJson(json, parser.getWSResponseClass());
            }
        } catch (Exception e) {
            // Read and parse errors are only logged here; the null check below reports them to the
            // listener.
            Log.e(e);
        }
        if (response == null) {
            // -1 marks an answer that could not be read, since there is no server code.
            service.notifyErrorToListener(new ServiceException(-1, getDefaultMessage()), service);
            return false;
        }
        // Stored before the code check, so error handlers can still read the envelope through the
        // parser.
        parser.setWebServiceResponse(response);

        int code = response.getReturnCode();
        if (service.isReturnCodeSuccess(code)) {
            return true;
        }
        WebServiceException exception;
        // Session codes are checked before custom handling, so handleCustomWebServiceException
        // never sees them. The Integer equals also handles a null expire code.
        if (service.isReturnCodeRequestingNewSession(code) || Integer.valueOf(code).equals(service.getExpireReturnCode())) {
            exception = new SessionException();
        } else {
            exception = service.handleCustomWebServiceException(response);
            if (exception == null) {
                String message = response.getReturnMessage();
                // A missing or empty server message falls back to the default text.
                exception = new ServiceException(code, message == null || message.length() == 0 ? getDefaultMessage() : message);
            }
        }
        service.notifyErrorToListener(exception, service);
        return false;
    }

    private static String readAll(InputSource source) throws Exception {
        Reader reader = source.getCharacterStream();
        if (reader == null) {
            // A character stream, when set, wins over the byte stream. Bytes are read as UTF-8
            // when no encoding is given.
            reader = new InputStreamReader(source.getByteStream(), source.getEncoding() != null ? source.getEncoding() : "UTF-8");
        }
        try {
            StringWriter writer = new StringWriter();
            // Read in chunks of 4096 chars until end of stream.
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
            return writer.toString();
        } finally {
            // Closed even on a read error; closing the reader also closes the underlying stream.
            reader.close();
        }
    }

    private static String getDefaultMessage() {
        return EIApplication.getResourcesContext().getString(R.string.common_default_ws_error);
    }
}
