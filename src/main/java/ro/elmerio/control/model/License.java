/*
 * Holds three feature flags, each false until its setter is called.
 */
package ro.elmerio.control.model;

public class License {

    /**
     * A License nested in a Session is written and read by Gson with the session JSON, so these
     * field names are its JSON keys.
     */
    private boolean printer = false;
    private boolean ocr = false;
    private boolean control = false;

    public boolean havePrinter() {
        return printer;
    }

    public boolean isHaveOCR() {
        return ocr;
    }

    public boolean isControlAvailable() {
        return control;
    }

    public void setPrinter(boolean printer) {
        this.printer = printer;
    }

    public void setOCR(boolean ocr) {
        this.ocr = ocr;
    }

    public void setControl(boolean control) {
        this.control = control;
    }
}
