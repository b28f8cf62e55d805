/*
 * Stores per-application token settings and one device-wide settings row in a local SQLite file,
 * built on SQLiteOpenHelper. T_APP holds one row per APP_ID (name, OTP length and type, key, seed,
 * counter, fee codes, state, stop date, use count), and T_INFO holds password state, server
 * address, ICCID, serial number and two auto-fetch flags. Each accessor fetches the writable
 * database, runs one parameterised statement, closes any cursor it opened and turns a missing row
 * into a default value. OTP_STATE is written as 0 by resetApp, 1 by enableApp and initSeed, 2 by
 * suspendApp, 3 by lockApp and 4 by revokeApp, and the id-listing queries filter on it.
 */
package cn.com.norvaRex.easytoken.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public final class TokenDatabase extends SQLiteOpenHelper {
    /**
     * Assigned only inside onCreate; every other method gets its handle from getWritableDatabase
     * instead of this field.
     */
    private SQLiteDatabase database;

    public TokenDatabase(Context context) {
        // Version 1 is the schema number the helper compares with the one stored in the file;
        // raising it makes onUpgrade run on the next open.
        super(context, "easytoken_GSTA.db", null, 1);
    }

    /**
     * Returns the empty string when no T_APP row has this APP_ID; with several matching rows only
     * the first is read.
     */
    public final String getPicUrl(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select PIC_URL from T_APP where APP_ID=?",new String[]{app_id});
        String picUrl = "";
        if(c.moveToFirst()){
            picUrl = c.getString(c.getColumnIndex("PIC_URL"));
        }
        c.close();
        return picUrl;
    }

    // FEE_CODE holds several codes separated by "*"
    public final String getFeeCode(String app_id,int index){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select FEE_CODE from T_APP where APP_ID=?",new String[]{app_id});

        String feeCodeString =new String();
        if(c.moveToFirst()){
            feeCodeString = c.getString(c.getColumnIndex("FEE_CODE"));
        }
        c.close();
        String  feeCodeBuffer[];

         // split takes a regular expression, so the asterisk must be escaped; it also drops
         // trailing empty pieces, so "A*B*" yields two pieces, and with no matching row the empty
         // string yields one piece, the empty string.
         feeCodeBuffer = feeCodeString.split("\\*");
        System.out.println("++++++++test db+++++++++");
        System.out.println("codeString:"+feeCodeString+"len="+feeCodeString.length());
        System.out.println("codeBufferlen:"+feeCodeBuffer.length);
        // index must be below the piece count, or an ArrayIndexOutOfBoundsException is thrown; for
        // "A*B*C" index 1 returns "B".
        return feeCodeBuffer[index];
    }

    /**
     * The KEY column packs three 32-character keys separated by one character each, so the stored
     * value must be at least 98 characters long or substring throws.
     */
    public final String getKey(String app_id,String index){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select KEY from T_APP where APP_ID=?",new String[]{app_id});
        String keyString =new String();
        if(c.moveToFirst()){
            keyString = c.getString(c.getColumnIndex("KEY"));
        }
        c.close();
        String keyBuffer =new String();
        String key[] = new String[3];
        // Slices are characters 0 to 31, 33 to 64 and 66 to 97; the characters at 32 and 65 are
        // the separators and are skipped.
        key[0] = keyString.substring(0,32);
        key[1] = keyString.substring(33,65);
        key[2] = keyString.substring(66,98);
        if(index.equals("00")){
            return key[0];
        }
        if(index.equals("01")){
            return key[1];
        }
        if(index.equals("02")){
            return key[2];
        }
        // Any index other than "00", "01" or "02" falls through to the empty string.
        return keyBuffer;
    }

    public final void setPwdState(int pwd_state){
        SQLiteDatabase db = getWritableDatabase();
        // No WHERE clause, so every T_INFO row is changed; onCreate leaves exactly one default row
        // there.
        db.execSQL("update T_INFO set PWD_STATE=?",new Object[]{pwd_state});
    }

    public final void updateSubTime(long sub_time,String app_id){
        SQLiteDatabase sld = getWritableDatabase();


        sld.execSQL("update T_APP set SUB_TIME=? where APP_ID=?",new Object[]{sub_time,app_id});

    }

    /**
     * info must list values in the column order of the matching INSERT, 17 for T_APP and 8 for
     * T_INFO; any other table name inserts nothing.
     */
    public final void insertRow(String table, Object[] info) { 
        SQLiteDatabase db = getWritableDatabase();
        if(table.equals("T_APP")){

            db.execSQL("insert into T_APP (APP_ID,APP_NAME,OTP_LENGTH,OTP_TYPE,OTP_STATE,PIC_URL,KEY_TYPE,KEY,SEED_TYPE,SEED,SUB_TIME,USED_TIMES,COUNTER,FEE_CODE,APP_TYPE,STOP_DATE,APP_MODE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{info[0],info[1],info[2],info[3],info[4],info[5],info[6],info[7],info[8],info[9],info[10],info[11],info[12],info[13],info[14],info[15],info[16]});
        }else if(table.equals("T_INFO")){
            db.execSQL("insert into T_INFO (PWD_STATE, PWD,VERSION,SERV_URL,ICCID,SERIES_NO,ISAUTO_GETTIME,ISAUTO_GETVER) values(?,?,?,?,?,?,?,?)", new Object[]{info[0],info[1],info[2],info[3],info[4],info[5],info[6],info[7]});
        }
    }

    /**
     * Lists every app whose OTP_STATE is non-zero, so suspended, locked and revoked apps are
     * included along with enabled ones, most-used first.
     */
    public final String[] getActiveAppIds(){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select APP_ID from T_APP where OTP_STATE!=0 order by USED_TIMES desc",new String[]{});
        int i = 0;
        // Scratch array of 100 slots, so the query must return no more than 100 rows; the loop
        // below copies the filled prefix into an array of exact length.
        String[] appIds = new String[100];
        if(c.moveToFirst()){
            do{
                appIds[i] = c.getString(c.getColumnIndex("APP_ID"));
                Log.i("system",appIds[i]);
                ++i;
            }while(c.moveToNext());
        }
        c.close();
        String appIds_shrink[] = new String[i];
        for(int j=0; j<i; ++j){
            appIds_shrink[j] = appIds[j];
        }
        return appIds_shrink;
    }

    /**
     * Returns the stored counter and, as a side effect, writes counter plus one back, so two calls
     * in a row return n and then n plus one.
     */
    public final int getCounter(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select COUNTER from T_APP where APP_ID=?",new String[]{app_id});
        // -1 marks "no row"; a stored counter of -1 is therefore returned without being advanced.
        int ret = -1;
        if(c.moveToFirst()){
            ret = c.getInt(c.getColumnIndex("COUNTER"));
        }
        c.close();
        if(ret !=-1){
            incrementCounter(app_id,ret);
        }
        return ret;
    }

    /**
     * Writes the value it is given plus one rather than reading the row, so it depends on the
     * caller passing the current counter.
     */
    public final void incrementCounter(String app_id,int counter){
        SQLiteDatabase sld = getWritableDatabase();
        sld.execSQL("update T_APP set COUNTER=? where APP_ID=?",new Object[]{counter+1,app_id});
    }

    public final void initSeed(String app_id,String seed){
        SQLiteDatabase sld = getWritableDatabase();
        // Storing a seed also sets OTP_STATE to 1, which makes the app appear in getActiveAppIds.
        sld.execSQL("update T_APP set OTP_STATE=?,SEED=? where APP_ID=?",new Object[]{1,seed,app_id});

    }

    public final String[] getPendingAppIds(){
        SQLiteDatabase sld = getWritableDatabase();
        // Only apps in state 2, the value suspendApp writes, ordered by USED_TIMES with the
        // most-used first.
        Cursor c = sld.rawQuery("select APP_ID from T_APP where OTP_STATE=2 order by USED_TIMES desc",new String[]{});
        int i = 0;
        String[] appIds = new String[100];
        if(c.moveToFirst()){
            do{
                appIds[i] = c.getString(c.getColumnIndex("APP_ID"));
                Log.i("system",appIds[i]);
                ++i;
            }while(c.moveToNext());
        }
        c.close();
        String appIds_shrink[] = new String[i];
        for(int j=0; j<i; ++j){
            appIds_shrink[j] = appIds[j];
        }
        return appIds_shrink;
    }

    /**
     * Prints every column of each matching row to standard output as name=value pairs; nothing is
     * returned.
     */
    public final void dumpApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select * from T_APP where APP_ID=?",new String[]{app_id});
        if(c.moveToFirst()){
            System.out.println(app_id+"++++++++++db+++++++++++++++++++++++");
            do{
                for(int i=0; i<c.getColumnCount(); i++){
                    String info = "\ninfo:"+c.getColumnName(i)+"=" + c.getString(i);
                    System.out.println(info);
                }
            }while(c.moveToNext());
            System.out.println("++++++++++db+++++++++++++++++++++++");
        }
        c.close();

    }

    /**
     * Same scan as getActiveAppIds but with no state filter, so reset apps in state 0 are listed
     * too.
     */
    public final String[] getAllAppIds(){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select APP_ID from T_APP order by USED_TIMES desc",new String[]{});
        int i = 0;
        String[] appIds = new String[100];
        if(c.moveToFirst()){
            do{
                appIds[i] = c.getString(c.getColumnIndex("APP_ID"));
                Log.i("system",appIds[i]);
                ++i;
            }while(c.moveToNext());
        }
        c.close();
        String appIds_shrink[] = new String[i];
        for(int j=0; j<i; ++j){
            appIds_shrink[j] = appIds[j];
        }
        return appIds_shrink;
    }

    public final String getIccid(){
        SQLiteDatabase sld = getWritableDatabase();

        Cursor c = sld.rawQuery("select ICCID from T_INFO", new String[]{});

        String iccid = new String();
        if(c.moveToFirst()){
            iccid = c.getString(c.getColumnIndex("ICCID"));
        }

        c.close();

        return iccid;
    }

    public final String getAppType(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select APP_TYPE from T_APP where APP_ID=?",new String[]{app_id});
        String appType = "";
        if(c.moveToFirst()){
            appType = c.getString(c.getColumnIndex("APP_TYPE"));
        }
        c.close();
        return appType;
    }

    public final String getVersion(){
        SQLiteDatabase db = getWritableDatabase();

        // T_INFO is read without a filter; only its first row is used.
        Cursor c = db.rawQuery("select VERSION from T_INFO", new String[]{});

        String version = new String();
        if(c.moveToFirst()){
            version = c.getString(c.getColumnIndex("VERSION"));
        }

        c.close();
        // Closes the shared connection that SQLiteOpenHelper hands out; the next
        // getWritableDatabase call opens it again.
        db.close();
        return version;
    }

    public final String getAppName(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select APP_NAME from T_APP where APP_ID=?",new String[]{app_id});
        String appName = "";
        if(c.moveToFirst()){
            appName = c.getString(c.getColumnIndex("APP_NAME"));
        }
        c.close();
        return appName;
    }

    public final String getSeriesNo(){
        SQLiteDatabase sld = getWritableDatabase();

        Cursor c = sld.rawQuery("select SERIES_NO from T_INFO", new String[]{});

        String seriesNo = "";
        if(c.moveToFirst()){
            seriesNo = c.getString(c.getColumnIndex("SERIES_NO"));
        }

        c.close();

        return seriesNo;
    }

    public final String getAppMode(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select APP_MODE from T_APP where APP_ID=?",new String[]{app_id});
        String appMode = "";
        if(c.moveToFirst()){
            appMode = c.getString(c.getColumnIndex("APP_MODE"));
        }
        c.close();
        return appMode;
    }

    public final int getPwdState(){
        SQLiteDatabase sld = getWritableDatabase();

        Cursor c = sld.rawQuery("select PWD_STATE from T_INFO", new String[]{});

        // Without a T_INFO row this returns 0, the same value onCreate stores by default.
        int pwd_state = 0;
        if(c.moveToFirst()){
            pwd_state = c.getInt(c.getColumnIndex("PWD_STATE"));
        }

        c.close();

        return pwd_state;
    }

    public final int getOtpLength(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select OTP_LENGTH from T_APP where APP_ID=?",new String[]{app_id});
        int otpLength = 0;
        if(c.moveToFirst()){
            otpLength = c.getInt(c.getColumnIndex("OTP_LENGTH"));
        }
        c.close();

        return otpLength;
    }

    public final int getOtpState(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select OTP_STATE from T_APP where APP_ID=?",new String[]{app_id});
        int otpState = 0;
        if(c.moveToFirst()){
            otpState = c.getInt(c.getColumnIndex("OTP_STATE"));
        }
        c.close();
        return otpState;
    }

    public final String getServUrl(){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select SERV_URL from T_INFO",new String[]{});
        String servUrl = new String();
        if(c.moveToFirst()){
            servUrl= c.getString(c.getColumnIndex("SERV_URL"));
        }
        c.close();

        return servUrl;
    }

    /**
     * SUB_TIME is read as a long, matching the long that updateSubTime writes; 0 means no row or a
     * stored zero.
     */
    public final long getSubTime(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select SUB_TIME from T_APP where APP_ID=?", new String[]{app_id});
        long subTime = 0;
        if(c.moveToFirst()){
            subTime = c.getLong(c.getColumnIndex("SUB_TIME"));
        }
        c.close();

        return subTime;
    }

    public final String getPwd() {
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select PWD from T_INFO", new String[]{});
        String pwd = new String();
        if (c.moveToFirst()) {
            pwd = c.getString(c.getColumnIndex("PWD"));
        }
        c.close();

        return pwd;
    }

    public final int getIsAutoGetTime() {
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select ISAUTO_GETTIME from T_INFO", new String[]{});
        int isAutoGetTime = 0;
        if (c.moveToFirst()) {
            isAutoGetTime = c.getInt(c.getColumnIndex("ISAUTO_GETTIME"));
        }
        c.close();

        return isAutoGetTime;
    }

    public final String getKeyType(String app_id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.rawQuery("select KEY_TYPE from T_APP where APP_ID=?", new String[]{app_id});

        String keyType = new String();
        if (c.moveToFirst()) {
            keyType = c.getString(c.getColumnIndex("KEY_TYPE"));
        }
        c.close();

        return keyType;
    }

    public final int getOtpType(String app_id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select OTP_TYPE from T_APP where APP_ID=?", new String[]{app_id});

        int otpType = 0;
        if (c.moveToFirst()) {
            otpType = c.getInt(c.getColumnIndex("OTP_TYPE"));
        }
        c.close();
        return otpType;
    }

    /**
     * Any value other than 1, including the 0 returned when T_INFO is empty, becomes 1, and 1
     * becomes 0; the update hits every T_INFO row.
     */
    public final void toggleAutoGetTime() {
        SQLiteDatabase db = getWritableDatabase();
        int isAutoGetTime = -1;
        if (getIsAutoGetTime() == 1) {
            isAutoGetTime = 0;
        } else {
            isAutoGetTime = 1;
        }
        db.execSQL("update T_INFO set ISAUTO_GETTIME=?", new Object[]{isAutoGetTime});
    }

    public final int getIsAutoGetVer() {
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = sld.rawQuery("select ISAUTO_GETVER from T_INFO", new String[]{});
        int isAutoGetVer = 0;
        if (c.moveToFirst()) {
            isAutoGetVer = c.getInt(c.getColumnIndex("ISAUTO_GETVER"));
        }
        c.close();

        return isAutoGetVer;
    }

    /**
     * True when at least one T_APP row has this APP_ID; insertRow does not check this, so
     * duplicate ids can be stored.
     */
    public final boolean existsApp(String app_id) {
        SQLiteDatabase sld = getWritableDatabase();

        Cursor c = sld.rawQuery("select * from T_APP where APP_ID=?", new String[]{app_id});

        boolean existsApp = c.moveToFirst();

        c.close();

        return existsApp;
    }

    public final String getSeed(String app_id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("select SEED from T_APP where APP_ID=?", new String[]{app_id});

        String seed = new String();
        if (c.moveToFirst()) {
            seed = c.getString(c.getColumnIndex("SEED"));
        }

        c.close();
        return seed;
    }

    public final void toggleAutoGetVer() {
        SQLiteDatabase sld = getWritableDatabase();

        int isAutoGetVer = -1;
        // The read goes through getIsAutoGetVer, which fetches the same helper-managed database
        // before the update runs.
        if (getIsAutoGetVer() == 1) {
            isAutoGetVer = 0;
        } else {
            isAutoGetVer = 1;
        }

        sld.execSQL("update T_INFO set ISAUTO_GETVER=?",new Object[]{isAutoGetVer});

        sld.close();
    }

    public final String getStopDate(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        // The IS NOT NULL filter means a row with a null STOP_DATE also yields the default "0".
        Cursor c = sld.rawQuery("select Stop_Date from T_APP where Stop_Date is not null and APP_ID=?",new String[]{app_id});
        String stopDate = "0";
        if(c.moveToFirst()){
            stopDate = c.getString(c.getColumnIndex("STOP_DATE"));
        }
        c.close();
        sld.close();
        return stopDate;
    }

    /**
     * Read and write are two separate statements with no transaction around them; the new count
     * changes the USED_TIMES ordering used by the id lists.
     */
    public final void incrementUsedTimes(String app_id) {
        SQLiteDatabase sld = getWritableDatabase();
        Cursor c = getWritableDatabase().rawQuery("select USED_TIMES from T_APP where APP_ID=?",new String[] {app_id});

        int usedTimes = 0;
        if (c.moveToFirst()) {
            usedTimes = c.getInt(c.getColumnIndex("USED_TIMES"));
        }
        c.close();
        sld.execSQL("update T_APP set USED_TIMES=? where APP_ID=?", new Object[]{usedTimes+1,app_id});
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet, or when onUpgrade calls it; IF NOT EXISTS
        // keeps a T_INFO table that survived an upgrade.
        database = db;
        database.execSQL("CREATE TABLE IF NOT EXISTS T_APP (APP_ID varchar(10) ,APP_NAME varchar(20),OTP_LENGTH integer,OTP_TYPE integer,OTP_STATE integer,PIC_URL varchar(100),KEY_TYPE varchar(5),KEY varchar(130),SEED_TYPE integer,SEED varchar(50),SUB_TIME integer,USED_TIMES integer,COUNTER integer(8),FEE_CODE varchar(40),APP_TYPE varchar(10),STOP_DATE varchar(10),APP_MODE varchar(3))");
        database.execSQL("CREATE TABLE IF NOT EXISTS T_INFO (PWD_STATE integer, PWD varchar(60) ,VERSION varchar(20) ,SERV_URL varchar(60),ICCID varchar(50),SERIES_NO varchar(15),ISAUTO_GETTIME integer,ISAUTO_GETVER integer)");

        // default T_INFO row, unless an upgrade kept the old one
        Object[] info = new Object[] { 0, "1234", "111111", "http://203.0.113.8","0c6c820a6826bbac33a231ba54d38c5d","",0,1 };
        String tableName = "T_INFO";
        // tableName is fixed to "T_INFO" just above, so the T_INFO branch below is the one taken.
        if (tableName.equals("T_APP"))
            database.execSQL("insert into T_APP (APP_ID,APP_NAME,OTP_LENGTH,OTP_TYPE,OTP_STATE,PIC_URL,KEY_TYPE,KEY,SEED_TYPE,SEED,SUB_TIME,USED_TIMES,COUNTER,FEE_CODE,APP_TYPE,STOP_DATE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
                new Object[] {info[0], info[1], info[2], info[3], info[4], info[5], info[6], info[7], info[8], info[9], info[10], info[11], info[12], info[13], info[14], info[15] });
        else if (tableName.equals("T_INFO") && DatabaseUtils.queryNumEntries(database, "T_INFO") == 0)
            database.execSQL("insert into T_INFO (PWD_STATE, PWD,VERSION,SERV_URL,ICCID,SERIES_NO,ISAUTO_GETTIME,ISAUTO_GETVER) values(?,?,?,?,?,?,?,?)", new Object[]{info[0],info[1],info[2],info[3],info[4],info[5],info[6],info[7]});
    }

    /**
     * Only T_APP is dropped, so every app row, with its key, seed and counter, is lost on a
     * version change while T_INFO keeps its data.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db,int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS T_APP");
        onCreate(db);
    }

    public final void setIccid(String iccid){
        SQLiteDatabase db = getWritableDatabase();

        // No WHERE clause, so all T_INFO rows get the new ICCID.
        db.execSQL("update T_INFO set ICCID=?", new Object[]{iccid});
    }

    public final void setPwd(String pwd) {
        SQLiteDatabase sld = getWritableDatabase();

        sld.execSQL("update T_INFO set PWD=?", new Object[]{pwd});
    }

    /**
     * Sets state 1 without touching STOP_DATE, so a date stored by suspendApp, lockApp or
     * revokeApp is kept.
     */
    public final void enableApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();

        sld.execSQL("update T_APP set OTP_STATE=? where APP_ID=?",new Object[]{1,app_id});
    }

    public final void suspendApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        // Calendar.MONTH is zero-based and not padded, so the stored text is the four-digit year
        // followed by one or two digits, with January as 0.
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR)+"";
        String month = cal.get(Calendar.MONTH)+"";
        String sysTime = year+month;
        // State 2 is the one getPendingAppIds selects.
        sld.execSQL("update T_APP set OTP_STATE=2,STOP_DATE=? where APP_ID=?",new Object[]{sysTime,app_id});
    }

    public final void lockApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR)+"";
        String month = cal.get(Calendar.MONTH)+"";
        String sysTime = year+month;
        // State 3 leaves the app in getActiveAppIds, since that query only excludes state 0.
        sld.execSQL("update T_APP set OTP_STATE=3,STOP_DATE=? where APP_ID=?",new Object[]{sysTime,app_id});
    }

    public final void revokeApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();

        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR)+"";
        String month = cal.get(Calendar.MONTH)+"";
        String sysTime = year+month;
        // State 4, with the same year-and-month stamp built as in suspendApp.
        sld.execSQL("update T_APP set OTP_STATE=4,STOP_DATE=? where APP_ID=?",new Object[]{sysTime,app_id});
    }

    public final void resetApp(String app_id) {
        SQLiteDatabase sld = getWritableDatabase();
        // State 0 removes the app from getActiveAppIds and getPendingAppIds but not from
        // getAllAppIds; SEED and STOP_DATE are left as stored.
        sld.execSQL("update T_APP set OTP_STATE=0 where APP_ID=?",new Object[]{app_id});
    }

    public final void setSeriesNo(String seriesNo){
        SQLiteDatabase db = getWritableDatabase();

        // No WHERE clause, so every T_INFO row is updated.
        db.execSQL("update T_INFO set SERIES_NO=?", new Object[]{seriesNo});
    }

    public final void setVersion(String version) {
        SQLiteDatabase sld = getWritableDatabase();

        sld.execSQL("update T_INFO set VERSION=?", new Object[]{version});

    }

    public final void deleteApp(String app_id){
        SQLiteDatabase sld = getWritableDatabase();
        // Removes every row with this APP_ID, duplicates included; T_INFO is not touched.
        sld.execSQL("delete from T_APP where APP_ID=?",new Object[]{app_id});
    }
}
