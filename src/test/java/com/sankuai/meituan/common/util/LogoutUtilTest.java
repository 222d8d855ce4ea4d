/*
 * Builds a device state with two stored users, one favourite file under the app's files directory
 * and a logout that counts its calls. It then runs LogoutUtil.logout4 once and checks all three
 * effects. ContextSingleton is set to the Robolectric application before the DAO session singleton
 * is touched.
 */
package com.sankuai.meituan.common.util;

import android.app.Application;
import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.singleton.DaoSessionSingleton;
import com.meituan.android.singleton.LazySingletonProvider;
import com.meituan.android.singleton.LogoutSingleton;
import com.sankuai.meituan.model.dao.User;
import com.sankuai.meituan.model.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * logout4 empties the stored users of "meituan.db", drops the favourites kept on the device and
 * hands on to the registered logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutUtilTest {

    @Test
    public void logout4ClearsUsersAndFavouritesThenLogsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(context);
        UserDao userDao = DaoSessionSingleton.getDaoSession().getUserDao();
        userDao.insert(new User());
        userDao.insert(new User());
        assertEquals(2, userDao.count());
        // Favourites live in a favorite directory under getFilesDir; the check afterwards is that
        // the whole directory is gone, not just 1_poi.
        File favourites = new File(context.getFilesDir(), "favorite");
        favourites.mkdirs();
        new File(favourites, "1_poi").createNewFile();
        final AtomicInteger logouts = new AtomicInteger();
        LogoutSingleton.setLogoutProvider(new LazySingletonProvider<ILogout>() {
            @Override
            protected ILogout createInstance() {
                // ILogout is supplied as a method reference, so each call to it bumps the counter;
                // the final value of 1 means logout4 invoked it exactly once.
                return logouts::incrementAndGet;
            }
        });

        LogoutUtil.logout4(context);

        assertEquals(0, userDao.count());
        assertFalse(favourites.exists());
        assertEquals(1, logouts.get());
    }
}
