/*
 * Carries the result shown after a server check: text and its colour, fine number and type, an
 * error code and message, and whether the fine button shows. toJson and from round-trip it through
 * Gson, using the field names as JSON keys.
 */
package ro.elmerio.control.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ServerResponse {

    private String responseText;
    private String responseTextColor;
    private String fineNr;
    private int errorCode;
    private String errorMessage;
    private boolean showFineButton;
    private String fineType;

    /**
     * Parameter order differs from field order: fineType comes fourth, before errorCode and
     * errorMessage.
     */
    public ServerResponse(String responseText, String responseTextColor, String fineNr, String fineType, int errorCode, String errorMessage, boolean showFineButton) {
        this.responseText = responseText;
        this.responseTextColor = responseTextColor;
        this.fineNr = fineNr;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.fineType = fineType;
        this.showFineButton = showFineButton;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getResponseTextColor() {
        return responseTextColor;
    }

    public String getFineNr() {
        return fineNr;
    }

    public String getFineType() {
        return fineType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isFineButtonVisible() {
        return showFineButton;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ServerResponse from(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<ServerResponse>() {
        }.getType();
        // Empty input makes Gson return null; keys absent from the JSON leave their fields null, 0
        // or false.
        return gson.fromJson(json, type);
    }

}
