/*
 * Implements AppDatabase on Room for three tables: app_logs, village_tiles and user_data.
 * createOpenDelegate returns an object that creates, drops and checks those tables on a raw
 * SQLiteConnection. createInvalidationTracker registers the same tables so observers can be told
 * about changes. appDao hands out one shared AppDao_Impl. The three table names are repeated in
 * the SQL, the validation, the tracker and clearAllTables, so each list must be kept in step with
 * the others and with the entity classes.
 */
package com.example.focusforge.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL"
)
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first appDao() call and reused afterwards; Kotlin's default lazy is synchronized,
   * so concurrent first calls still produce only one instance.
   */
  private val _appDao: Lazy<AppDao> = lazy {
    AppDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Passes schema version 1; the first string must stay identical to the value that
    // createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "2456616b33381acd148a055a03b9077e", "4ad827dca0217450330002f66ad031db") {
      // IF NOT EXISTS lets a repeated call pass over tables that already exist; Boolean fields are
      // stored as INTEGER and Float fields as REAL.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_logs` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `village_tiles` (`id` TEXT NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `buildingType` TEXT NOT NULL, `level` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_data` (`id` TEXT NOT NULL, `wood` INTEGER NOT NULL, `stone` INTEGER NOT NULL, `gold` INTEGER NOT NULL, `totalFocusMinutes` INTEGER NOT NULL, `soundscapeSelection` TEXT NOT NULL, `soundscapeVolume` REAL NOT NULL, `isBinauralEnabled` INTEGER NOT NULL, `binauralFrequency` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed key keeps a single row, so a second run overwrites the
        // row instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2456616b33381acd148a055a03b9077e')")
      }

      // Drops only the entity tables and leaves room_master_table in place; IF EXISTS means a
      // table that is absent does not raise an error.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `app_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `village_tiles`")
        connection.execSQL("DROP TABLE IF EXISTS `user_data`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts invalidation tracking on this connection each time the database is opened.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before any migration touches the schema.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // For each Column, the third argument marks NOT NULL and the fourth is the position in the
        // primary key. For example, id has 1 as the sole key column, and every other column has 0.
        val _columnsAppLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsAppLogs.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsAppLogs.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsAppLogs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysAppLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppLogs: TableInfo = TableInfo("app_logs", _columnsAppLogs, _foreignKeysAppLogs,
            _indicesAppLogs)
        // Reads the schema that actually exists in the database, for comparison with the expected
        // TableInfo built above.
        val _existingAppLogs: TableInfo = read(connection, "app_logs")
        // Equality covers columns, foreign keys and indices, so a renamed column, a changed type
        // or a change to nullability fails the check; the message prints both sides.
        if (!_infoAppLogs.equals(_existingAppLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_logs(com.example.focusforge.data.database.AppLogEntity).
              | Expected:
              |${_infoAppLogs}
              | Found:
              |${_existingAppLogs}
              """.trimMargin())
        }
        // Tables are checked in order and the method returns at the first mismatch, so later
        // tables are not reported until earlier ones pass.
        val _columnsVillageTiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVillageTiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsVillageTiles.put("x", TableInfo.Column("x", "INTEGER", true, 0, null, 1))
        _columnsVillageTiles.put("y", TableInfo.Column("y", "INTEGER", true, 0, null, 1))
        _columnsVillageTiles.put("buildingType", TableInfo.Column("buildingType", "TEXT", true, 0,
            null, 1))
        _columnsVillageTiles.put("level", TableInfo.Column("level", "INTEGER", true, 0, null, 1))
        val _foreignKeysVillageTiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVillageTiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVillageTiles: TableInfo = TableInfo("village_tiles", _columnsVillageTiles,
            _foreignKeysVillageTiles, _indicesVillageTiles)
        val _existingVillageTiles: TableInfo = read(connection, "village_tiles")
        if (!_infoVillageTiles.equals(_existingVillageTiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |village_tiles(com.example.focusforge.data.database.VillageTileEntity).
              | Expected:
              |${_infoVillageTiles}
              | Found:
              |${_existingVillageTiles}
              """.trimMargin())
        }
        // user_data has nine NOT NULL columns; its Float settings are expected as REAL and
        // isBinauralEnabled as INTEGER.
        val _columnsUserData: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserData.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsUserData.put("wood", TableInfo.Column("wood", "INTEGER", true, 0, null, 1))
        _columnsUserData.put("stone", TableInfo.Column("stone", "INTEGER", true, 0, null, 1))
        _columnsUserData.put("gold", TableInfo.Column("gold", "INTEGER", true, 0, null, 1))
        _columnsUserData.put("totalFocusMinutes", TableInfo.Column("totalFocusMinutes", "INTEGER",
            true, 0, null, 1))
        _columnsUserData.put("soundscapeSelection", TableInfo.Column("soundscapeSelection", "TEXT",
            true, 0, null, 1))
        _columnsUserData.put("soundscapeVolume", TableInfo.Column("soundscapeVolume", "REAL", true,
            0, null, 1))
        _columnsUserData.put("isBinauralEnabled", TableInfo.Column("isBinauralEnabled", "INTEGER",
            true, 0, null, 1))
        _columnsUserData.put("binauralFrequency", TableInfo.Column("binauralFrequency", "REAL",
            true, 0, null, 1))
        val _foreignKeysUserData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserData: TableInfo = TableInfo("user_data", _columnsUserData, _foreignKeysUserData,
            _indicesUserData)
        val _existingUserData: TableInfo = read(connection, "user_data")
        if (!_infoUserData.equals(_existingUserData)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_data(com.example.focusforge.data.database.UserDataEntity).
              | Expected:
              |${_infoUserData}
              | Found:
              |${_existingUserData}
              """.trimMargin())
        }
        // Reached only when all three tables match their expected definitions exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty, so no shadow tables or views are mapped and only the three named tables
    // are observed.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_logs", "village_tiles",
        "user_data")
  }

  public override fun clearAllTables() {
    // Deletes the rows of the three tables and keeps their schema.
    super.performClear(false, "app_logs", "village_tiles", "user_data")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
      val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
      // Records the converter classes that AppDao_Impl declares it needs, keyed by the DAO
      // interface.
      _typeConvertersMap.put(AppDao::class, AppDao_Impl.getRequiredConverters())
      return _typeConvertersMap
    }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty because this database declares no auto-migration specs.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Returns no migrations, so any schema version change must be handled elsewhere.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily created instance on every call.
   */
  public override fun appDao(): AppDao = _appDao.value
}
