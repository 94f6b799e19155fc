package app.player;

import com.dordeno.mobile.engine.project.player.from.CreateOrFillPlayerFrom;

/**
 * Why a player is created or filled, and the play position (ms) to start from.
 */
public class OperaParams {
    public CreateOrFillPlayerFrom from;
    public int progress;

    public OperaParams(CreateOrFillPlayerFrom from, int progress) {
        this.from = from;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "OperaParams{from=" + from + ", progress=" + progress + '}';
    }
}
