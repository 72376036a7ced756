package com.dalmeria.studio.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteCursor;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.LogCat;
import com.dalmeria.studio.Polyglot;
import com.dalmeria.studio.RemoteContent;
import com.dalmeria.studio.Synchronization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SQLModel
 * 
 * Provides methods for managing data on a SQLite database
 * 
 */

public abstract class SQLModel extends RecordSet {

	private static final long serialVersionUID = 1L;
	private static LocalOpenHelper helper;
	private static SQLiteDatabase handle;
	private static Integer handleLevel = 0;
	public final static int MAX_SELECTS = 500;
	public Record data = new Record();
	private String name = null; // Name of model
	private String dbBase = ""; // Base path for databases
	private String dbPath = null; // Full path where database is stored
	protected Database mDatabase = null; // Current database
	protected Table mTable = null; // Current table
	private final HashMap<String, String> mColumnsDefinition = new HashMap<String, String>(); // Reference to names of each column in current table
	private static Context mContext = null; // Reference to the app context

	// ---------------------------------------------------
	// Abstract methods
	// ---------------------------------------------------

	/**
	 * Called when the database needs to be upgraded
	 * 
	 * @param oldVersion
	 *            int
	 * @param newVersion
	 *            int
	 * @return false if all tables should be recreated
	 */
	protected abstract boolean onUpgrade(int oldVersion, int newVersion);

	/**
	 * Defines all models used by the application
	 * 
	 * @return array of models
	 */
	protected abstract SQLModel[] registeredModels();

	/**
	 * Provides current database description
	 * 
	 * @return instance of Database
	 */
	protected abstract Database setDatabase();

	/**
	 * Provides current table description
	 * 
	 * @return instance of Table
	 */
	protected abstract Table setTable();

	/**
	 * Provides master debug flag
	 * 
	 * @return flag (boolean)
	 */
	protected abstract boolean debugEnabled();

	// ---------------------- public interface

	public SQLModel(Context context) {
		this(context, new Record());
	}

	public SQLModel(Context context, Record data) {

		mContext = context; // Store the context
		set(data); // Transfer records to model

		name = this.getClass().toString(); // Capture the model name
		name = name.substring(name.lastIndexOf('.') + 1); // Strip out the path

		// Base path derived from the files directory
		dbBase = context.getFilesDir().getPath() + "/../";

		// Defines the full path to the Databases
		dbPath = dbBase + "databases/";
		mDatabase = setDatabase(); // Set database description
		mTable = setTable(); // Set current table for the model

		if (mTable != null) { // if a table has been set...

			mColumnsDefinition.put("id", "INTEGER PRIMARY KEY"); // primary key column for the table

			for (String column : mTable.getColumns()) { // Parse each column definition...

				try {
					// Finds the position of the space to determine the column type
					Integer spaceAt = column.indexOf(" ");

					if (spaceAt == -1) {
						spaceAt = column.indexOf("\t");
					}

					String type;
					if (spaceAt != -1) { // If a type is specified...
						type = column.substring(spaceAt + 1);
						column = column.substring(0, spaceAt);
					} else { // By default column is set to type TEXT
						type = "TEXT";
					}

					mColumnsDefinition.put(column, type); // Saves it for later if it is valid for table
				} catch (Exception e) { // This should never happen
					e.printStackTrace();
				}
			}

			mColumnsDefinition.put("modified", "DATETIME"); // timestamp of the last modification
			mColumnsDefinition.put("created", "DATETIME"); // timestamp of the record creation
		}

		// Create the open helper for the database
		helper = new LocalOpenHelper(this, dbPath + mDatabase.getName(), mDatabase.getVersion());
	}

	public class Database {

		private final String mName;
		private final int mVersion;

		public Database(String name, int version) {
			mName = name;
			mVersion = version;
		}

		public String getName() {
			return mName;
		}

		public int getVersion() {
			return mVersion;
		}

	}

	public class Table {
		
		private final String mName;
		private final String mOrder;
		private final String[] mColumns;

		public Table(String name, String[] columns) {
			this(name, columns, "`id` DESC");
		}

		public Table(String name, String[] columns, String defaultOrder) {
			mName = name;
			mOrder = defaultOrder;
			mColumns = columns;
		}

		public String getName() {
			return mName;
		}

		public String getOrder() {
			return mOrder;
		}

		public String[] getColumns() {
			return mColumns;
		}

	}

	public class LocalOpenHelper extends SQLiteOpenHelper {
		
		protected SQLModel mMaster;

		private final String db;
		private final String dbPath;

		public LocalOpenHelper(SQLModel master, String dbPath, Integer dbVersion) {

			super(mContext, dbPath, null, dbVersion); // reference to the application context

			mMaster = master; // storing reference to the model
			db = new File(dbPath).getName(); // the file's name, in the folder this.dbPath
			this.dbPath = master.dbPath;
			try {
				if (buildFromAssets()) {
					if (!checkDataBase() && inAssets()) {
						try {
							createDataBaseFromAssets(false);
						} catch (Exception e) {
							LogCat.debug("Could not copy database from assets");
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean inAssets() {
			boolean inAssets = false;
			try {
				if (mContext.getAssets().list("db").length > 0) {
					inAssets = true;
				}
			} catch (Exception e) {
				inAssets = false;
			}
			return inAssets;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			if (!inAssets()) {
				ArrayList<String> syntax = mMaster.createDbSyntax();

				for (String statementSet : syntax) {
					for (String t : statementSet.split(";")) {
						db.execSQL(t);
					}
				}

				LogCat.debug("Database created with the query:\n " + syntax);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Reset synchronization time
			Synchronization.resetTime(SQLModel.this.getContext());

			try {
				if (!mMaster.onUpgrade(oldVersion, newVersion)) {
					onCreate(db); // Build all tables
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Creates a database from the assets folder if one does not exist yet
		 * 
		 * @param forceBuild
		 *            boolean
		 * 
		 * @throws IOException
		 */
		public void createDataBaseFromAssets(boolean forceBuild) throws IOException {

			boolean dbExist = false;

			if (!forceBuild) {
				try {
					dbExist = checkDataBase();
				} catch (SQLiteException e) {
					// do nothing - database does not exist yet
				}
			}

			if (forceBuild || !dbExist) {
				try {
					copyDataBase();
					LogCat.debug("Database created from assets");
				} catch (IOException e) {
					LogCat.debug(e.toString() + ": " + e.getMessage());
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exist to avoid re-copying the file each time you open the application.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {

			SQLiteDatabase checkDB = null;

			try {
				checkDB = SQLiteDatabase.openDatabase(dbPath + db, null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				// database does't exist yet.
			}

			if (checkDB != null) {
				checkDB.close();
			}

			return checkDB != null;
		}

		/**
		 * Copies the database parts from the assets folder into the database file, from where the
		 * database can be accessed and handled. This is done by transferring ByteStream.
		 */
		private void copyDataBase() throws IOException {

			// Target database file
			File f = new File(dbPath, db); // path to db (handle)
			AssetManager assets = mContext.getAssets();

			// Make sure every directory is created before the file.
			f.getParentFile().mkdirs();
			f.createNewFile();

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(f);

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int countBytes = 0;
			InputStream myInput = null;
			String[] files = assets.list("db");
			Arrays.sort(files);

			for (int i = 1; i < 50; i++) {
				String fPart = db + "_part" + i;

				if (Arrays.binarySearch(files, fPart) < 0) break;

				myInput = assets.open("db/" + fPart);

				while ((countBytes = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, countBytes);
				}

				myInput.close();
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
		}

	}

	// ---------------------------------------------------
	// Data Manipulation Methods
	// ---------------------------------------------------

	public void delete(int id) { // Delete the record with the given ID
		query("DELETE FROM `" + mTable.getName() + "` WHERE `id` = " + id);
	}

	public Record set(Record data) {
		set(new RecordSet(data));
		return data;
	}

	public Integer save(Record data) throws InvalidKeyException, IOException {

		Integer id = null;
		try {
			if (!data.isEmpty("id")) {
				id = data.getInt("id");
			}
			else {
				data.remove("id");
			}
		} catch (Exception e) {
			id = null;
		}
		// Converts record into ContentValues
		ContentValues theData = recordToContentValues(data, Global.getDateAndTime());

		openHandle();

		if (id != null && exists(id)) {
			try {
				handle.update(mTable.getName(), theData, "`id` = " + id, null);
			} catch (Exception e) {
				handle.updateWithOnConflict(mTable.getName(), theData, "`id` = " + id, null, SQLiteDatabase.CONFLICT_IGNORE);
				e.printStackTrace();
			}
		} else {
			try {
				handle.insertOrThrow(mTable.getName(), null, theData);
			} catch (SQLException e) {
				handle.insertWithOnConflict(mTable.getName(), null, theData, SQLiteDatabase.CONFLICT_IGNORE);
				e.printStackTrace();
			}

			if (id == null) {
				data.put("id", getLastInsertId());
			}
		}

		set(data);

		closeHandle();

		return data.getInt("id");
	}

	// Saves the current data set (from query, find, etc)
	public void save() throws Exception {
		saveAll(this);
	}

	// Returns the first record stored within model data
	public Record record() throws NullPointerException {
		if (this.size() > 0) {
			return get(0);
		}
		throw new NullPointerException("Model data is empty");
	}

	// Converts a Record to ContentValues
	private ContentValues recordToContentValues(Record r, String timeStamp) throws InvalidKeyException, IOException {

		ContentValues theData = new ContentValues();

		Iterator<Map.Entry<String, Object>> iterator = r.entrySet().iterator();

		// iterate all available fields and convert known types, otherwise store as String
		// Only fields that exist on the model will be processed
		while (iterator.hasNext()) {

			Map.Entry<String, Object> element = iterator.next();
			String fieldName = element.getKey();

			String fieldType = getColumnDefinition(fieldName);

			// if can't get field type, means that model does not cover the data
			if (fieldType == null || theData.containsKey(element.getKey())) {
				if (fieldType == null) {
					LogCat.debug("Column not " + (char) 96 + fieldName + (char) 96 + " not found in table " + getTable().getName());
				}
				continue;
			}

			fieldName = (char) 96 + fieldName + (char) 96;

			Object value = element.getValue();

			if (value == null) {
				theData.putNull(fieldName);
			} else if (value instanceof Integer) {
				theData.put(fieldName, (Integer) value);
			} else if (value instanceof Float) {
				theData.put(fieldName, (Float) value);
			} else if (value instanceof Byte) {
				theData.put(fieldName, (Byte) value);
			} else if (value instanceof Boolean) {
				theData.put(fieldName, (Boolean) value ? 1 : 0);
			} else {
				theData.put(fieldName, value.toString());
			}

			theData.put("modified", timeStamp); // always adds /updates modified

			// Download remote content into BLOB columns
			if (fieldType.equals("BLOB") && value != null && value.toString().matches("(ftp|https?)://.*")) {
				try {
					theData.put(fieldName, RemoteContent.readBinary(value.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return theData;
	}

	public String getColumnDefinition(String field) {
		return mColumnsDefinition.get(field);
	}

	public HashMap<String, String> getColumnDefinition() {
		return mColumnsDefinition;
	}

	public boolean hasColumn(String field) {
		return mColumnsDefinition.get(field) != null;
	}

	private ArrayList<String> extractColumns(ContentValues data) {
		ArrayList<String> cols = new ArrayList<String>();

		for (Map.Entry<String, Object> e : data.valueSet()) {
			cols.add(e.getKey());
		}

		return cols;
	}

	// Saves data and expects converted data
	public void saveAll(RecordSet data) throws InvalidKeyException, IOException {

		StringBuilder values = new StringBuilder();

		HashMap<String, ContentValues> existingRecords = new HashMap<String, ContentValues>();

		ArrayList<String> columns = null;
		String cNames = null;
		Integer id = null;

		int size = data.size();
		int inserts = 0;
		int last = size - 1;

		String timeStamp = Global.getDateAndTime(); // Get timestamp globally

		openHandle();

		// 1. Build insertion statements...
		for (int row = 0; row < size; row++) {

			ContentValues theData = recordToContentValues(data.get(row), timeStamp);

			// Load columns
			columns = extractColumns(theData);

			id = theData.getAsInteger("`id`");
			// If the record does not contain an existing ID...
			if (id == null || id == 0 || !exists(id)) {
				inserts++;

				if (!columns.contains("created")) { // If created has not been added yet...
					theData.put("created", timeStamp);
					columns.add("created");
				}

				int start = values.length(); // where this record's part of the statement starts
				if (start > 0) values.append(" UNION "); // execute several insert statements (SQLite work-around)
				values.append(" SELECT "); // Start a union of separate SELECT statements (SQLite workaround)
				cNames = columns.toString().substring(1, columns.toString().length() - 1);
				int ic = 0;
				for (String col : columns) {
					Object value = theData.get(col); // Obtain field value
					// BLOBs cannot be part of the SELECT, insert the record directly and leave it out
					if (value instanceof byte[]) {
						inserts--;
						values.setLength(start);
						try {
							handle.insertOrThrow(mTable.getName(), null, theData);
						} catch (SQLException e) {
							handle.insertWithOnConflict(mTable.getName(), null, theData, SQLiteDatabase.CONFLICT_IGNORE);
							e.printStackTrace();
						}
						break;
					} else {
						if (value != null) {
							try {
								Integer.parseInt(value.toString());
								values.append(value);
							} catch (Exception e) {
								values.append((char) 39 + sanitize(value.toString()) + (char) 39); // converts to string
							}
						} else {
							values.append("null");
						}

						if (columns.size() - 1 != ic) values.append(", ");

						ic++;
					}
				}
			} else {
				existingRecords.put("" + id, theData);
			}

			// Perform the pending insertions after the last record, whichever kind it is, or once
			// the statement holds the most it may
			if (inserts > 0 && (row == last || inserts == MAX_SELECTS)) {
				String str = values.toString();
				if (!str.equals("")) {
					if (str.substring(str.length() - 7).equals(" UNION ")) str = str.substring(0, str.length() - 7); // trim last
					queryRaw("INSERT INTO '" + mTable.getName() + "' (" + cNames + ")  " + str);
				}
				// Reset values
				values = new StringBuilder("");
				inserts = 0;
			}
		}

		// 2. UPDATE 1 by 1
		if (existingRecords.size() > 0) {

			for (Map.Entry<String, ContentValues> record : existingRecords.entrySet()) {
				handle.update(mTable.getName(), record.getValue(), "`id` = " + record.getKey(), null);
			}

		}

		closeHandle();
	}

	private static String sanitize(String str) {
		return str.replace("'", "''");
	}

	// Checks if a record exists
	public boolean exists(String key, Integer value) {
		return query("SELECT 1 FROM " + mTable.getName() + " WHERE " + key + " = " + value + " LIMIT 1").size() > 0;
	}

	// Checks if a record with the given ID exists
	public boolean exists(Integer id) {
		return exists("id", id);
	}

	// Retrieves the ID of the last inserted record
	public int getLastInsertId() {

		RecordSet result = query("SELECT last_insert_rowid() AS `id`" + " FROM `" + mTable.getName() + "`");

		if (result != null) {
			Record row = result.get(0);
			return row.getInt("id");
		}

		return 0;
	}

	// INFO no exception handling
	private RecordSet queryRaw(String sql, Object... params) {
		if (debugEnabled()) LogCat.debug(sql);
		Cursor cursor = handle.rawQueryWithFactory(prepare(params), sql, null, null);
		RecordSet records = extract(cursor);
		cursor.close();
		if (debugEnabled()) LogCat.debug("Affected: " + records.size());
		return records;
	}

	/**
	 * Executes a query
	 * 
	 * @param queryString
	 *            String
	 * @return records RecordSet
	 */
	// INFO no exception handling
	public RecordSet query(String queryString) {
		openHandle();
		RecordSet records = queryRaw(queryString);
		closeHandle();
		return records;
	}

	public RecordSet query(String queryString, Object... params) throws NullPointerException {

		openHandle();

		RecordSet records = queryRaw(queryString, params); // Run query with the parameters bound

		closeHandle();
		return records;
	}

	public Record querySingle(String queryString) throws NullPointerException {
		openHandle();
		RecordSet rs = queryRaw(queryString);
		closeHandle();
		return rs.get(0);
	}

	/**
	 * Executes a query with unbound parameters
	 * 
	 * @param queryString
	 *            String
	 * @param params
	 *            Object...
	 * 
	 * @return record
	 */
	public Record querySingle(String queryString, Object... params) throws NullPointerException {
		openHandle();
		RecordSet rs = queryRaw(queryString, params); // run query with the parameters bound
		closeHandle();
		return rs.get(0);
	}

	public void truncate() {
		query("DELETE FROM `" + mTable.getName() + "`");
	}

	public void delete(String conditions) {
		conditions = conditions != null && !conditions.equals("") ? " WHERE " + conditions : "";
		String statement = "DELETE FROM `" + mTable.getName() + "`" + conditions;
		query(statement);
		LogCat.debug(statement);
	}

	public void truncateCache(Integer records) {
		String conditions = getTruncateConditions();
		LogCat.debug("Truncating table `" + mTable.getName() + "` to " + records + " records");
		String where = "";
		String str = "";
		if (conditions != "") {
			LogCat.debug("Trucate conditions: " + conditions);
			where = " WHERE " + conditions + " ";
		}
		RecordSet data = query("SELECT `id` FROM `" + mTable.getName() + "`" + where + " ORDER BY " + mTable.getOrder() + " LIMIT " + records + ", 100000");

		if (data.size() > 0) {
			// Collect the ids of the records beyond the limit
			for (Record rec : data) {
				str += "," + rec.get("id");
			}
			String statement = "DELETE FROM `" + mTable.getName() + "` WHERE `id` IN(" + str.substring(1) + ")";
			query(statement);
			LogCat.debug("Deleted " + data.size() + " records from `" + mTable.getName() + "` with: " + statement);
		} else {
			LogCat.debug("Nothing to truncate for table `" + mTable.getName() + "`");
		}
		LogCat.debug("-------------------");
	}

	// binds the parameters to the compiled query as its cursor is made
	private SQLiteDatabase.CursorFactory prepare(final Object... params) {
		return (db, driver, editTable, statement) -> {
			for (int i = 1; i <= params.length; i++) {
				Object p = params[i - 1];

				if (p == null) statement.bindNull(i);
				else if (p instanceof Integer) statement.bindLong(i, (Integer) p);
				else if (p instanceof Long) statement.bindLong(i, (Long) p);
				else if (p instanceof Float) statement.bindDouble(i, (Float) p);
				else if (p instanceof Double) statement.bindDouble(i, (Double) p);
				else if (p instanceof String) statement.bindString(i, (String) p);
			}

			return new SQLiteCursor(driver, editTable, statement);
		};
	}

	public RecordSet find(String[] fields, String conditions, String orderBy, Integer limit, Integer offset) {
		if (fields.length != 0) {
			return find(buildSelect(fields), conditions, orderBy, limit, offset);
		}
		try {
			throw new Exception("No fields specified in for the find.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public RecordSet find(String fields, String conditions, String orderBy, Integer limit, Integer offset) {

		fields = "SELECT " + fields;

		return set(query(fields + " FROM `" + mTable.getName() + "`" + buildConditions(conditions) + buildOrderBy(orderBy) + buildLimit(limit, offset)));
	}

	public RecordSet find(String[] fields) {
		return find(fields, null);
	}

	public RecordSet find(String[] fields, String conditions) {
		return find(fields, conditions, null, null, null);
	}

	// Returns data from a record that matches the specified conditions
	public Record read(String[] fields, String conditions) {

		RecordSet records = find(fields, conditions, null, 1, null);

		if (records != null && records.size() == 1) {
			return records.get(0);
		}

		return null;
	}

	// Returns data from the record with the given ID
	public Record read(String[] fields, Integer id) {

		RecordSet records = find(fields, "" + id, null, 1, null);

		if (records != null && records.size() == 1) {
			return records.get(0);
		}

		return null;

	}

	// Extracts records from query results
	protected RecordSet extract(Cursor cursor) {

		RecordSet results = new RecordSet();

		try {
			if (cursor.moveToFirst()) {
				do {
					Record row = new Record();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String id = cursor.getColumnName(i);
						try {
							row.put(id, cursor.getString(i));
						} catch (SQLiteException e) {
							row.put(id, cursor.getBlob(i));
						}
					}
					results.add(row);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogCat.debug("Error while extracting from query. " + e.toString() + ": " + e.getMessage());
			e.printStackTrace();
		}

		return results;
	}

	// ---------------------------------------------------
	// Helpers
	// ---------------------------------------------------

	public static void openHandle() {

		try {
			if (handle == null || !handle.isOpen()) {
				handle = helper.getWritableDatabase();
			}
			handleLevel++;
		} catch (Exception e) {
			LogCat.debug(e.toString() + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void closeHandle() {

		handleLevel--;
		if (handleLevel == 0) {
			if (handle.isOpen()) {
				handle.close();
			} else {
				LogCat.debug("Attempted to close unopened handle.");
			}
		}
	}

	protected String getLocale() {
		return Polyglot.getLocale(mContext);
	}

	protected String buildSelect(String[] fields) {

		String locale = getLocale();
		StringBuilder smartFields = new StringBuilder(""); // Holds the list of fields to be selected

		// Detects fields that should be pulled for translation
		for (String field : fields) {

			if (locale != null && hasColumn(field + "__" + locale)) {

				smartFields.append("`");
				smartFields.append(field);
				smartFields.append("__");
				smartFields.append(locale);
				smartFields.append("` AS `");
				smartFields.append(field);
				smartFields.append("`, ");

			} else if (mColumnsDefinition.containsKey(field)) {
				smartFields.append("`");
				smartFields.append(field);
				smartFields.append("`, ");

			} else if (field.equals("*")) { // Wildcard assembly

				int fieldCount = 0;

				for (String column : mColumnsDefinition.keySet()) {
					if (!column.contains("__")) {
						smartFields.append("`");
						smartFields.append(column);
						smartFields.append("`");

						if (mColumnsDefinition.keySet().size() > fieldCount) {
							smartFields.append(", ");
						}

					} else {

						if (column.contains("__" + locale)) {
							smartFields.append("`");
							smartFields.append(column);
							smartFields.append("` AS `");
							smartFields.append(column.replace("__" + locale, ""));
							smartFields.append("`");

							if (mColumnsDefinition.keySet().size() > fieldCount) {
								smartFields.append(", ");
							}
						}
					}

					fieldCount++;
				}

				break;

			} else {

				String localeNote = "";
				if (locale != null) localeNote = " nor field `" + field + "__" + locale + "`";
				LogCat.debug("Table `" + mTable.getName() + "` does not have field `" + field + "`" + localeNote + ".");
				new Throwable().printStackTrace();
			}
		}

		String selected = smartFields.toString();

		StringBuilder cols = new StringBuilder();

		// Strip the trailing separator
		return selected.length() > 2 ? cols.append(smartFields.substring(0, selected.length() - 2)).toString() : "";
	}

	protected String buildConditions(String conditions) {

		String locale = getLocale();

		if (conditions != null && conditions.matches("^[0-9]+$")) {
			conditions = "`id` = " + conditions;
		}

		if (locale != null && hasColumn("is_translated__" + locale)) {
			String translated = "`is_translated__" + locale + "` = 1";

			conditions = conditions != null ? translated + " AND (" + conditions + ")" : translated;
		}

		if (hasColumn("is_active")) {
			conditions = conditions != null ? "`is_active` = 1 AND (" + conditions + ")" : "`is_active` = 1";
		}

		conditions = conditions != null && !conditions.equals("") ? " WHERE " + conditions : "";

		return conditions;
	}

	protected String buildOrderBy(String orderBy) {

		orderBy = orderBy != null ? orderBy : mTable.getOrder();
		orderBy = orderBy != null && orderBy != "" ? " ORDER BY " + orderBy : "";

		return orderBy;
	}

	// Limit Helper
	// Builds a LIMIT clause with an optional offset
	protected String buildLimit(Integer limit, Integer offset) {

		String offsetStr = "";

		if (limit != null) {
			if (offset != null) {
				offsetStr = offset + ",";
			}

			offsetStr = " LIMIT " + offsetStr + limit;
		}

		return offsetStr;
	}

	// Calls limit helper without offset
	protected String buildLimit(Integer limit) {
		return buildLimit(limit, null);
	}

	/**
	 * Generates the table schema syntax
	 * 
	 * @return drop and create statements for the table
	 */
	protected String createSyntax() {

		String creationString = "";

		for (Map.Entry<String, String> field : mColumnsDefinition.entrySet()) {
			creationString += "\t" + (char) 96 + field.getKey() + (char) 96 + " " + field.getValue() + ", \n";
		}

		creationString = creationString.substring(0, creationString.length() - 3);

		String drop = "DROP TABLE IF EXISTS `" + mTable.getName() + "`;";

		String table = "CREATE TABLE `" + mTable.getName() + "` (\n" + creationString + "\n)\n\n";

		String creationSyntax = drop + "\n" + table;

		return creationSyntax;
	}

	// -----------------------------------------------------------------
	/**
	 * Creates DB Schema based on table descriptions
	 * 
	 * @return generatedscript ArrayList<String>
	 */
	protected ArrayList<String> createDbSyntax() {

		SQLModel[] myModels = registeredModels();
		ArrayList<String> queries = new ArrayList<String>();

		for (SQLModel m : myModels) {
			queries.add(m.createSyntax());
		}

		return queries;
	}

	// -----------------------------------------------------------------

	protected boolean buildFromAssets() {
		return false;
	}

	public Database getDatabase() {
		return mDatabase;
	}

	public Table getTable() {
		return mTable;
	}

	protected String getTruncateConditions() {
		return "";
	}

	/**
	 * Provides the context reference to the application
	 * 
	 * @return context
	 */
	public Context getContext() {
		return mContext;
	}

}
