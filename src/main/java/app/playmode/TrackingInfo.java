/*
 * Carries four campaign attribution strings with plain getters and setters and no other logic.
 */
package app.playmode;

import org.jetbrains.annotations.Nullable;

public final class TrackingInfo {

    /**
     * Each field starts as an empty string, but the setters accept null, so any getter may return
     * null after a set.
     */
    @Nullable
    public String source = "";

    @Nullable
    public String campaign = "";

    @Nullable
    public String medium = "";

    @Nullable
    public String term = "";

    @Nullable
    public final String getCampaign() {
        return this.campaign;
    }

    @Nullable
    public final String getTerm() {
        return this.term;
    }

    @Nullable
    public final String getMedium() {
        return this.medium;
    }

    @Nullable
    public final String getSource() {
        return this.source;
    }

    public final void setCampaign(@Nullable String str) {
        this.campaign = str;
    }

    public final void setTerm(@Nullable String str) {
        this.term = str;
    }

    public final void setMedium(@Nullable String str) {
        this.medium = str;
    }

    public final void setSource(@Nullable String str) {
        this.source = str;
    }
}
