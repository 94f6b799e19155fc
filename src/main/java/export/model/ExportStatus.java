/*
 * Mutable pair of a name and a done flag; the fields are public, so the accessors are optional.
 */
package export.model;

public class ExportStatus {
    public String name;
    public boolean done;

    public String getName() {
        return name;
    }

    public boolean isDone() {
        return done;
    }


    public void setDone(boolean done) {
        this.done = done;
    }

    public void setName(String name) {
        this.name = name;
    }
}
