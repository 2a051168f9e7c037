/*
 * Declares the app's Room database with its message and impression DAOs. It keeps one shared
 * instance for the process, built on the first getInstance call against the file named "tictac"
 * under the application context.
 */
package com.welvitix.android.support.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.NonNull;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.support.db.dao.MessageDao;
import com.welvitix.android.support.db.dao.MessageImpressionDao;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance = null;

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase();
                }
            }
        }
        return instance;
    }

    private static AppDatabase buildDatabase() {
        // The callback only logs: Room calls onCreate when the file is first created and onOpen
        // each time the database is opened.
        return Room.databaseBuilder(AppContextProvider.getContext(), AppDatabase.class, "tictac")
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onCreate");
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onOpen");
                    }
                })
                .build();
    }

    /**
     * Room finds the subclass AppDatabase_Impl, which supplies these accessors.
     */
    public abstract MessageDao messageDao();
    public abstract MessageImpressionDao impressionDao();
}
