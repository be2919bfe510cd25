package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.WisdomDetailActivity;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WisdomTest {

    @Before
    public void fresh() {
        Screens.restart();
    }

    /** Logs in as the app does and lands on MainActivity, whose service tab shows the 锦囊 list. */
    static MainActivity main() {
        final LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        });
        final MainActivity main = Screens.follow(login, MainActivity.class);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                RecyclerView rv = list(main);
                System.out.println("rv " + rv.getChildCount() + " " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " " + rv.getWidth() + "x" + rv.getHeight() + " " + ((TextView) main.findViewById(R.id.wisdom_onsale)).getText());
                return rv.getChildCount() > 2;
            }
        });
        return main;
    }

    static RecyclerView list(MainActivity main) {
        return ((PullLoadMoreRecyclerView) main.findViewById(R.id.wisdom_rv)).getRecyclerView();
    }

    @Test
    public void listShowsOwnPackagesWithCounts() {
        MainActivity main = main();
        System.out.println(Screens.texts(main.getWindow().getDecorView()));
        assertEquals("1", ((TextView) main.findViewById(R.id.wisdom_onsale)).getText().toString());
    }
}
