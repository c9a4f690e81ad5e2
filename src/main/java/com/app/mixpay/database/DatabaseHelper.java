/*
 * Creates the app's SQLite database through SQLiteOpenHelper, which calls onCreate only when the
 * database file does not exist yet. onCreate then builds the address, coin and message tables in
 * one pass.
 */
package com.app.mixpay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The wallet database. WalletDao reads rows by column index, so the column order of each table
 * must stay as created here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mixpay.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the stored version. Any
     * schema change must therefore go there, because onCreate never runs again for an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table starts with an autoincrement id as column 0, so the named columns begin at
        // index 1 for readers that go by index.
        db.execSQL("create table table_address(id integer primary key autoincrement, COIN_TYPE text, ADDRESS text, NAME text,"
                + " PRIVATEKEY text, KEYSTORE text, MNEMONIC text, INSERT_TYPE integer, IS_BIND integer, PHONE text,"
                + " IS_LISTEN integer, BALANCE real, PRICE real)");
        db.execSQL("create table table_coin(id integer primary key autoincrement, NICKNAME text, FULLNAME text, PRICE real,"
                + " AMOUNT text, EXCHANGE real)");
        db.execSQL("create table table_message(id integer primary key autoincrement, MSG_ID integer, TITLE text, CONTENT text,"
                + " ACTIVITY text, MSG_TYPE integer, TIME text, IS_READ integer)");
    }

    /**
     * Empty, so an existing database keeps its version-1 tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
