/*
 * A plain data holder that pairs an integer code with a zone name, using package-visible fields
 * and getters and setters.
 */
package ro.elmerio.control;

public class PolyParkingItem {

    int code;
    String nume_zona;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getNume_zona() {

        return nume_zona;
    }

    public void setNume_zona(String nume_zona) {
        this.nume_zona = nume_zona;
    }
}
