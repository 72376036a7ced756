package com.dalmeria.studio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.SQLModel;
import com.dalmeria.studio.data.XMLNode;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the changes made since the last stored sync time, applies each table through its
 * SQLModel, and stores the feed's time only when the run succeeds.
 */
public abstract class Synchronization extends XMLNode {
	public static final String SHARED_KEY_LAST_UPDATE = "sync_time";
	public static final String DEFAULT_TIME = "19700101000000";
    private static String mForceTime = null;
    private Record mDataRoot, mDataMeta, mDataAppversion;
    private String mDataMessage;
    private boolean mSuccessfull = true;
    private boolean mWorking = false;
    private int mTotalRecords = 0;
    private String mTime = null;
    private final Context mContext;
    private final HashMap<String, SQLModel> mTableModels = new HashMap<String, SQLModel>();
    private ArrayList<SynchronizationTable> mTables = new ArrayList<SynchronizationTable>();

    
	/**
	 * Marks a run that ended without a reported error, so onSuccess can tell it apart from the two
	 * reported errors.
	 */
	private class Valid extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Thrown when the server reports an error in the feed meta data
     */
	public class MetaErrorException extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * The custom error code
         */
        public Integer mErrorCode;

        /**
         * Default constructor
         * @param code The error code to be thrown
         */
        public MetaErrorException(Integer code){
            mErrorCode = code;
        }

        /**
         * Gets the meta error code
         * @return The meta error code in question
         */
        public final Integer getCode(){
            return mErrorCode;
        }
    }

    /**
     *  Thrown when app is outdated
     */
	public class AppVersionException extends Exception {
        private static final long serialVersionUID = 1L;
        private final boolean mForce;
        private final Integer mVersion;
        private final String mMessage;

        /**
         * Default constructor
         * @param version The new version code of the app
         * @param message The user visible message to be displayed
         * @param force If true the user is required to update before continuing
         */
        public AppVersionException(Integer version, String message, boolean force){
            mForce = force;
            mVersion = version;
            mMessage = message;
        }

        /**
         * Get a message from the server
         * @return A message to the user as string
         */
        public final String getMessage(){
            return mMessage;
        }

        /**
         * Get the new version code of the application user shall update to
         * @return The update app version code
         */
        public final Integer getVersion(){
            return mVersion;
        }

        /**
         * Gets whether or not the update is forced (if force update enabled)
         * @return If true the user is required to update before continuing
         */
        public final boolean getIsForced(){
            return mForce;
        }
    }

    /**
     * Get a SQL model by defined table
     * @param context Db context
     * @return A list of models we want to use while synchronizing
     */
    protected abstract SQLModel[] defineUsedModels(Context context);

    /**
     * Gets the link of the script to be run to synchronize all data
     * @param context Db context
     * @return A URL of the script that returns the feed of updated records
     */
    protected abstract String defineURL(Context context);

    /**
     * Implement this to get a full control of sync running in your app.
     */
    public interface SyncListener {

        /**
         * Implement this to add more data to sync POST request
         * @return A key-value pair data pack
         */
        Record postData();

        /**
         * Called before doInBackground execution in {@link #executeAsync(Integer, SyncListener)} method
         */
        void onPreExecute();

        /**
         * Triggered just before all the DB changes were commited to the database
         * @param context Application context
         * @param tables An array of tables that contain insert and update requests
         * @return Filtered tables that affect current state of the application
         */
        ArrayList<SynchronizationTable> onAfterExecute(Context context, ArrayList<SynchronizationTable> tables);

        /**
         * Triggered when app version code is taken into consideration
         * @param context Application context
         * @param version App version code
         * @param message Message defined for version change
         * @param force (optional) If true, the user can't continue to use the app
         * @param e An object with all the exceptions information packed
         * @return False to mark the synchronization as unsuccessful and skip {@link #onCompleted}
         */
        boolean onAppVersionMissmatch(Context context, Integer version, String message, boolean force, AppVersionException e);

        /**
         * Triggered when the synchronization is complete
         * @param context The database context this method was called from
         * @param tables An array of tables that contain insert and update requests
         * @param message A message sent by the server with the feed
         * @param feedObject All the data that the server sent
         */
        void onCompleted(Context context, ArrayList<SynchronizationTable> tables, String message, Record feedObject);

        /**
         * Triggered when the server reports a meta error
         * @param context The database context this method was called from
         * @param code The error code
         * @param e An object with all the exceptions information packed
         * @return False to mark the synchronization as unsuccessful and skip {@link #onCompleted}
         */
        boolean onError_Meta(Context context, int code, MetaErrorException e);

        /**
         * Triggered when the device is temporarily not connected
         * @param context The database context this method was called from
         */
        void onError_NoNetwork(Context context);

        /**
         * Triggered when the device returned and unknown error
         * @param context The database context this method was called from
         */
        void onError_Unknown(Context context);
    }

    public Synchronization(Context context){
        mContext = context;

        // defineUsedModels runs during construction, before subclass field initializers, so it
        // must not rely on subclass fields. Models are keyed by table name; a repeated name keeps
        // the last model.
        SQLModel[] tables = defineUsedModels(getContext());
        for(SQLModel m : tables){
            mTableModels.put(m.getTable().getName(), m);
        }
    }

	private int execute(Record postData) throws
            MetaErrorException, AppVersionException, Exception {
        // A second call while a run is in progress returns -1 and does nothing else.
        if(mWorking) return -1;
    	mWorking = true;
    	mSuccessfull = true;
        String url;
        try {
        	mTotalRecords = 0;
        	// Each run applies and reports only the tables of its own feed.
        	mTables = new ArrayList<SynchronizationTable>();
            mTime = getLastSyncTime(mContext);
            
            // Separators are stripped, and the remaining digits must number exactly 14, or the run
            // fails before any request is made.
            mTime = mTime.replaceAll("[^0-9]", "");
            if(!mTime.matches("^[0-9]{14}")){
                throw new Exception("Supplied time is not in the valid format");
            }

            url = defineURL(getContext())+"/time:"+mTime;

            Record dataRoot = new Record(RemoteContent.readJSON(url, null, postData, mContext));
            LogCat.info("Synchornization: "+url);

            if(readBasic(dataRoot) != null) {
                mWorking = false;
                return mTotalRecords;
            }

            // readBasic has already set mDataRoot. The feed's own time replaces the request time,
            // and apply() stores this value.
            mTime = mDataRoot.getRecord("sync").get("time");
        	LogCat.info("    Synchronized at: "+mTime);

		    mTotalRecords = mDataRoot.getRecord("sync").getInt("changes");
        	LogCat.info("    Total records: "+mTotalRecords);

            mDataMessage = mDataRoot.get("message");
            if(mDataMessage == null || mDataMessage.equals("")){
                LogCat.info("    No message from the feed");
            }
            else LogCat.info("    Message: "+mDataMessage);
            
            /* Parse all tables */
            Object tablesObj = mDataRoot.getRecord("sync").getObject("data");

            // A missing or empty data section leaves no tables to apply.
            if(tablesObj instanceof Record && !((Record)tablesObj).isEmpty()){
	            for(Record t : ((Record)tablesObj).getRecordSet("table")){
	                mTables.add(new SynchronizationTable(t.get("name"), t.getInt("cache"), t.getRecordSet("records")));
	            }
            }

            mWorking = false;
            LogCat.info("-------------------");
            return mTotalRecords;
        }
        catch(Exception e) {
            // Any failure marks the run unsuccessful and clears the busy flag, so a later call can
            // run. The exception is rethrown to the caller.
            mSuccessfull = false;
            mWorking = false;
            throw e;
        }
    }

	public void setForceTime(){
		// Clears any forced time, so getLastSyncTime reads the stored preference again.
		mForceTime = null;
	}

    private Exception readBasic(Record dataRoot) throws NullPointerException, MetaErrorException, AppVersionException {
        mDataRoot = dataRoot;

        mDataMeta = mDataRoot.getRecord("meta");
        // The presence of an error key is enough to stop the run, whatever its value.
        if(mDataMeta.getObject("error") != null){
            throw new MetaErrorException(mDataMeta.getInt("error"));
        }

        try {
            mDataAppversion = mDataRoot.getRecord("appversion");
            // The appversion section is optional. Only a remote number greater than the installed
            // versionCode stops the run.
            if(mDataAppversion != null){
                Integer appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                Integer remoteVersion = mDataAppversion.getInt("number");
                if(remoteVersion > appVersion){
                    throw new AppVersionException(mDataAppversion.getInt("number"), mDataAppversion.get("message"), mDataAppversion.getBool("force"));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup marks the run unsuccessful but still lets the feed be
            // parsed.
            mSuccessfull = false;
            e.printStackTrace();
        }

        return null;
    }

    private void apply() throws InvalidKeyException, IOException {
    	// Tables without a registered model are logged and skipped, and the remaining tables still
    	// apply.
    	for(int i = 0; i < mTables.size(); i++){
            SynchronizationTable table = mTables.get(i);
            String tableName = table.getName();
            SQLModel model = mTableModels.get(tableName);

            if(model != null){
                Integer total = table.synchronize(model);
                if(total != null){
                    LogCat.verbose("Table `"+tableName+"` synchronized a total of "+total+" records");
                }
            }else{
                LogCat.error("Model handler for table `"+tableName+"` not found");
            }
    	}

    	// The time is stored only on success, so a failed run fetches again from the previous
    	// time.
    	if(mSuccessfull){
			PreferenceManager.getDefaultSharedPreferences(mContext)
				.edit()
				.putString(Synchronization.SHARED_KEY_LAST_UPDATE, mTime)
				.commit();
    	}
    }

    /* Public methods */

    public Context getContext(){ return mContext; }
    public int getTotalRecords(){ return mTotalRecords; }
    public String getMessage(){ return mDataMessage == null ? "" : mDataMessage; }
    public ArrayList<SynchronizationTable> getTables(){ return mTables; }

    public static void resetTime(Context context){
    	LogCat.warning("Time has been reseted!");
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .remove(Synchronization.SHARED_KEY_LAST_UPDATE)
            .commit();
    }

    public static String getLastSyncTime(Context context){
    	return mForceTime == null ? PreferenceManager.getDefaultSharedPreferences(context).getString(Synchronization.SHARED_KEY_LAST_UPDATE, Synchronization.DEFAULT_TIME) : mForceTime;
    }

    public static boolean hasBeenCompletedAtLeastOnce(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(Synchronization.SHARED_KEY_LAST_UPDATE, Synchronization.DEFAULT_TIME) != Synchronization.DEFAULT_TIME;
    }

    /**
     * Order matters: fetch, let the listener filter the tables, apply them, then pad the run.
     * Example: with minDuration 1500 and a run that took 400 ms, the thread sleeps 1100 ms.
     */
    public void execute(Integer minDuration, SyncListener listener) throws MetaErrorException, AppVersionException, Exception {
        long start = System.currentTimeMillis();

        // A run still in progress is left to finish; this call applies nothing.
        if(execute(listener != null ? listener.postData() : null) == -1) return;
        // The list returned by onAfterExecute replaces mTables, so only those tables are applied
        // and passed to onCompleted.
        if(listener != null) mTables = listener.onAfterExecute(getContext(), mTables);
        apply();

        if(minDuration != null){
            long execTime = System.currentTimeMillis()-start;
            if(minDuration-execTime > 0){
                Thread.currentThread().sleep(minDuration-execTime);
            }
        }
    }

    public void executeAsync(final Integer minDuration, final SyncListener listener){
        new RemoteAsyncTask<Exception>(){

            @Override
            protected void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            protected Exception doInBackground() throws Exception {
                // The two reported errors are returned instead of thrown so that they reach
                // onSuccess. Because they are raised before apply(), no tables were written and no
                // time was stored.
                try {
                    Synchronization.this.execute(minDuration, listener);
                    onStarted();
                } catch (MetaErrorException e) {
                    return e;
                } catch (AppVersionException e) {
                    return e;
                }

                return new Valid();
            }

            protected void onStarted() {}

            @Override
            protected void onSuccess(Exception result) {
                boolean run = false;

                if(result instanceof Valid) run = true;
                else if(result instanceof MetaErrorException){
                    MetaErrorException e = (MetaErrorException)result;
                    run = listener.onError_Meta(Synchronization.this.getContext(), e.getCode(), e);
                }
                else if(result instanceof AppVersionException){
                    AppVersionException e = (AppVersionException)result;
                    run = listener.onAppVersionMissmatch(Synchronization.this.getContext(), e.getVersion(), e.getMessage(), e.getIsForced(), e);
                }

                // For a reported error, the listener's return value decides whether onCompleted
                // still runs. A false result marks the run unsuccessful.
                if(run){
                    listener.onCompleted(Synchronization.this.getContext(), Synchronization.this.getTables(), Synchronization.this.getMessage(), Synchronization.this.mDataRoot);
                }else{
                    Synchronization.this.mSuccessfull = false;
                }
            }

            @Override
            protected void onError_NoNetwork() {
                listener.onError_NoNetwork(Synchronization.this.getContext());
            }

            @Override
            protected void onError_NetworkTimeout() {
                // A timeout is reported to the listener as an unknown error.
                listener.onError_Unknown(Synchronization.this.getContext());
            }

            @Override
            protected void onError_Other(Exception e) {
                listener.onError_Unknown(Synchronization.this.getContext());
            }

            @Override
            protected void onCancelled() {}
        }.execute(getContext(), null);
    }

    /* Helpers */

    public class SynchronizationTable {
        private final String mName;
        private final Integer mCache;
        private final ArrayList<SynchronizationRecord> mRecords = new ArrayList<SynchronizationRecord>();

        public SynchronizationTable(String name, Integer cache, RecordSet records){
            mName = name;
            mCache = cache;

            for(Record r : records){
                mRecords.add(new SynchronizationRecord(r.getInt("id"), r.get("type"), r.getRecord("fields")));
            }
        }

        /**
         * Returns the number of feed records, deletes included, or null without a model. Deletes
         * run as they are met, while inserts and updates are saved together after the loop. So
         * within one table, a delete never removes a row saved from the same feed.
         */
        public Integer synchronize(SQLModel model) throws InvalidKeyException, IOException {
            RecordSet insertRecords = new RecordSet();
            SynchronizationRecord object;
            Integer totalRecords = mRecords.size();

            if(model == null){
                LogCat.error("Error in model while synchronizing table "+getName());
                return null;
            }

            /* Synch insert/update */
            for(int i = 0; i < totalRecords; i++){
                object = mRecords.get(i);
                switch(object.getType()){
                    case SynchronizationRecord.INSERT:
                    case SynchronizationRecord.UPDATE: insertRecords.add(object.getFields()); break;
                    case SynchronizationRecord.DELETE: model.delete(object.getId().intValue()); break;
                }
            }

            /* Save all at once */
            model.saveAll(insertRecords);

            /* Truncate old records if we are using cache */
            if(mCache > 0) model.truncateCache(mCache);
            return totalRecords;
        }

        public String getName(){ return mName; }
        public Integer getCache(){ return mCache; }
        public ArrayList<SynchronizationRecord> getRecords(){ return mRecords; }
    }

    public class SynchronizationRecord {
        public final static int INSERT = 1;
        public final static int UPDATE = 2;
        public final static int DELETE = 3;
        private final Integer mId;
        private final Integer mType;
        private final Record mFields;

        public SynchronizationRecord(Integer id, String type, Record fields){
            // An unrecognised type string is treated as an update.
            Integer typeInt = UPDATE;

            if(type.equals("INSERT")) typeInt = INSERT;
            else if(type.equals("UPDATE")) typeInt = UPDATE;
            else if(type.equals("DELETE")) typeInt = DELETE;

            mId = id;
            mType = typeInt;
            mFields = loadFields(fields);
        }

        private Record loadFields(Record fields){
            // Starts from the feed id, so the saved fields carry it.
            return new Record("id", mId).merge(fields);
        }

        public void execute(SQLModel model){
            try{
                if(model == null) return;
                switch(mType){
                    case INSERT: model.save(mFields); break;
                    case UPDATE: model.save(mFields); break;
                    case DELETE: model.delete(mId.intValue()); break;
                }
            }
            catch(Exception e){
                LogCat.error(e.toString()+": "+e.getMessage());
                mSuccessfull = false;
                e.printStackTrace();
            }
        }

        public Integer getId(){ return mId; }
        public Integer getType(){ return mType; }
        public Record getFields(){ return mFields; }
    }
}
