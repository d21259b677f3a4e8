package ro.elmerio.control.model;

/**
 * Verification result read from the XML answer: the fine text and its color.
 */
public class RaspunsVerif {
    private String fine;
    private String color;

    public void setFine(String fine) {
        this.fine = fine;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
