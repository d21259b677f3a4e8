/*
 * Gson model of a parking-check reply. The implicit no-argument constructor keeps the field
 * initializers, so a key absent from the JSON leaves its default: 0 for success, -1 for the error
 * codes, empty strings and false.
 */
package ro.elmerio.control.model;

import com.google.gson.annotations.SerializedName;

public class Checkparking {
    @SerializedName("success")
    private int success=0;

    @SerializedName("fine_number")
    private String fine = "";

    @SerializedName("color")
    private String color = "";

    @SerializedName("error_code")
    private int errorCode = -1;

    @SerializedName("error_message")
    private String errorMessage = "";

    /**
     * A second error code and message are mapped from camelCase keys, separate from the snake_case
     * pair above; each stays at -1 or empty when its key is absent, which shows which spelling the
     * reply used.
     */
    @SerializedName("errorCode")
    private int errorCode2 = -1;

    @SerializedName("errorMessage")
    private String errorMessage2 = "";

    @SerializedName("message")
    private String message = "";

    @SerializedName("type")
    private String type = "";

    @SerializedName("always_show_fine_button")
    private boolean showFineBtn = false;

    public int getSuccess() {
        return success;
    }

    public String getFine() {
        return fine;
    }

    public String getColor() {
        return color;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode2() {
        return errorCode2;
    }

    public String getErrorMessage2() {
        return errorMessage2;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public boolean getShowFineBtn() {
        return showFineBtn;
    }
}
