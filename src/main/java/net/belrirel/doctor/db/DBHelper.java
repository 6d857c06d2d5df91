/*
 * Manages the app's local SQLite file through Android's SQLiteOpenHelper. The constructor names
 * the file and schema version 1, and onCreate builds six tables when the database is first
 * created. Table names are protected constants, so subclasses and classes in this package can
 * query by the same names. copyDataBase is a separate static path that overwrites the database
 * file with a bundled asset of the same name, and getUser returns the user from SysCache rather
 * than from any table.
 */
package net.belrirel.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DBNAME="yyzj.db";
	protected static final String DISTRICT="sys_cascade_district";
	protected static final String HOSPITAL="pro_hospital";
	protected static final String SYSINFO="sysinfo";
	protected static final String USER = "user";
	protected static final String CHAT_HISTORY = "pro_chat_history";
	protected static final String ZJFW="zjfw";
	protected static final String FIRST_PAGE_COUNT="first_page_count";

	public DBHelper(Context context) {
		// Version 1 means onUpgrade is not called for databases created here. A change to a create
		// statement below therefore reaches only databases that do not exist yet, unless this
		// number is raised.
		super(context, DBNAME, null, 1);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+SYSINFO+" (id integer primary key,sys_web_root text,sys_root_path text,sys_chat_ip text ,sys_chat_port text,sys_pagesize text,sys_share_flag text,sys_must_update text," +
				"last_version text,service_phone text,doctor_phone text,msg_invite text," +
				"iphone_update_url text,iphone_comment_url text,update_log text, doctor_avatar text,doctor_nickname text,doctor_tag text,doctor_homepage_desc text," +
				"mother_topic_max text,doctor_topic_max text,android_update_url text)");
		
		// id_ is the integer primary key, so SQLite fills it as the row id. The separate id column
		// is plain text, and every other column, including numbers such as age, lat and lng, is
		// stored as text.
		db.execSQL("create table "+USER+" (" +
				       "id_ integer primary key," +
				        "id text," +
						"clienttype text," +
						"regendflag text ," +
						"mobile text," +
						"email text," +
						"linkmobile text," +
						"password text," +
						"accountpwd text," +
						"nickname text," +
						"age text," +
						"sectionname text," +
						"district_name text," +
						"avatar text," +
						"avatarbig text," +
						"accountfee text," +
						"viewcount text ," +
						"fanscount text," +
						"friendcount text," +
						"topiccount text," +
						"blogcount text," +
						"lng text," +
						"lat text," +
						"doctorsex text," +
						"doctorlevel text," +
						"doctorscore text," +
						"doctorhospital text," +
						"doctordept text," +
						"doctorskills text," +
						"selfskills text," +
						"doctormemo text," +
						"doctortime text," +
						"doctorday text," +
						"doctorflag text ," +
						"lastlogintime text," +
						"lastloginversion text," +
						"regdate text," +
						"token text," +
						"birthday text," +
						"servicecount text," +
						"replycount text," +
						"onlineflag text," +
						"distance text,"+
						"friendflag text"+
					")");
		
		// zjfw, the district and hospital tables and first_page_count declare no primary key or
		// unique column, so inserting the same row twice keeps both copies.
		db.execSQL("create table "+ZJFW+" (" +
				        "id text," +
						"avatar text, " +
						"clienttype text, " +
						"nickname text," +
						"doctorscore text," +
						"doctordept text," +
						"doctorlevel text," +
						"doctorhospital text," +
						"ownerid text)");
		
		db.execSQL("create table "+DISTRICT+" (id varchar,name varchar, charindex varchar, parentid varchar,leaf varchar,orderby varchar,level varchar,nodepath varchar)");
		db.execSQL("create table "+HOSPITAL+" (id varchar,name varchar, shortname varchar, charindex varchar,district_id varchar,orderby varchar)");
		// The four int flags start at 0 when an insert omits them, and id, as integer primary key,
		// is assigned automatically when left out.
		db.execSQL("create table "+CHAT_HISTORY+"(" +
				    "id integer primary key," +
				    "fromjid text, " +
					"tojid text, " +
					"stanza text ," +
					"regdatedatetime text," +
					"packdetail_id text, " +
					"xtompacktype text, " +
					"xtompackid text, " +
					"xtompackcount text, " +
					"xtompackseq text, " +
					"xtomavatar text, " +
					"xtomnickname text, " +
					"xtomchattype text, " +
					"xtomclienttype text," +
					"xtomgroupname text," +
					"xtomgroupimage text," +
					"endflag int default 0, " +
					"isread int default 0," +
					"islisten int default 0," +
					"issend int default 0," +
					"toavatar text," +
					"tonickname text "+
					",ownerid text"+
					") ");
		
		db.execSQL("create table "+FIRST_PAGE_COUNT+"(" +
			    "type text," +
			    "id text," +
			    "title text, " +
				"content text ," +
				"time datetime," +
				"count text, " +
				"clienttype text, " +
				"clientavator text, " +
				"clientid text, " +
				"clientmobile text, " +
				"clientnickname text ," +
				"ownerid text"+
				") ");

		
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	public User getUser(){
		 return SysCache.getUser();
	}
	
	
	
	/**
	 * Copies the asset named by DBNAME over the database file and returns true only if the whole
	 * copy finished. Any IOException is printed and false is returned.
	 */
	public static boolean copyDataBase(Context context) {
		boolean ret = false;
		String databaseFullName  = context.getDatabasePath(DBNAME).getPath();
		// The folder is found by cutting the file name out of the full path, so
		// .../databases/yyzj.db becomes .../databases/.
		String databaseFilePath = databaseFullName.replace(DBNAME, "");
		InputStream is;
		try {
			is = context.getAssets().open(DBNAME);
			File file = new File(databaseFilePath);
			if (!file.exists()) {
				// mkdir creates only the last folder level, so that folder's parent must already
				// exist.
				file.mkdir();
			}
			file = new File(databaseFullName);
			// createNewFile does nothing if the file already exists, and the FileOutputStream
			// opened next truncates it, so an existing database is replaced rather than appended
			// to.
			file.createNewFile();

			// 把数据库文件写入新文件
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count = 0;

			// Reads up to 1024 bytes per pass, and read returns -1 at end of stream, which ends
			// the loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
