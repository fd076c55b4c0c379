/*
 * Serializable link node in the Spid tree, holding a URL, its kind (absolute, relative, native or
 * file), and an optional HTTP method, parameters, analytics and media kind. getFullUrl resolves
 * relative URLs against the application's Spid root URL. checkSpidValidity reports a null or blank
 * URL as an error. The SpidNativeFunction schemes are prefixes that SpidApplication matches with
 * startsWith and strips before firing dialer, browser or mail intents.
 */
package com.ei.spidengine.bo.common;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class representing a full link (URL-Based)
 */
public class SpidLink implements Serializable, SpidGrammarChecker {

    private String filename;
    /**
     * A plain flag kept on the link and exposed through its getter and setter.
     */
    private boolean hasBeenClicked;
    private String url;
    private SpidLinkType type;
    private WebService.HTTP_METHOD method;
    private HashMap<String, String> parameters;

    private ArrayList<SpidAnalytics> analytics;
    /**
     * Null means the link is treated as SPID media; see getMedia.
     */
    private Media media;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isHasBeenClicked() {
        return hasBeenClicked;
    }

    public void setHasBeenClicked(boolean hasBeenClicked) {
        this.hasBeenClicked = hasBeenClicked;
    }

    /**
     * Instantiate a Link object. This object represents a link in the tree.
     *
     * @param url  URL of the link
     * @param type Type of the link : NATIVE|ABSOLUTE|RELATIVE|FILE
     */
    public SpidLink(String url, SpidLinkType type) {
        super();
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SpidLinkType getType() {
        return this.type;
    }

    public void setType(SpidLinkType type) {
        this.type = type;
    }

    public WebService.HTTP_METHOD getMethod() {
        return method;
    }

    public void setMethod(WebService.HTTP_METHOD method) {
        this.method = method;
    }

    public HashMap<String, String> getParameters() {
        return this.parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        // The method is appended only when it is set, giving for example "Item: link; Url: x;
        // Type: RELATIVE".
        return "Item: link; Url: " + this.url + "; Type: " + this.type + ((method == null) ? "" : "; Method: " + method);
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {

        // The null check has to come first, because the trim below would otherwise throw.
        if (getUrl() == null) {
            errors.add(new SpidDebugError("Missing link url", this, path));
            return false;
        }

        // A URL made only of whitespace, such as "  ", counts as empty and fails validation.
        if (getUrl().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty link url", this, path));
            return false;
        }

        return true;
    }

    public enum SpidLinkType {
        ABSOLUTE,
        RELATIVE,
        NATIVE,
        FILE
    }

    public enum SpidNativeFunction {
        DIAL_PHONE("tel://"),
        BROWSER("browser://"),
        DISCONNECT("disconnect"),
        MAIL_TO("mailto://")
        ;

        public final String scheme;

        private SpidNativeFunction(String scheme) {
            this.scheme = scheme;
        }
    }

    public enum Media {
        SPID,
        PDF,
        VIDEO
    }

    public ArrayList<SpidAnalytics> getAnalytics() {
        return analytics;
    }

    public void setAnalytics(ArrayList<SpidAnalytics> analytics) {
        this.analytics = analytics;
    }

    public Media getMedia() {
        // An unset media field reads as SPID.
        if (media == null) {
            return Media.SPID;
        }
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Translates the url field into an absolute url
     * @return the url of the link, composed with the root url of the library if it
     *             is relative or the normal link url in other cases
     */
    public String getFullUrl() {
        // don't prepend for external/absolute urls
        if (SpidLinkType.RELATIVE.equals(getType())) {
            // Plain concatenation with no separator added, so root "R/" and url "a" give "R/a".
            // Calling equals on the constant keeps a null type from throwing.
            return SpidApplication.getSpidApplication().getSpidRootUrl() + getUrl();
        }

        // Absolute, native and file URLs, and links with a null type, are returned as stored.
        return getUrl();
    }
}
