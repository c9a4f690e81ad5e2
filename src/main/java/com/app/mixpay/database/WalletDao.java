/*
 * Stores and reads wallet rows in table_address, coin entries in table_coin and push messages in
 * table_message, all through one writable SQLite handle opened in the constructor. Every read
 * takes columns by position, so bean fields follow the schema's column order rather than column
 * names. List readers move the cursor from moveToFirst until isAfterLast and copy each row into a
 * WalletBean, PropertyBean or XGNotification. Single-row readers take only the first row. Writers
 * run one statement each through execSQL. Rows with COIN_TYPE 'TVT' or INSERT_TYPE 4 are kept
 * apart: asset summaries and per-coin lists skip them, and separate methods fetch them.
 */
package com.app.mixpay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.beans.WalletBean;
import com.app.mixpay.beans.XGNotification;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WalletDao {
    /**
     * Opened once in the constructor and shared by every method, so instances do not have to
     * reopen the database between calls.
     */
    private SQLiteDatabase db;

    public WalletDao(Context context) {
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        db = dbhelper.getWritableDatabase();
    }

    /**
     * 插入钱包地址
     */
    public void insertWallet(WalletBean walletBean) {
        if (walletBean == null)
            return;
        // The order of these values must match the column list in the insert below, one for each
        // of the twelve placeholders. The id column is not listed, so the table supplies it.
        Object[] bindArgs = {walletBean.getCoin_type(), walletBean.getAddress(), walletBean.getName(), walletBean.getPrivateKey(),
                walletBean.getKeystore(), walletBean.getMnemonic(), walletBean.getInsert_type(), walletBean.getIsBind(), walletBean.getPhone(), walletBean.getIsListen(),
                walletBean.getBalance(), walletBean.getPrice()};
        db.execSQL("insert into table_address(COIN_TYPE,ADDRESS,NAME,PRIVATEKEY,KEYSTORE,MNEMONIC,INSERT_TYPE,IS_BIND,PHONE,IS_LISTEN,BALANCE,PRICE)" +
                "values (?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
    }


    /**
     * Groups wallets by coin, leaving out TVT and INSERT_TYPE 4 rows. Amount is the sum of
     * BALANCE, and count is the number of rows in the group. PRICE and NAME are bare columns, so
     * SQLite takes them from one row of the group. Example: two BTC rows with balances 0.5 and 1.5
     * give amount 2 and count 2.
     */
    public List<PropertyBean> getAssetSummaries() {
        List<PropertyBean> propertyBeans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select  COIN_TYPE,sum(BALANCE),PRICE,NAME,COUNT(COIN_TYPE) from table_address  where COIN_TYPE <>'TVT' and INSERT_TYPE <>4 group by COIN_TYPE", null);
        if (cursor == null)
            return propertyBeans;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            PropertyBean propertyBean = new PropertyBean();
            propertyBean.setNickName(cursor.getString(0));
            // new BigDecimal(double) keeps the exact binary value of the double, so a sum such as
            // 0.1 becomes a long decimal expansion rather than "0.1".
            propertyBean.setAmount(new BigDecimal(cursor.getDouble(1)));
            propertyBean.setPrice(cursor.getDouble(2) + "");
            propertyBean.setFillName(cursor.getString(3));
            propertyBean.setCount(cursor.getInt(4));
            propertyBeans.add(propertyBean);
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return propertyBeans;
    }


    /**
     * Reads table_coin by position: 1 NICKNAME, 2 FULLNAME, 3 PRICE, 4 AMOUNT, 5 EXCHANGE. Index 0
     * is skipped.
     */
    public List<PropertyBean> getCoins() {
        List<PropertyBean> propertyBeans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from table_coin", null);
        if (cursor == null)
            return propertyBeans;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PropertyBean propertyBean = new PropertyBean();
            propertyBean.setNickName(cursor.getString(1));
            propertyBean.setFillName(cursor.getString(2));
            // The stored price is multiplied by the exchange column before it is turned into text.
            // Example: price 2 and exchange 7 give "14.0". A coin added through insertCoin has
            // both set to 0, so its price is "0.0".
            propertyBean.setPrice(cursor.getDouble(3) * cursor.getDouble(5) + "");
            // AMOUNT is read as a string and parsed, so the stored text must be a number
            // BigDecimal accepts, or this throws.
            propertyBean.setAmount(new BigDecimal(cursor.getString(4)));
            propertyBeans.add(propertyBean);
            cursor.moveToNext();
        }
        cursor.close();
        return propertyBeans;
    }

    /**
     * 获取所有余额不为空的钱包
     */
    public List<WalletBean> getWalletsWithBalance() {
        List<WalletBean> wallets = new ArrayList<>();
        // Rows are fetched without a filter, and the BALANCE check is done in Java below.
        Cursor cursor = db.rawQuery("select * from table_address", null);
        if (cursor == null)
            return wallets;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            WalletBean ob = new WalletBean();
            // Positions 0 to 12 follow the insert order in insertWallet, with id first. The same
            // mapping is repeated in every WalletBean reader below.
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            // A row whose BALANCE is NULL is skipped entirely. Price is read only for the rows
            // that are kept.
            if (!cursor.isNull(11)) {
                ob.setBalance(cursor.getDouble(11));
                ob.setPrice(cursor.getDouble(12));
                wallets.add(ob);
            }
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return wallets;
    }


    /**
     * Unlike getAssetSummaries, this keeps INSERT_TYPE 4 rows, excluding only TVT.
     */
    public List<WalletBean> getNonTvtWallets() {
        List<WalletBean> wallets = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from table_address where COIN_TYPE <>'TVT'", null);
        if (cursor == null)
            return wallets;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//结果集遍历
            WalletBean ob = new WalletBean();
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            ob.setBalance(cursor.getDouble(11));
            ob.setPrice(cursor.getDouble(12));
            wallets.add(ob);
            cursor.moveToNext();//光标下移动
        }
        cursor.close();
        return wallets;
    }


    /**
     * Overwrites the key on every TVT row. String.valueOf turns a null argument into the text
     * "null", and that text is what gets stored.
     */
    public void updateTvtPrivateKey(String privateKey) {
        String sql = "update table_address SET PRIVATEKEY=? where COIN_TYPE='TVT'";
        db.execSQL(sql, new Object[]{String.valueOf(privateKey)});
    }

    /**
     * Only rows with INSERT_TYPE 0 are considered.
     */
    public String getBtcAddress() {
        Cursor cursor = db.rawQuery("select * from table_address where COIN_TYPE='BTC' AND INSERT_TYPE=0", null);
        if (cursor == null)
            return "";
        cursor.moveToFirst();
        String btcAddress = "";
        // Each pass overwrites btcAddress, so with several matches the last row in result order
        // wins. With no match, the initial empty value is returned.
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            btcAddress = cursor.getString(2);
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return btcAddress;
    }

    /**
     * Ordered by coin type, so wallets of the same coin sit next to each other in the list.
     */
    public List<WalletBean> getImportedWallets() {
        List<WalletBean> wallets = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from table_address where INSERT_TYPE= 4 order by COIN_TYPE", null);
        if (cursor == null)
            return wallets;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            WalletBean ob = new WalletBean();
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            ob.setBalance(cursor.getDouble(11));
            ob.setPrice(cursor.getDouble(12));
            wallets.add(ob);
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return wallets;
    }

    /**
     * COUNT returns exactly one row, so the loop runs once and total ends up as that count.
     */
    public int countImportedWallets() {
        Cursor cursor = db.rawQuery("select COUNT(id) from table_address where INSERT_TYPE= 4 ", null);
        if (cursor == null)
            return 0;
        cursor.moveToFirst();
        int total = 0;
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            total = cursor.getInt(0);
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return total;
    }

    /**
     * When several TVT rows exist, only the first one returned is used.
     */
    public WalletBean getTvtWallet() {
        Cursor cursor = db.rawQuery("select * from table_address where COIN_TYPE='TVT'", null);
        if (cursor == null)
            return null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            WalletBean ob = new WalletBean();
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            ob.setBalance(cursor.getDouble(11));
            ob.setPrice(cursor.getDouble(12));
            cursor.close();
            return ob;
        }
        return null;
    }

    /**
     * Only unread rows are touched, after which countUnreadMessages gives 0.
     */
    public void markAllMessagesRead() {
        db.execSQL("update  table_message SET  IS_READ=1 where IS_READ=0");
    }

    public List<XGNotification> getNotifications() {
        List<XGNotification> xgNotifications = new ArrayList<>();
        // Descending id puts the most recently inserted message first.
        Cursor cursor = db.rawQuery("select * from  table_message order by id DESC", null);
        if (cursor == null)
            return xgNotifications;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//结果集没有到达末尾,循环输出
            XGNotification ob = new XGNotification();
            ob.setId(cursor.getInt(0));
            // Positions follow insertNotification: 1 MSG_ID, 2 TITLE, 3 CONTENT, 4 ACTIVITY, 5
            // MSG_TYPE, 6 TIME, 7 IS_READ.
            ob.setMsg_id(cursor.getLong(1));
            ob.setTitle(cursor.getString(2));
            ob.setContent(cursor.getString(3));
            ob.setActivity(cursor.getString(4));
            ob.setNotificationActionType(cursor.getInt(5));
            ob.setUpdate_time(cursor.getString(6));
            ob.setIs_read(cursor.getInt(7));
            xgNotifications.add(ob);
            cursor.moveToNext();//光标下移动，判断刚才光标下移后的位置是否到最后，每移动一次输出一条当前数据
        }
        cursor.close();
        return xgNotifications;
    }

    public void updateBalance(String address, double balance, String coinType) {
        // The balance is written into the SQL as Java's double text. Example: 1.5 gives
        // "BALANCE=1.5", and 1e-7 gives "1.0E-7", which SQLite also reads as a number. Only the
        // row matching both the address and the coin changes.
        String sql = "update table_address SET BALANCE=" + balance + " where ADDRESS=? AND COIN_TYPE=?";
        db.execSQL(sql, new Object[]{String.valueOf(address), String.valueOf(coinType)});
    }

    public void updatePrice(String coinType, double price) {
        // Sets the price on every wallet of that coin type at once, which is why getAssetSummaries
        // can take PRICE from any row of a group.
        String sql = "update table_address SET PRICE=" + price + " where COIN_TYPE=?";
        db.execSQL(sql, new Object[]{String.valueOf(coinType)});
    }

    public void updatePhoneAndAddress(int id, String phone, String address) {
        // Saving a phone number also marks the wallet as bound (IS_BIND=1) and replaces its
        // address, all in one statement.
        String sql = "update table_address set PHONE=?,IS_BIND=1,ADDRESS=? where id=" + id;
        db.execSQL(sql, new Object[]{String.valueOf(phone), String.valueOf(address)});
    }


    public void deleteWalletById(int id) {
        String sql = "delete from table_address where id=" + id;
        db.execSQL(sql);
    }

    public void deleteWalletByAddress(String address, String coinType) {
        String sql = "delete from table_address where ADDRESS=? AND COIN_TYPE=?";
        db.execSQL(sql, new Object[]{String.valueOf(address), String.valueOf(coinType)});
    }

    public void insertCoin(String nickname, String fullname) {
        db.execSQL("insert into table_coin (NICKNAME,FULLNAME,PRICE,AMOUNT,EXCHANGE) values (?,?,0,0,0)", new Object[]{nickname, fullname});
    }

    /**
     * Removes every wallet of the coin. The coin's own table_coin entry is removed separately by
     * deleteCoin.
     */
    public void deleteWalletsByCoinType(String coinType) {
        String sql = "delete from table_address where COIN_TYPE=?";
        db.execSQL(sql, new Object[]{String.valueOf(coinType)});
    }

    /**
     * Matches on NICKNAME, the column that getCoins exposes as nickName.
     */
    public void deleteCoin(String ticker) {
        String sql = "delete from table_coin where NICKNAME=?";
        db.execSQL(sql, new Object[]{String.valueOf(ticker)});
    }

    public boolean hasWallet(String address, String coinType) {
        String sql = "select * from table_address where ADDRESS=? and COIN_TYPE=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(address), String.valueOf(coinType)});
        // From the before-first position, moveToNext lands on the first row, so any match at all
        // gives true.
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            return false;
        }
    }

    public void insertNotification(@NonNull XGNotification xgNotification) {
        if (xgNotification == null)
            return;
        // The action type goes into the MSG_TYPE column, and getNotifications reads it back from
        // position 5 into the same field.
        Object[] bindArgs = {xgNotification.getMsg_id(), xgNotification.getTitle(), xgNotification.getContent(), xgNotification.getActivity(),
                xgNotification.getNotificationActionType(), xgNotification.getUpdate_time(), xgNotification.getIs_read()};
        db.execSQL("insert into table_message(MSG_ID,TITLE,CONTENT,ACTIVITY,MSG_TYPE,TIME,IS_READ) values (?,?,?,?,?,?,?)", bindArgs);
    }

    public void markWalletListened(int id) {
        String sql = "update table_address set IS_LISTEN=1 where id=" + id;
        db.execSQL(sql);
    }

    public int countUnreadMessages() {
        // count(*) always yields one row, so moveToFirst succeeds even when no messages exist. The
        // long is narrowed to int.
        Cursor cursor = db.rawQuery("select count(*) from table_message where IS_READ=0", null);
        if (cursor == null)
            return 0;
        cursor.moveToFirst();
        int number = (int) cursor.getLong(0);
        cursor.close();
        return number;
    }

    public void updateWalletKeys(WalletBean walletBean) {
        // The id is concatenated into the SQL. A null id produces "id=null", which matches no row,
        // so nothing is updated.
        Integer walletId = walletBean.getId();
        String sql = "update table_address set PRIVATEKEY=?,KEYSTORE=?,MNEMONIC=? where id=" + walletId;
        // Each value goes through String.valueOf, so null fields are stored as the text "null"
        // rather than as SQL NULL.
        db.execSQL(sql, new Object[]{String.valueOf(walletBean.getPrivateKey()), String.valueOf(walletBean.getKeystore()), String.valueOf(walletBean.getMnemonic())});
    }


    public WalletBean getWalletByAddress(String address) {
        // Matches on address alone, so when the same address exists under several coin types,
        // whichever row comes first is returned.
        String sql = "select * from table_address where ADDRESS=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(address)});
        if (cursor == null)
            return null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            WalletBean ob = new WalletBean();
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            ob.setBalance(cursor.getDouble(11));
            ob.setPrice(cursor.getDouble(12));
            cursor.close();
            return ob;
        }
        return null;
    }

    public List<WalletBean> getWalletsByCoinType(String coinType) {
        List<WalletBean> wallets = new ArrayList<>();
        // Imported wallets (INSERT_TYPE 4) are left out. The rest are sorted by ascending
        // INSERT_TYPE.
        String sql = "select * from table_address where COIN_TYPE=? and INSERT_TYPE <> 4 order by INSERT_TYPE";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(coinType)});
        if (cursor == null)
            return wallets;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WalletBean ob = new WalletBean();
            ob.setId(cursor.getInt(0));
            ob.setCoin_type(cursor.getString(1));
            ob.setAddress(cursor.getString(2));
            ob.setName(cursor.getString(3));
            ob.setPrivateKey(cursor.getString(4));
            ob.setKeystore(cursor.getString(5));
            ob.setMnemonic(cursor.getString(6));
            ob.setInsert_type(cursor.getInt(7));
            ob.setIsBind(cursor.getInt(8));
            ob.setPhone(cursor.getString(9));
            ob.setIsListen(cursor.getInt(10));
            ob.setBalance(cursor.getDouble(11));
            ob.setPrice(cursor.getDouble(12));
            wallets.add(ob);
            cursor.moveToNext();
        }
        cursor.close();
        return wallets;
    }

    public WalletBean getMainWalletByCoinType(String coinType) {
        WalletBean  walletBean = null;
        // Looks for the INSERT_TYPE 0 row of the coin. Only the first match is used, and null is
        // returned when none exists.
        String sql = "select * from table_address where COIN_TYPE=? AND INSERT_TYPE=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(coinType)});
        if (cursor == null)
            return walletBean;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            walletBean = new WalletBean();
            walletBean.setId(cursor.getInt(0));
            walletBean.setCoin_type(cursor.getString(1));
            walletBean.setAddress(cursor.getString(2));
            walletBean.setName(cursor.getString(3));
            walletBean.setPrivateKey(cursor.getString(4));
            walletBean.setKeystore(cursor.getString(5));
            walletBean.setMnemonic(cursor.getString(6));
            walletBean.setInsert_type(cursor.getInt(7));
            walletBean.setIsBind(cursor.getInt(8));
            walletBean.setPhone(cursor.getString(9));
            walletBean.setIsListen(cursor.getInt(10));
            walletBean.setBalance(cursor.getDouble(11));
            walletBean.setPrice(cursor.getDouble(12));
        }
        cursor.close();
        return walletBean;
    }

}
