package app.model;

/**
 * A project's cover: whether the user chose it, its own start time, and its flag and zodiac
 * marks, from which the cover start-time type is picked.
 */
public class CoverInfo {
    public boolean user;
    public long startTime;
    public boolean flagEnabled;
    public String flag;
    public boolean zodiac;
}
