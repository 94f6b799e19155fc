/*
 * Carries the entity list that one KakaUploadProxy upload serializes.
 */
package app.analytics.upload;

import com.kaka.analysis.mobile.ub.db.KakaLogEntity;

import java.util.List;

public class LogBatch {
    public List<KakaLogEntity> entities;
}
