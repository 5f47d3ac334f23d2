/*
 * One choice of a multiple-choice list, such as an upload category: its id (the value saved),
 * its display name and whether it is selected.
 */
package app.video2;

public class SelectableOption {
    private final String id;
    private final String name;
    private boolean selected;

    public SelectableOption(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
