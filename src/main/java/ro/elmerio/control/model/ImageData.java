package ro.elmerio.control.model;

/**
 * A photo of the fine: its file path and whether it is selected in the list.
 */
public class ImageData {
    private String imagePath;
    private boolean selected;

    public ImageData(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
