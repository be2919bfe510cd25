package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewpointTest {

    @Before
    public void setUp() {
        Screens.restart();
    }

    @Test
    public void probe() {
        MainActivity main = main();
        Screens.click(main, R.id.service_viewpoint);
        final RecyclerView rv = ((PullLoadMoreRecyclerView) main.findViewById(R.id.viewpoint_rv)).getRecyclerView();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return rv.getAdapter().getItemCount() > 2;
            }
        });
        System.out.println(Screens.texts(main.findViewById(R.id.viewpoint_rv).getRootView()));
    }

    static MainActivity main() {
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        return Screens.follow(login, MainActivity.class);
    }
}
