package com.daltaro.jobs;

import com.daltaro.activities.QuickTourActivity;
import com.daltaro.model.Model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 2 to 9: signing in, up and out, and passwords. */
public class AccountJobsTest extends AppTest {

    @Test
    public void job2SignInWithEmail() {
        signIn(FAN_EMAIL, FAN_PASSWORD);

        assertOn(QuickTourActivity.class);
        assertEquals("samfan", Model.getInstance().getUserLogin().getUsername());
    }
}
