/*
 * Caches a list of essays in SharedPreferences as a Base64 string of its Java-serialized form,
 * with one entry per child. The key joins a fixed prefix with the current account's child id, so
 * save, read and clear all act on whichever child is current when they run. Reading an empty or
 * unreadable entry yields an empty list instead of an error.
 */
package com.lorvalio.ui.maininterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.bean.EssayBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class EssayListSharepreference {

    /**
     * Serializes the whole list with ObjectOutputStream and Base64-encodes the bytes; the list and
     * each of its elements must be Serializable, or writeObject throws an IOException.
     */
    public static String ListToString(List list) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(list);
        String essayListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return essayListString;
    }

    /**
     * Reverses ListToString by Base64-decoding and then calling readObject; the cast to List is
     * unchecked, so element types are checked only when callers use the elements.
     */
    public static List StringToList(String listString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        byte[] mobileBytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        List list = (List) objectInputStream.readObject();
        objectInputStream.close();
        return list;
    }

    public static void saveEssaySharedPreference(Context context, List<EssayBean> essayBeanList) {
        // Preferences file essay_list, private to the app.
        SharedPreferences sharedPreferences = context.getSharedPreferences("essay_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            String essaySharedPreferenceList = ListToString(essayBeanList);
            // The key is essay_list_string followed by the child id, so each child keeps its own
            // cached list.
            editor.putString("essay_list_string" + LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id(), essaySharedPreferenceList);
            // commit writes before returning, which blocks the caller until the write ends.
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<EssayBean> getEssaySharedPreference(Context context) {

        List<EssayBean> essayBeanList = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("essay_list", Context.MODE_PRIVATE);
        // A missing key gives an empty string, which decodes to no bytes; ObjectInputStream then
        // fails on the missing stream header, and the IOException branch returns the empty list.
        String essayListStr = sharedPreferences.getString("essay_list_string" + LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id(), "");
        try {
            essayBeanList = StringToList(essayListStr);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The new empty list is returned whenever any of the three exceptions occurred.
        return essayBeanList;

    }

    public static void clearEssayBeanCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("essay_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing stores an empty string instead of removing the key; the reader treats both the
        // same way and returns an empty list.
        editor.putString("essay_list_string" + LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id(), "");
        editor.commit();
    }


}
