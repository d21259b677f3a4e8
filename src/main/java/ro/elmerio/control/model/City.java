/*
 * Holds a city's name, id and template string, and formats the name with its first letter
 * upper-cased.
 */
package ro.elmerio.control.model;

public class City {
    String name;
    String id;
    String templateAmenda;

    public City(String name, String id, String template){
        this.id = id;
        this.name = name;
        this.templateAmenda = template;
    }

    @Override
    public String toString() {
        // The name must be non-null and non-empty, or substring throws; "cluj" gives "Control
        // Cluj".
        return "Control "+name.substring(0,1).toUpperCase()+name.substring(1);
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName(boolean capitala) {
        if(capitala) {
            // Upper-cases only the first character and leaves the rest as stored.
            return name.substring(0,1).toUpperCase()+name.substring(1);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplateAmenda() {
        return templateAmenda;
    }

    public void setTemplateAmenda(String templateAmenda) {
        this.templateAmenda = templateAmenda;
    }
}
