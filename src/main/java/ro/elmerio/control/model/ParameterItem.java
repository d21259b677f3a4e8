/*
 * Describes one parameter to be replaced: its type, the list of values it may take, a title, the
 * currently selected value and an index, plus the id of a view once one is assigned. Only the
 * selected value, the index and the view id change after construction.
 */
package ro.elmerio.control.model;

import java.util.List;

public class ParameterItem {

    private String replacementParameter;
    private String type;
    private List<String> values;
    private String title;
    private int connectionIndex;
    private String selectedValue;
    /**
     * -1 means no view id has been set yet.
     */
    private int viewID = -1;

    public ParameterItem(String param, String type, List<String> values, String title, String selectedValue, int index) {

        this.replacementParameter = param;
        this.type = type;
        // The list is stored as given, not copied, so later changes by the caller show through
        // getValues.
        this.values = values;
        this.title = title;
        this.selectedValue = selectedValue;
        this.connectionIndex = index;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getReplacementParameter() {
        return replacementParameter;
    }

    public String getType() {
        return type;
    }

    public List<String> getValues() {
        return values;
    }

    public String getTitle() { return title; }

    public int getConnectionIndex() {
        return connectionIndex;
    }

    public void setConnectionIndex(int index) { this.connectionIndex = index; };

    public int getViewID() {
        return viewID;
    }

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

    @Override
    public String toString() {
        // Reads values.size(), so values must be non-null when this is called.
        return "ParametruItem{" +
                "parametru_de_inlocuit='" + replacementParameter + '\'' +
                ", tip_control='" + type + '\'' +
                ", nr_valori=" + values.size() +
                ", titlu_control='" + title + '\'' +
                '}';
    }
}
