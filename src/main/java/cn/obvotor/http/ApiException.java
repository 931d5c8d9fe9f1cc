/*
 * Carries an API error code with its message, built from another exception, from a JSON error
 * body, or from an explicit code and message.
 */
package cn.obvotor.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiException extends Exception {
    private static final long serialVersionUID = -8618791505361792493L;
    private int errorCode = 0;
    public static int defaultCode = 400116;

    public ApiException(Exception cause) {
        // A JSON parse failure gets a fixed message instead of the parser's; wrapping another
        // ApiException keeps its code, otherwise the code stays 0.
        super((cause instanceof JSONException) ? "数据解析错误" : cause.getMessage());
        if (cause instanceof ApiException) {
            this.errorCode = ((ApiException)cause).getErrorCode();
        }
    }

    public ApiException(JSONObject json) {
        super(json.optString("message"));
        this.errorCode = json.optInt("code");
    }

    public ApiException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
