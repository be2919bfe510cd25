package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrazo.tougu.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        Screens.restart();
    }

    /** Login → Main → the "问股" sub-tab; waits for the first list. */
    private void openQuestions() {
        main = Screens.follow(Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD), MainActivity.class);
        Screens.click(main, R.id.service_question);
        list = (RecyclerView) main.findViewById(R.id.question_rv);
        showing("贵州茅台的估值是否偏高？");
    }

    private void showing(final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(list).contains(text);
            }
        });
    }

    @Test
    public void squareAskMeAndAnsweredTabs() {
        openQuestions();
        System.out.println(Screens.texts(list));
        Screens.click(list.findViewById(R.id.question_tab_askme));
        showing("浦发银行现在适合加仓吗？");
        System.out.println(Screens.texts(list));
        Screens.click(list.findViewById(R.id.question_tab_already));
        showing("估值处于低位");
        System.out.println(Screens.texts(list));
    }
}
