package app.db;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.valmenix.zoo.base.template.db.CreditInfo;
import com.valmenix.zoo.base.template.db.CreditInfoDao;

/**
 * Keeps a single credit count: it rewrites the first CreditInfo row if one exists, otherwise
 * inserts a new row holding the count.
 */
public final class CreditInfoUpsert {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void upsertCreditCount(CreditInfoDao creditInfoDao, int creditCount) {
    CreditInfo existing = creditInfoDao.getFirstCreditInfo();
    if (existing == null) {
      // A new CreditInfo keeps its default id, which the insert adapter's nullif(?, 0) stores as
      // NULL when that id is 0.
      CreditInfo creditInfo = new CreditInfo();
      creditInfo.creditCount = creditCount;
      creditInfoDao.insert(creditInfo);
    } else {
      existing.creditCount = creditCount;
      creditInfoDao.update(existing);
    }
  }
}
