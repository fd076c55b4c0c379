package com.ei.webservice.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.ei.containers.Date;
import com.ei.utils.Log;
import com.ei.webservice.json.JSONUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceUtils
{
	private WebServiceUtils(){}

	/**
	 * @param serviceUrl base URL of the service.
	 * @param serviceMethod "/contacts/3242343".
	 * @param urlParameters list of replaced parameters from @Path keys and values.
	 * @return the service URL followed by "/contacts/3242343" smth like this.
	 */
	@Deprecated
	public static String getCompleteURL(String serviceUrl, String serviceMethod, List<Pair<String,String>> urlParameters){
		String completeUrl;
		String lastParameterKey = null;
		String staticServiceMethodsPart = null;

		// we search in the service url for "/" delimiters.
		int indexOfParamStart = serviceMethod.lastIndexOf("/");

		// With a null base URL the result is a relative path, and only the part of the method
		// before its last "/" is kept as the static prefix.
		if (serviceUrl == null) {
			Log.w("BaseUrl is null, switching in compatibility mode. baseUrl must be non-null");

			// we save the static part of service url and concatenate over it our parameters.
			if (indexOfParamStart != -1 && !urlParameters.isEmpty()) {

				staticServiceMethodsPart = serviceMethod.substring(0, indexOfParamStart);
				completeUrl = staticServiceMethodsPart;
				// start appending path parameters to each other.
				for (Pair<String, String> parameter : urlParameters) {
					completeUrl = completeUrl.concat("/").concat(parameter.first).concat("/").concat(parameter.second);
					lastParameterKey = parameter.first;
				}
				// The method's last segment is appended again unless it equals the key of the
				// final parameter, so "/contacts/id" with ("id","5") gives "/contacts/id/5" rather
				// than "/contacts/id/5/id".
				String nonParamSubString = serviceMethod.substring(indexOfParamStart + 1);
				if (!nonParamSubString.equals(lastParameterKey)) {
					completeUrl = completeUrl.concat(serviceMethod.substring(indexOfParamStart));
				}
			}
			else {
				completeUrl = serviceMethod;
			}
			return completeUrl;
		}

		completeUrl = serviceMethod;
		if (!urlParameters.isEmpty()) {
			//https://rest.demandware.com/dw/shop/v14_1/products/(1000@yve-saint-laurent)
			int parametersStartIndex = serviceMethod.indexOf("?");
			String serviceMethodQuery = null;
			// When the method starts with "?" it is all query and has no path, so the rebuilt path
			// is built from the parameters alone.
			if (parametersStartIndex == 0) {
				serviceMethodQuery = completeUrl;
				completeUrl = "";
			} else if (parametersStartIndex > 0) {
				serviceMethodQuery = completeUrl.substring(parametersStartIndex);
				completeUrl = completeUrl.substring(0, parametersStartIndex);
			}

			String[] pathArray = TextUtils.split(completeUrl, "/");
			List<String> path = new ArrayList<String>();
			for (String pathItem : pathArray) {
				// Empty segments from leading, trailing or doubled slashes are dropped, so
				// "/a//b/" becomes [a,b] and the join below emits single slashes.
				if (!TextUtils.isEmpty(pathItem)) {
					path.add(pathItem);
				}
			}
			// Walking the parameters backwards while inserting each value right after its key, or
			// key and value at index 0 when the key is absent, yields the list's original order in
			// the path. For example, path [] with ("a","1"),("b","2") gives [b,2] then [a,1,b,2].
			for (int i = urlParameters.size() - 1; i >= 0 ; i--) {
				Pair<String,String> urlParameter = urlParameters.get(i);
				int indexOfKey = path.indexOf(urlParameter.first);
				if (indexOfKey > -1) {
					path.add(indexOfKey + 1,  urlParameter.second);
				} else {
					path.add(0, urlParameter.first);
					path.add(1, urlParameter.second);
				}
			}
			// The result always carries exactly one "/" between the base URL and the first
			// segment, so a base URL that ends with "/" will give "//".
			completeUrl = serviceUrl.concat("/" + TextUtils.join("/", path));

			if (serviceMethodQuery != null) {
				completeUrl = completeUrl + serviceMethodQuery;
			}
		} else {
			completeUrl = serviceUrl.concat(serviceMethod);
		}
		return completeUrl;
	}

	/**
	 * Add a parameter to an array of URL parameters if the resource identifier isn't null or empty
	 * @param urlParameters
	 * @param key
	 * @param value
	 */
	public static void addResourceIdentifier(List<Pair<String,String>> urlParameters, String key, String value) {
		if (value != null && value.length() != 0) {
			urlParameters.add(new Pair<String,String>(key, value));
		}
	}

    public static void addParameter(List<Pair<String,String>> urlParameters, String key, Object value) {
        // A null value is still added with a null second element, so callers see the key even when
        // it has no value.
        if(value == null)
            urlParameters.add(new Pair<String,String>(key, null));
        else if(value instanceof Date)
            urlParameters.add(new Pair<String,String>(key, ((Date)value).format(Date.CLASSIC_WS_DATE_FORMATTER, (String[])null)));
        else if(value instanceof Collection<?>) {
        	Collection<?> setValue = ((Collection<?>)value);
        	for(Object iteratedValue : setValue) {
        		urlParameters.add(new Pair<String,String>(key, String.valueOf(iteratedValue)));
        	}
        } else
            urlParameters.add(new Pair<String,String>(key, String.valueOf(value)));
    }
	
	/**
	 * Add parameters that are not stored in the URL path for an API request (origin query parameter for example)
	 * @param urlParameters - List of parameters of the URL path
	 * @param key
	 * @param value
	 */
	public static void addOptionalUrlParameter(List<Pair<String,String>> urlParameters, String key, Object value) {
		if (value == null) {
			urlParameters.add(new Pair<String,String>(key, null));
		} else if (value instanceof Date) {
            urlParameters.add(new Pair<String, String>(key, ((Date) value).format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        } else {
            urlParameters.add(new Pair<String,String>(key, String.valueOf(value)));
		}
	}

	public static String getAddUrlParametersSeparator(String url) {
		URI uriCreated = null;

		try {
			uriCreated = URI.create(url);
		} catch (Exception e) {
			//Nothing to do - URI won't exists and then uriCreated will be null
		}

		// A URL that cannot be parsed is treated as having no query, so "?" is returned.
		if (uriCreated != null && uriCreated.getRawQuery() != null) {
			return "&";
		} else {
			return "?";
		}
	}

    public static void addJSONParameter(Map<String, Object> mapRequestParams, String stringKey, Object value) {
        if(mapRequestParams == null) {
            return;
        }
        if(stringKey == null) {
            return;
        }
        if(value == null) {
            return;
        }
		// Boxed numbers and booleans are stored as they are so they stay JSON primitives.
		// Everything else, strings included, is stored as its Gson JSON text, which
		// convertStringObject later turns back.
		if (value instanceof Number || value instanceof Boolean) {
			mapRequestParams.put(stringKey, value);
		} else {
            mapRequestParams.put(stringKey, JSONUtils.getEIGsonParser().toJson(value)); // to handle collections, arrays and objects
        }
    }

    public static String getJsonParameters(final Map<String, Object> mapParams, boolean pufIgnored) throws JSONException {
        //If there has only 1 parameter with a JSONObject value, we return the just the value
        // ie: {"customerProfile":"{"firstName":"...","lastName":"..."}"}
        // will become:
        // {"firstName":"...","lastName":"..."}
        // If the API has more than 1 parameter OR pufIgnored is set, then a JSONObject must be created.
        JSONObject result = new JSONObject();

        if(mapParams == null) {
            return result.toString();
        }

		// A single parameter whose value is JSON object text is unwrapped into the request body
		// itself. pufIgnored forces the keyed form even for one parameter.
		if(mapParams.size() == 1 && !pufIgnored) {
            Map.Entry<String, Object> entry = mapParams.entrySet().iterator().next();

            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                value = convertStringObject((String) value);
                if (value instanceof JSONObject) {
                    result = (JSONObject) value;
                } else {
                    result.put(key, value);
                }
            } else {
                result.put(key, value);
            }
        } else {
            for (String key : mapParams.keySet()) {
                // Null or empty keys and values, and values whose string form is empty, are
                // skipped only in the multi-parameter branch. The single-parameter branch keeps
                // them.
                if(key == null || key.length() == 0 || mapParams.get(key) == null || String.valueOf(mapParams.get(key)).length() == 0) {
                    // We ignore invalid parameters
                    continue;
                }
                Object value = mapParams.get(key);
                if(value instanceof String) {
                    value = convertStringObject((String) value);
                    result.put(key, value);
                } else {
                    result.put(key, value);
                }
            }
        }

        return result.toString();
    }

    private static Object convertStringObject(String value) {
        String result = null;

        try {
            // Gson-encoded strings arrive quoted, so they are read back as JSON strings: the outer
            // quotes are removed and the escapes undone. A lone "\"" fails to parse and is kept.
            if(value.startsWith("\"") && value.endsWith("\"")) {
                // then it's a String, decode it
                result = (String) new JSONTokener(value).nextValue();
            } else if(value.startsWith("{") && value.endsWith("}")) {
                return new JSONObject(value);
            } else if(value.startsWith("[") && value.endsWith("]")) {
                return new JSONArray(value);
            }
        }
        catch (JSONException e) {
            // If parsing fails, the raw string is returned unchanged, so it ends up in the body as
            // a plain string.
            Log.e("Converting String to JSONObject or JSONArray failed");
            Log.e(e);
        }

        if(result != null) {
            return result;
        }

        return value;
    }

}
