package com.dordeno.mobile.engine.model.effect;

import com.dordeno.mobile.engine.entity.VeRange;

/**
 * One subtitle of a theme (on the cover, the back cover or the storyboard): where it sits, its
 * time range, template, text and editor state.
 */
public class EngineSubtitleInfoModel {
    public int mIndex;
    public int mClipIndex;
    public int groupId;
    public VeRange mTimeVeRange;
    public String mTemplatePath;
    public String mText;
    public int previewPos;
    public ScaleRotateViewState state;
    private GroupType groupType;

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public enum GroupType {
        Cover,
        BackCover,
        StoryBoard
    }
}
