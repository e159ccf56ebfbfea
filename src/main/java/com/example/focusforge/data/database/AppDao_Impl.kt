/*
 * Implements AppDao on a RoomDatabase by preparing SQL statements, binding arguments and mapping
 * result rows into entities by hand. Inserts go through three adapters built once in init, each
 * run by performSuspending inside a write transaction. getLogs, getVillageTiles and getUserData
 * return flows from createFlow that rerun their query whenever the named table changes, while
 * getTileAt and getUserDataDirect read once on a read-only connection. Every query prepares a
 * statement, looks up column indexes by name, steps through the rows and closes the statement in
 * finally, so the mapping must match each table's column names.
 */
package com.example.focusforge.data.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

public class AppDao_Impl(
  __db: RoomDatabase,
) : AppDao {
  /**
   * Database every method runs against; each call borrows a connection through performSuspending
   * or createFlow instead of holding one.
   */
  private val __db: RoomDatabase

  /**
   * Adapters are created once in init and reused for every insert; each pairs an INSERT OR REPLACE
   * statement with a bind that fills its placeholders.
   */
  private val __insertAdapterOfAppLogEntity: EntityInsertAdapter<AppLogEntity>

  private val __insertAdapterOfVillageTileEntity: EntityInsertAdapter<VillageTileEntity>

  private val __insertAdapterOfUserDataEntity: EntityInsertAdapter<UserDataEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAppLogEntity = object : EntityInsertAdapter<AppLogEntity>() {
      // With OR REPLACE, a row clashing on a unique or primary key is removed and the new one
      // written, so inserting an existing id overwrites that row rather than throwing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_logs` (`id`,`title`,`content`,`timestamp`) VALUES (?,?,?,?)"

      // Placeholder indexes start at 1 and must follow the column order in createQuery; swapping
      // two binds would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AppLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.content)
        statement.bindLong(4, entity.timestamp)
      }
    }
    this.__insertAdapterOfVillageTileEntity = object : EntityInsertAdapter<VillageTileEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `village_tiles` (`id`,`x`,`y`,`buildingType`,`level`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VillageTileEntity) {
        statement.bindText(1, entity.id)
        // Int fields are widened to Long for bindLong, and the readers narrow them back with
        // toInt.
        statement.bindLong(2, entity.x.toLong())
        statement.bindLong(3, entity.y.toLong())
        statement.bindText(4, entity.buildingType)
        statement.bindLong(5, entity.level.toLong())
      }
    }
    this.__insertAdapterOfUserDataEntity = object : EntityInsertAdapter<UserDataEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user_data` (`id`,`wood`,`stone`,`gold`,`totalFocusMinutes`,`soundscapeSelection`,`soundscapeVolume`,`isBinauralEnabled`,`binauralFrequency`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserDataEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.wood.toLong())
        statement.bindLong(3, entity.stone.toLong())
        statement.bindLong(4, entity.gold.toLong())
        statement.bindLong(5, entity.totalFocusMinutes)
        statement.bindText(6, entity.soundscapeSelection)
        // Floats are bound as doubles and read back with toFloat; every Float is exactly
        // representable as a Double, so a value such as 0.7f returns unchanged.
        statement.bindDouble(7, entity.soundscapeVolume.toDouble())
        // The Boolean is stored as an integer, 1 for true and 0 for false.
        val _tmp: Int = if (entity.isBinauralEnabled) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindDouble(9, entity.binauralFrequency.toDouble())
      }
    }
  }

  /**
   * Writes pass isReadOnly false and inTransaction true, so each insert runs on a writable
   * connection inside its own transaction.
   */
  public override suspend fun insertLog(log: AppLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAppLogEntity.insert(_connection, log)
  }

  public override suspend fun insertVillageTile(tile: VillageTileEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVillageTileEntity.insert(_connection, tile)
  }

  public override suspend fun insertUserData(userData: UserDataEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserDataEntity.insert(_connection, userData)
  }

  /**
   * Emits the full list newest first; rows with equal timestamps have no defined order between
   * them.
   */
  public override fun getLogs(): Flow<List<AppLogEntity>> {
    val _sql: String = "SELECT * FROM app_logs ORDER BY timestamp DESC"
    // createFlow reruns this block whenever app_logs is reported changed, so each insert or clear
    // of logs yields a fresh list; the false argument runs the query outside a transaction.
    return createFlow(__db, false, arrayOf("app_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once, before stepping, and a missing column throws instead
        // of reading the wrong slot.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AppLogEntity> = mutableListOf()
        // step returns true while a row is available; an empty table skips the loop and emits an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: AppLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = AppLogEntity(_tmpId,_tmpTitle,_tmpContent,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override fun getVillageTiles(): Flow<List<VillageTileEntity>> {
    val _sql: String = "SELECT * FROM village_tiles"
    // Any change to village_tiles re-queries and re-emits every tile, in no declared order since
    // the SQL has no ORDER BY.
    return createFlow(__db, false, arrayOf("village_tiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfX: Int = getColumnIndexOrThrow(_stmt, "x")
        val _columnIndexOfY: Int = getColumnIndexOrThrow(_stmt, "y")
        val _columnIndexOfBuildingType: Int = getColumnIndexOrThrow(_stmt, "buildingType")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _result: MutableList<VillageTileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VillageTileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpX: Int
          // Integers come back as Long and toInt keeps only the low 32 bits: a stored 4294967297
          // would read as 1.
          _tmpX = _stmt.getLong(_columnIndexOfX).toInt()
          val _tmpY: Int
          _tmpY = _stmt.getLong(_columnIndexOfY).toInt()
          val _tmpBuildingType: String
          _tmpBuildingType = _stmt.getText(_columnIndexOfBuildingType)
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          _item = VillageTileEntity(_tmpId,_tmpX,_tmpY,_tmpBuildingType,_tmpLevel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of the tile at a coordinate, returning null when no row matches.
   */
  public override suspend fun getTileAt(x: Int, y: Int): VillageTileEntity? {
    val _sql: String = "SELECT * FROM village_tiles WHERE x = ? AND y = ? LIMIT 1"
    // Reads pass isReadOnly true and inTransaction false, running the select on a read-only
    // connection without opening a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // x fills the first placeholder and y the second, matching their order in the WHERE
        // clause.
        _stmt.bindLong(_argIndex, x.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, y.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfX: Int = getColumnIndexOrThrow(_stmt, "x")
        val _columnIndexOfY: Int = getColumnIndexOrThrow(_stmt, "y")
        val _columnIndexOfBuildingType: Int = getColumnIndexOrThrow(_stmt, "buildingType")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _result: VillageTileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpX: Int
          _tmpX = _stmt.getLong(_columnIndexOfX).toInt()
          val _tmpY: Int
          _tmpY = _stmt.getLong(_columnIndexOfY).toInt()
          val _tmpBuildingType: String
          _tmpBuildingType = _stmt.getText(_columnIndexOfBuildingType)
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          _result = VillageTileEntity(_tmpId,_tmpX,_tmpY,_tmpBuildingType,_tmpLevel)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row whose id is the literal 'user', or null while no such row exists, and re-emits
   * after every change to user_data.
   */
  public override fun getUserData(): Flow<UserDataEntity?> {
    val _sql: String = "SELECT * FROM user_data WHERE id = 'user' LIMIT 1"
    return createFlow(__db, false, arrayOf("user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWood: Int = getColumnIndexOrThrow(_stmt, "wood")
        val _columnIndexOfStone: Int = getColumnIndexOrThrow(_stmt, "stone")
        val _columnIndexOfGold: Int = getColumnIndexOrThrow(_stmt, "gold")
        val _columnIndexOfTotalFocusMinutes: Int = getColumnIndexOrThrow(_stmt, "totalFocusMinutes")
        val _columnIndexOfSoundscapeSelection: Int = getColumnIndexOrThrow(_stmt,
            "soundscapeSelection")
        val _columnIndexOfSoundscapeVolume: Int = getColumnIndexOrThrow(_stmt, "soundscapeVolume")
        val _columnIndexOfIsBinauralEnabled: Int = getColumnIndexOrThrow(_stmt, "isBinauralEnabled")
        val _columnIndexOfBinauralFrequency: Int = getColumnIndexOrThrow(_stmt, "binauralFrequency")
        val _result: UserDataEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWood: Int
          _tmpWood = _stmt.getLong(_columnIndexOfWood).toInt()
          val _tmpStone: Int
          _tmpStone = _stmt.getLong(_columnIndexOfStone).toInt()
          val _tmpGold: Int
          _tmpGold = _stmt.getLong(_columnIndexOfGold).toInt()
          val _tmpTotalFocusMinutes: Long
          _tmpTotalFocusMinutes = _stmt.getLong(_columnIndexOfTotalFocusMinutes)
          val _tmpSoundscapeSelection: String
          _tmpSoundscapeSelection = _stmt.getText(_columnIndexOfSoundscapeSelection)
          val _tmpSoundscapeVolume: Float
          _tmpSoundscapeVolume = _stmt.getDouble(_columnIndexOfSoundscapeVolume).toFloat()
          val _tmpIsBinauralEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBinauralEnabled).toInt()
          // A stored 0 maps to false and every other value, not only 1, maps to true.
          _tmpIsBinauralEnabled = _tmp != 0
          val _tmpBinauralFrequency: Float
          _tmpBinauralFrequency = _stmt.getDouble(_columnIndexOfBinauralFrequency).toFloat()
          _result = UserDataEntity(_tmpId,_tmpWood,_tmpStone,_tmpGold,_tmpTotalFocusMinutes,_tmpSoundscapeSelection,_tmpSoundscapeVolume,_tmpIsBinauralEnabled,_tmpBinauralFrequency)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getUserData, but read once and returned directly, for callers that
   * need the current row inside a suspend call.
   */
  public override suspend fun getUserDataDirect(): UserDataEntity? {
    val _sql: String = "SELECT * FROM user_data WHERE id = 'user' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWood: Int = getColumnIndexOrThrow(_stmt, "wood")
        val _columnIndexOfStone: Int = getColumnIndexOrThrow(_stmt, "stone")
        val _columnIndexOfGold: Int = getColumnIndexOrThrow(_stmt, "gold")
        val _columnIndexOfTotalFocusMinutes: Int = getColumnIndexOrThrow(_stmt, "totalFocusMinutes")
        val _columnIndexOfSoundscapeSelection: Int = getColumnIndexOrThrow(_stmt,
            "soundscapeSelection")
        val _columnIndexOfSoundscapeVolume: Int = getColumnIndexOrThrow(_stmt, "soundscapeVolume")
        val _columnIndexOfIsBinauralEnabled: Int = getColumnIndexOrThrow(_stmt, "isBinauralEnabled")
        val _columnIndexOfBinauralFrequency: Int = getColumnIndexOrThrow(_stmt, "binauralFrequency")
        val _result: UserDataEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWood: Int
          _tmpWood = _stmt.getLong(_columnIndexOfWood).toInt()
          val _tmpStone: Int
          _tmpStone = _stmt.getLong(_columnIndexOfStone).toInt()
          val _tmpGold: Int
          _tmpGold = _stmt.getLong(_columnIndexOfGold).toInt()
          val _tmpTotalFocusMinutes: Long
          _tmpTotalFocusMinutes = _stmt.getLong(_columnIndexOfTotalFocusMinutes)
          val _tmpSoundscapeSelection: String
          _tmpSoundscapeSelection = _stmt.getText(_columnIndexOfSoundscapeSelection)
          val _tmpSoundscapeVolume: Float
          _tmpSoundscapeVolume = _stmt.getDouble(_columnIndexOfSoundscapeVolume).toFloat()
          val _tmpIsBinauralEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBinauralEnabled).toInt()
          _tmpIsBinauralEnabled = _tmp != 0
          val _tmpBinauralFrequency: Float
          _tmpBinauralFrequency = _stmt.getDouble(_columnIndexOfBinauralFrequency).toFloat()
          _result = UserDataEntity(_tmpId,_tmpWood,_tmpStone,_tmpGold,_tmpTotalFocusMinutes,_tmpSoundscapeSelection,_tmpSoundscapeVolume,_tmpIsBinauralEnabled,_tmpBinauralFrequency)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every log row inside a write transaction; the change to app_logs lets getLogs
   * observers re-query and see an empty list.
   */
  public override suspend fun clearLogs() {
    val _sql: String = "DELETE FROM app_logs"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Stepping a DELETE yields no rows, so its boolean result is ignored and only the side
        // effect matters.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all tiles, after which getTileAt returns null for every coordinate until tiles are
   * inserted again.
   */
  public override suspend fun clearVillageTiles() {
    val _sql: String = "DELETE FROM village_tiles"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every user_data row, not only the 'user' one, so both user-data reads return null
   * until a new row is inserted.
   */
  public override suspend fun clearUserData() {
    val _sql: String = "DELETE FROM user_data"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is bound and read directly as text, integer or double, with no
     * type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
