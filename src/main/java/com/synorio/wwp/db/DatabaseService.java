/*
 * Wraps DBOpenHelper with one method per read, insert, update or delete on the app's tables, so
 * callers work with AD, AllNews, Weather, Setting, TokenBean and SinaToken objects instead of SQL.
 * Every method gets a handle from the shared helper, runs a statement or query, and maps cursor
 * columns by position onto the bean's setters. The find methods return null when no row matches.
 * The ad, news and scnews saves look the row up first and choose insert or update, while the
 * weather, setting and token saves always insert. ad, setting, token and sinatoken are read as
 * single-row stores: finds take the first row, and updates have no WHERE clause.
 */
package com.synorio.wwp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synorio.wwp.SinaToken;
import com.synorio.wwp.TokenBean;
import com.synorio.wwp.xml.Weather;

import java.util.ArrayList;

public class DatabaseService {

	/**
	 * One helper serves all methods. Its getWritableDatabase and getReadableDatabase calls hand
	 * back the same cached connection while it is open, and close() shuts that connection.
	 */
	private DBOpenHelper dbOpenHelper;

	public DatabaseService(Context context){
		this.dbOpenHelper=new DBOpenHelper(context); 
	}

	
	/**
	 * 删除表
	 */
	
	public void dropTable(String taleName){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// The table name is concatenated into the SQL because placeholders bind only values, not
		// identifiers. A name that doesn't exist is ignored because of IF EXISTS.
		String dropSql = "DROP TABLE IF EXISTS " + taleName;
		database.execSQL(dropSql);
	}
	/**
	 * 删除表中所有的数据，保留表结构
	 */
	public void deleteTable(String taleName){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// where 1=1 matches every row, so the table is emptied but its definition stays. A table
		// name that doesn't exist makes execSQL throw SQLException.
		String deleteSql = "delete  from "+ taleName+" where 1=1";
		database.execSQL(deleteSql);
	}
	/**
	 * 关闭数据库的链接
	 * @param DatabaseName
	 */
	public void closeDatabase(String DatabaseName){
		// Closes the connection that every method here reuses. The next call to any method reopens
		// it through the helper.
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		database.close();
	}
	
	public void createTableAD(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS ad (title TEXT, link TEXT,img TEXT)";
		database.execSQL(sql);
	}
	/**
	 * 创建新闻的表
	 */
	public void createTableNews(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS news (guid TEXT NOT NULL primary key , leibie TEXT, type varchar(10)," +
				"title TEXT,pubdate TEXT, image TEXT, imgdes TEXT,smallimg TEXT,content BLOB,shareurl TEXT ,desc TEXT)";
		database.execSQL(sql);
	}

	public void createTableSetting(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS setting (offline varchar(2), sinakey TEXT,sinasec TEXT,facebook TEXT,facebookexp TEXT)";
		database.execSQL(sql);
	}

	public void createSinaToken(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Unlike onCreate, this statement declares no primary key. Because IF NOT EXISTS skips a
		// table that already exists, the schema in use is whichever statement ran first; the same
		// holds for createTableToken.
		String sql = "CREATE TABLE IF NOT EXISTS sinatoken ( access_token TEXT,expires  TEXT )";
		database.execSQL(sql);
	}
	/**
	 * 创建token表
	 */
	public void createTableToken(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS token ( access_token TEXT,access_sec  TEXT )";
		database.execSQL(sql);
	}

	public void createTableWeath(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS weath (id primary key,date TEXT,centigrade TEXT,weaam TEXT,weapm TEXT)";
		database.execSQL(sql);
	}

	/**
	 * 创建收藏新闻的表，字段和news内容一样的，唯一区别是这个表只是用做收藏数据用，saveNewsInfo仍然是存储到news表中
	 */
	public void createTableScNews(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS scnews (guid TEXT NOT NULL primary key , leibie TEXT, type varchar(10)," +
				"title TEXT,pubdate TEXT, image TEXT, imgdes TEXT,smallimg TEXT,content BLOB,shareurl TEXT,desc TEXT )";
		database.execSQL(sql);
	}

	/**
	 * 保存广告信息
	 * @param ad
	 */
	public void saveADInfo(AD ad){
		// Keeps ad to one row. It inserts only when findADInfo finds the table empty; otherwise
		// updateADInfo overwrites the existing rows.
		if(this.findADInfo()==null){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			database.execSQL("insert into ad (title, link, img) values(?,?,?)",
					new Object[]{ad.getTitle(),ad.getLink(),ad.getImage()});
		}else{
			this.updateADInfo(ad);
		}
	}
	/***
	 * 保存天气信息
	 * @param wea
	 */
	public void saveWeathInfo(Weather wea){

			// Inserts without checking first. id is the primary key of weath, so saving the same
			// id twice throws SQLException; updateWeathInfo changes a stored day instead.
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			database.execSQL("insert into weath (id, date,centigrade,weaam,weapm) values(?,?,?,?,?)",
					new Object[]{wea.getId(),wea.getDate(),wea.getCentigrade(),wea.getWeatherAm(),wea.getWeatherPm()});

	}
	/**
	 * 保存新闻信息
	 * @param news
	 */
	public void saveNewsInfo(AllNews news){
		// Looks the guid up in news. If there is no row, it inserts; otherwise updateNewsInfo
		// overwrites every column except guid. Example: saving guid "a1" twice leaves one row
		// holding the second object's fields.
		if(this.findNewsInfo(news.getGuid())==null || 
		   !this.findNewsInfo(news.getGuid()).getGuid().equals(news.getGuid()) ){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			database.execSQL("insert into news (guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{news.getGuid(),news.getLeibie(),news.getType(),news.getTitle(),news.getPubdate(),
					news.getImage(),news.getImgdes(),news.getSmallimg(),news.getContent(),news.getShareurl(),news.getDesc()});
		}else{
			this.updateNewsInfo(news);
		}
	}
	/**
	 * 保存新闻信息到收藏表中
	 * @param news
	 */
	public void saveScNewsInfo(AllNews news){
		// Makes the same insert-or-update choice as saveNewsInfo, but against scnews. A story can
		// therefore exist in both tables, and each copy is updated separately.
		if(this.findScNewsInfo(news.getGuid())==null || 
		   !this.findScNewsInfo(news.getGuid()).getGuid().equals(news.getGuid()) ){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			database.execSQL("insert into scnews (guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{news.getGuid(),news.getLeibie(),news.getType(),news.getTitle(),news.getPubdate(),
					news.getImage(),news.getImgdes(),news.getSmallimg(),news.getContent(),news.getShareurl(),news.getDesc()});
		}else{
			this.updateScNewsInfo(news);
		}
	}
	
	/**
	 * 保存设置信息 
	 * @param setting
	 */
	public void saveSettingInfo(Setting setting){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			// Always inserts. findSettingInfo reads only the first row and updateSettingInfo
			// rewrites every row, so one insert followed by updates keeps a single setting row.
			database.execSQL("insert into setting (offline,sinakey,sinasec,facebook,facebookexp) values(?,?,?,?,?)",
					new Object[]{setting.getOffline(),setting.getSinakey(),setting.getSinasec(),setting.getFacebook(),setting.getFacebookexp()});
	}
	/**
	 * 保存token到数据库
	 * @param token
	 */
	public void saveTokenInfo(TokenBean token){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			// Always inserts. Under the onCreate schema access_token is the primary key, so
			// inserting the same token again throws SQLException, and findTokenInfo reads back
			// only the first row.
			database.execSQL("insert into token (access_token, access_sec) values(?,?)",
					new Object[]{token.getAccess_token(),token.getAccess_sec()});

	}
	/**
	 * 保存新浪token
	 * @param token
	 */
	public void saveSinaToken(SinaToken token){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Always inserts. findSinaToken returns only the first row, so later tokens are meant to
		// go through updateSinaToken.
		database.execSQL("insert into sinatoken (access_token, expires) values(?,?)",
				new Object[]{token.getToken(),token.getExpires_in()});


	}
	
	/**
	 * 更新广告信息
	 * @param ad
	 */
	public void updateADInfo(AD ad){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// There is no WHERE clause, so every row in ad takes these three values.
		database.execSQL("update ad set title=?, link=?, img=?",
			new Object[]{ad.getTitle(),ad.getLink(),ad.getImage()});
	}
	/**
	 * 更新新闻信息
	 * @param news
	 */
	public void updateNewsInfo(AllNews news){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// guid is bound last because the placeholders bind in order and where guid=? is the final
		// one.
		database.execSQL("update news set leibie=?,type=?,title=?,pubdate=?,image=?,imgdes=?,smallimg=?," +
				"content=?,shareurl=?,desc=? where guid=?",
			new Object[]{news.getLeibie(),news.getType(),news.getTitle(),news.getPubdate(),news.getImage(),news.getImgdes(),
					news.getSmallimg(),news.getContent(),news.getShareurl(),news.getDesc(),news.getGuid()});
	}
	/**
	 * 更新收藏表中的新闻信息
	 * @param news
	 */
	public void updateScNewsInfo(AllNews news){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		database.execSQL("update scnews set leibie=?,type=?,title=?,pubdate=?,image=?,imgdes=?,smallimg=?," +
				"content=?,shareurl=?,desc=? where guid=?",
			new Object[]{news.getLeibie(),news.getType(),news.getTitle(),news.getPubdate(),news.getImage(),news.getImgdes(),
					news.getSmallimg(),news.getContent(),news.getShareurl(),news.getDesc(),news.getGuid()});
	}
	/**
	 * 更新天气信息
	 * @param wea
	 */
	public void updateWeathInfo(Weather wea){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Rows are matched by id here, while findWeathInfo looks them up by date.
		database.execSQL("update weath set date=?,centigrade=?,weaam=?,weapm=?" +
				"where id = ?",
				new Object[]{wea.getDate(),wea.getCentigrade(),wea.getWeatherAm(),wea.getWeatherPm(),wea.getId()});
	}
	/**
	 * 更新设置信息
	 * @param setting
	 */
	public void updateSettingInfo(Setting setting){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// There is no WHERE clause, so every setting row is overwritten with these five values.
		database.execSQL("update setting set offline=?, sinakey=?, sinasec=?," +
				"facebook=?,facebookexp=?",
			new Object[]{setting.getOffline(),setting.getSinakey(),setting.getSinasec(),
				setting.getFacebook(),setting.getFacebookexp()});
	}
	public void updateSettingOffline(String setting){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Changes only the offline column, in every row, and leaves the stored keys as they are.
		database.execSQL("update setting set offline=? ",
				new Object[]{setting});
	}
	/**
	 * 更新token
	 * @param token
	 */
	public void updateTokenInfo(TokenBean token){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// There is no WHERE clause, so every row of token gets the new pair; updateSinaToken works
		// the same way on sinatoken.
		database.execSQL("update token set access_token=?, access_sec=?",
				new Object[]{token.getAccess_token(),token.getAccess_sec()});
	}
	/**
	 * 更新新浪token
	 * @param token
	 */
	public void updateSinaToken(SinaToken token){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		database.execSQL("update sinatoken set access_token=?, expires=?",
				new Object[]{token.getToken(),token.getExpires_in()});
	}

	/**
	 * 根据guid删除某条数据
	 * @param tableName
	 * @param id
	 */
	public void deleteItemData(String tableName,String id){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Only tables that have a guid column, news and scnews, work here; any other name makes
		// execSQL throw SQLException.
		database.execSQL("delete from "+tableName+" where guid=?",
				new Object[]{id});
	}
	
	/**
	 * 根据类别删除数据
	 * @param tableName
	 * @param leibie
	 */
	public void deleteScData(String tableName,String leibie){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Removes every row of one category. For example, passing scnews and a leibie clears all
		// favourites in that category.
		database.execSQL("delete from "+tableName+" where leibie=?",
				new Object[]{leibie});
	}
	
	
	/**
	 * 查找广告信息
	 */
	public AD findADInfo(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// SQLite table names are case-insensitive, so AD reads the ad table. Only the first row is
		// used.
		Cursor cursor = database.rawQuery("select title, link, img from AD ", null);
		AD ad=new AD();
		// On a fresh cursor, moveToNext moves to the first row and returns false when the result
		// is empty, which leads to the null return. The cursor is closed on both branches, and the
		// other find methods follow the same pattern.
		if(cursor.moveToNext()){
			
			ad.setTitle(cursor.getString(0));
			ad.setLink(cursor.getString(1));
			ad.setImage(cursor.getString(2));
			cursor.close();
		}else{
			ad=null;
			cursor.close();
		}
		return ad;
	}
	/**
	 * 根据guid查找新闻信息
	 */
	public AllNews findNewsInfo(String id){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// The column order in this select fixes the indexes 0 to 10 used below, so adding a column
		// means changing both the select and the indexes.
		Cursor cursor = database.rawQuery("select guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc from news where guid=?", new String[]{id});
		AllNews news=new AllNews();
		if(cursor.moveToNext()){
			news.setGuid(cursor.getString(0));
			news.setLeibie(cursor.getString(1));
			news.setType(cursor.getString(2));
			news.setTitle(cursor.getString(3));
			news.setPubdate(cursor.getString(4));
			news.setImage(cursor.getString(5));
			news.setImgdes(cursor.getString(6));
			news.setSmallimg(cursor.getString(7));	
			news.setContent(cursor.getString(8));
			news.setShareurl(cursor.getString(9));
			news.setDesc(cursor.getString(10));
			
			cursor.close();
		}else{
			news=null;
			cursor.close();
		}
		return news;
	}
	/**
	 * 根据guid查找收藏表的新闻信息
	 */
	public AllNews findScNewsInfo(String id){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc from scnews where guid=?", new String[]{id});
		AllNews news=new AllNews();
		if(cursor.moveToNext()){
			news.setGuid(cursor.getString(0));
			news.setLeibie(cursor.getString(1));
			news.setType(cursor.getString(2));
			news.setTitle(cursor.getString(3));
			news.setPubdate(cursor.getString(4));
			news.setImage(cursor.getString(5));
			news.setImgdes(cursor.getString(6));
			news.setSmallimg(cursor.getString(7));	
			news.setContent(cursor.getString(8));
			news.setShareurl(cursor.getString(9));
			news.setDesc(cursor.getString(10));
			
			cursor.close();
		}else{
			news=null;
			cursor.close();
		}
		return news;
	}
	/**
	 * 根据日期查找天气信息
	 */
	public Weather findWeathInfo(String date){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		// Only the first row with this date is returned.
		Cursor cursor = database.rawQuery("select  id,centigrade,date,weaam,weapm from weath where date=?", new String[]{date});
		Weather wea=new Weather();
		if(cursor.moveToNext()){
			// id comes back as text and is parsed, so a null or non-numeric id throws
			// NumberFormatException.
			wea.setId(Integer.parseInt(cursor.getString(0)));
			wea.setCentigrade(cursor.getString(1));
			wea.setDate(cursor.getString(2));
			wea.setWeatherAm(cursor.getString(3));
			wea.setWeatherPm(cursor.getString(4));
			
			cursor.close();
		}else{
			wea=null;
			cursor.close();
		}
		return wea;
	}
	/**
	 * 查找设置信息
	 */
	public Setting findSettingInfo(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select offline,sinakey,sinasec,facebook,facebookexp from setting ", null);
		Setting setting=new Setting();
		if(cursor.moveToNext()){
			setting.setOffline(cursor.getString(0));
			setting.setSinakey(cursor.getString(1));
			setting.setSinasec(cursor.getString(2));	
			setting.setFacebook(cursor.getString(3));
			// facebookexp is a TEXT column read with getLong, so SQLite converts the text: numeric
			// text gives its number and other text gives 0.
			setting.setFacebookexp(cursor.getLong(4));
			cursor.close();
		}else{
			setting=null;
			cursor.close();
		}
		return setting;
	}
	/**
	 * 查找token
	 */
	public TokenBean findTokenInfo(){
		SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select access_token, access_sec  from token ", null);
		TokenBean tokenbean = new TokenBean();
		if(cursor.moveToNext()){
			tokenbean.setAccess_sec(cursor.getString(1));
			tokenbean.setAccess_token(cursor.getString(0));
			cursor.close();
		}else{
			tokenbean = null;
			cursor.close();
		}
		return tokenbean;

	}
	/**
	 * 查找新浪信息
	 */
		public SinaToken findSinaToken(){
			SQLiteDatabase database= this.dbOpenHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select access_token, expires  from sinatoken ", null);
			SinaToken sinatoken = new SinaToken();
			if(cursor.moveToNext()){
				sinatoken.setToken(cursor.getString(0));
				sinatoken.setExpires_in(cursor.getString(1));
				cursor.close();
			}else{
				sinatoken = null;
				cursor.close();
			}
			return sinatoken;

		}
	/**
	 * 获取数据库表中数据(行)的数量
	 */
	public long getDataCount(String tableName){
                SQLiteDatabase database= this.dbOpenHelper.getReadableDatabase();
                // count(*) always returns exactly one row, even for an empty table where the value
                // is 0, so moveToFirst needs no check. Example: a news table with 12 rows returns
                // 12.
                Cursor cursor=database.rawQuery("select count(*) from "+tableName, null);
                cursor.moveToFirst();
                long line=cursor.getLong(0);
                cursor.close();
                return line;
        }
	/**
	 * 获取某类别所有的news
	 */
	public ArrayList<AllNews> getNews(String leibie){
		SQLiteDatabase database= this.dbOpenHelper.getReadableDatabase();
		// String.valueOf turns a null leibie into the text "null". With no ORDER BY, rows come
		// back in SQLite's scan order, and a category with no rows gives an empty list rather than
		// null.
		Cursor cursor = database.rawQuery("select guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc from news where leibie =? ", new String[]{String.valueOf(leibie)});
		ArrayList<AllNews> al=new ArrayList<AllNews>();
		while(cursor.moveToNext()){
			AllNews news=new AllNews();
			news.setGuid(cursor.getString(0));
			news.setLeibie(cursor.getString(1));
			news.setType(cursor.getString(2));
			news.setTitle(cursor.getString(3));
			news.setPubdate(cursor.getString(4));
			news.setImage(cursor.getString(5));
			news.setImgdes(cursor.getString(6));
			news.setSmallimg(cursor.getString(7));	
			news.setContent(cursor.getString(8));
			news.setShareurl(cursor.getString(9));
			news.setDesc(cursor.getString(10));
			al.add(news);
		}
		cursor.close();
		return al;
	}
	/**
	 * 获取收藏表中某类别所有的news
	 */
	public ArrayList<AllNews> getAllScNews(String leibie){
		SQLiteDatabase database= this.dbOpenHelper.getReadableDatabase();
		// Uses the same column mapping as getNews, but reads from scnews.
		Cursor cursor = database.rawQuery("select guid,leibie,type,title,pubdate,image,imgdes,smallimg,content,shareurl,desc from scnews where leibie =? ", new String[]{String.valueOf(leibie)});
		ArrayList<AllNews> al=new ArrayList<AllNews>();
		while(cursor.moveToNext()){
			AllNews news=new AllNews();
			news.setGuid(cursor.getString(0));
			news.setLeibie(cursor.getString(1));
			news.setType(cursor.getString(2));
			news.setTitle(cursor.getString(3));
			news.setPubdate(cursor.getString(4));
			news.setImage(cursor.getString(5));
			news.setImgdes(cursor.getString(6));
			news.setSmallimg(cursor.getString(7));	
			news.setContent(cursor.getString(8));
			news.setShareurl(cursor.getString(9));
			news.setDesc(cursor.getString(10));
			al.add(news);
		}
		cursor.close();
		return al;
	}
	/**
	 * 关闭所有的数据库链接
	 */
	public void close(){
		// Closes the helper's connection; the next method call reopens it.
		this.dbOpenHelper.close();
	}

}
