package com.welvitix.android.support.db;

import android.arch.persistence.room.f;
import android.arch.persistence.room.g;
import android.support.annotation.NonNull;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.support.db.dao.MessageDao;
import com.welvitix.android.support.db.dao.MessageImpressionDao;

/**
 * Room database named "tictac"; the two abstract DAO getters are implemented by AppDatabase_Impl.
 */
public abstract class AppDatabase extends g {

    private static AppDatabase instance = null;

    /**
     * Single shared instance built lazily under the class lock; every caller gets the same
     * database.
     */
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

    /**
     * The callback below only logs on database creation and on every open, after calling the base
     * behaviour.
     */
    private static AppDatabase buildDatabase() {
        return (AppDatabase) f.a(AppContextProvider.getContext(), AppDatabase.class, "tictac")
                .a(new g.b_2() {
                    @Override
                    public void a(@NonNull android.arch.persistence.a.b_2 db) {
                        super.a(db);
                        net.neevek.android.lib.easyfragment.d.a_2.b("onCreate");
                    }

                    @Override
                    public void b(@NonNull android.arch.persistence.a.b_2 db) {
                        super.b(db);
                        net.neevek.android.lib.easyfragment.d.a_2.b("onOpen");
                    }
                })
                .a();
    }

    public abstract MessageDao messageDao();
    public abstract MessageImpressionDao impressionDao();
}
