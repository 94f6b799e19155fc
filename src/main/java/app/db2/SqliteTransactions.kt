package app.db2

import android.database.sqlite.SQLiteDatabase

/**
 * Executes the specified [body] in a database transaction. The transaction will be marked as successful unless an
 * exception is thrown during [body] or when trying to commit the transaction.
 *
 * @param exclusive `true` for the transaction to be exclusive, `false` for it to be non-exclusive.
 */
inline fun <T> SQLiteDatabase.withTransaction(exclusive: Boolean = true, body: SQLiteDatabase.() -> T): T {
  // setTransactionSuccessful runs only after body returns normally, so a throw, or a non-local
  // return from the inline body, rolls back.
  if (exclusive) beginTransaction() else beginTransactionNonExclusive()
  try {
    val result = body()
    setTransactionSuccessful()
    return result
  } finally {
    endTransaction()
  }
}
